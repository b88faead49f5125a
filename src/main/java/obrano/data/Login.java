/*
 * Keeps a single Login holding user ID, password, phone, version, server IP and port, loaded from
 * the "LOGIN" record store the first time getInstance runs and written back by saveData. Fields
 * are stored as fixed-width strings of 16, 16, 11, 4, 16 and 5 bytes, so toByte and
 * constructFromBytes must keep that order and those widths. setLoginReq builds the login fields of
 * a request from the stored values.
 */
package obrano.data;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import obrano.util.Tool;

public class Login {
	private String strUID = "";////用户名
	private String strPass = "";////密码
	private String strPhone="";//手机
	private String strVersion = "A100";////版本号
	private String strServerIP="203.0.113.10";//服务器IP
	private String strPort="9002";//端口号



	/**
	 * 获取单例
	 * 
	 */
	private static Login self = null;
	public static Login getInstance()
	{
		if(null == self)
		{
			self = new Login();
			// self is assigned before loadData so the loaded values go into this instance; without
			// a saved record the defaults remain.
			loadData();
		}
		return self;
	}

	/**
	 * 从记录存储中加载单例对象的数据
	 * 
	 */
	protected static void loadData()
	{
		try
		{
			RecordStore tmpData = RecordStore.openRecordStore("LOGIN", true);
			RecordEnumeration    enumeration = tmpData.enumerateRecords(null, null, false);
			// Only the first record is read; saveData keeps the store at one record.
			if (enumeration.hasNextElement()) 
			{
				byte[]data = enumeration.nextRecord();
				if (self == null)
					self = new Login();
				self.constructFromBytes(data, 0);

			}
			tmpData.closeRecordStore();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}


	public static void saveData()
	{
		if(self == null){
			return;
		}

		// The fields read back total 16+16+11+4+16+5 = 68 bytes, well under the 256 allocated.
		byte[] tmpBuf = new byte[256];
		try{
			try{
				// Deleting the store first leaves exactly one record after the add; a missing
				// store on the first save is ignored.
				RecordStore.deleteRecordStore("LOGIN");	
			}catch(RecordStoreNotFoundException e){//记录不存在此异常
			}
			RecordStore tmpData = RecordStore.openRecordStore("LOGIN", true);
			// Only the bytes up to the index toByte returns are stored.
			tmpData.addRecord(tmpBuf, 0, self.toByte(tmpBuf));   

			tmpData.closeRecordStore();

		}catch(Exception e){
			e.printStackTrace();
		}

	}


	private Login(){
		this.strVersion = "A100";
	}

	/**
	 * 序列化到字节数组
	 * @param retVal 字节数组
	 * @return 此次序列到字节数组所写入的位置
	 */
	public int toByte(byte[] retVal)
	{
		int tmpIdx = 0;
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strUID, 16);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strPass, 16);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strPhone, 11);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strVersion, 4);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strServerIP,16);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strPort, 5);


		return tmpIdx;
	}

	/**
	 * 从字节数组反序列化到本对象
	 * @param data 字节数组
	 * @param index 开始索引
	 */

	public void constructFromBytes(byte[] data, int index)
	{
		int tmpIdx = index;
		strUID = new String(data,tmpIdx,16);
		tmpIdx+=16;
		strPass = new String(data,tmpIdx,16);
		tmpIdx+=16;
		strPhone = new String(data, tmpIdx, 11);
		tmpIdx+=11;
		strVersion=new String(data,tmpIdx,4);
		tmpIdx+=4;
		// Only the IP and port are trimmed; user ID, password, phone and version keep any padding.
		strServerIP=new String(data,tmpIdx,16).trim();
		tmpIdx+=16;
		// A record saved when the port took four characters ends there.
		strPort=new String(data,tmpIdx,Math.min(5,data.length-tmpIdx)).trim();
		tmpIdx+=5;

	}


	/**
	 * 设置用户名
	 * @param strUid 用户名
	 */
	public void SetUID(String strUid)
	{
		if(null == strUid){
			// A null ID becomes 16 spaces, which is long enough that setLoginReq sends the
			// password rather than the phone.
			this.strUID = "                ";//16个空格组成
		}else{
			this.strUID = strUid;
		}
	}

	/**
	 * 设置密码
	 * @param pass 密码 
	 */
	public void SetPass(String pass){
		if(null == pass){
			this.strPass = "                ";//16个空格组成
		}else{
			this.strPass = pass;
		} 

	}

	/**
	 * 设置手机号码
	 * @param phone 手机号码 
	 */
	public void SetPhone(String phone){
		if(null == phone){
			this.strPhone = "           ";//11个空格组成
		}else{
			this.strPhone = phone;
		} 

	}

	public void SetServerIP(String Ip){//设置服务器ip地址
		if(null == Ip){
			this.strServerIP="203.0.113.10";
		}else{
			this.strServerIP=Ip;
		}
	}
	public void SetPort(String Port){//设置端口号
		if(null == Port || Port.length()==0){
			this.strPort="9002";
		}else{
			this.strPort=Port;
		}
	}
	/**
	 * 获取用户名
	 * @return 用户名
	 */
	public String GetUID(){ 
		if(strUID!=null)
			return strUID;
		else
			return "                ";//16个空格组成
	}

	/**
	 * 获取密码
	 * @return 密码
	 */
	public String GetPass(){
		if(strPass!=null)
			return strPass;
		else
			return "                ";//16个空格组成
	}

	/**
	 * 获取手机号码
	 * @return 手机号码
	 */
	public String GetPhone(){
		if(strPhone!=null)
			return strPhone;
		else
			return "           ";//11个空格组成
	}
	/**
	 * 获取服务器IP
	 * @return 服务器IP
	 */
	public String GetServerIP(){
		if(strServerIP!=null)
			return strServerIP;
		else
			return "203.0.113.10";
	}
	public String GetPort(){//端口号
		if(strPort!=null)
			return strPort;
		else
			return "9002";
	}

	/**
	 *  将登陆信息填入到字节流中；用户名不足16位时改用手机号登录
	 * @param retVal 目标字节数组
	 * @param offset 写入的起始位置
	 * @return 是否成功
	 */
	public synchronized boolean setLoginReq(byte[] retVal, int offset)
	{
		int tmpIdx = offset;
		String strLogin;
		String strPassOrPhone;
		try{
			strLogin = GetUID();
			// IDs shorter than 16 characters send an empty login and the phone number in place of
			// the password; for "abc" (length 3) the phone is sent.
			if(strLogin.length()<16){
				strLogin="";
				strPassOrPhone=GetPhone();
			}else{
				strPassOrPhone=GetPass();
			}
		} 
		catch (Exception e)
		{
			return false;
		}
		// The version field is always "A100" here, whatever strVersion holds.
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, "A100", 4);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strLogin, 16);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, strPassOrPhone, 16);
		return true;
	}

}
