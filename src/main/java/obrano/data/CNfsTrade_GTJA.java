/*
 * Holds the state of one brokerage trading session: connection settings, logon credentials, order
 * and query parameters, reply tables for each query kind, and a CNfsTrade for key handling.
 * Settings go to the "tradesetting" record store through SaveSettings and LoadSettings, which use
 * toBytes and constructFromByte with one shared layout. Setters turn UI choices into the string
 * codes kept in fields, e.g. Set_marketType maps a TNFSTradeMarketType constant to a one-character
 * code and Get_marketID maps that code back to a zero-based index. Reset clears reply tables, the
 * password and the key-state flags but keeps the persisted settings.
 */
package obrano.data;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import obrano.util.Tool;

public class CNfsTrade_GTJA {

    /**
     * Set to 0x0A by the constructor and saved as a 4-byte int, then narrowed back to a byte on
     * load.
     */
    protected byte iVersion;
    String KNfsTrade;
	/**
	 * Values for iTradetype, passed in through SetTradeCmdType.
	 */
	public static class TNFSTradeCmdType { //命令代码大类
	    public final static int TRADE_Logon=0; //登陆
	    public final static int TRADE_Search_StockAccount=1; //查询股东帐号
	    public final static int TRADE_Search_StockCode=2; //查询股票代码
	    public final static int TRADE_Search_Entrust=3; //查询,交割单,成交委托
	    public final static int TRADE_Search_Fund=4; //查询资金
	    public final static int TRADE_Search_Bargain=5; //查询成交
	    public final static int TRADE_BuySell=6; //交易
	    public final static int TRADE_Retract_Entrust=7; //撤单
	}

	//命令代码子类
	public static class TNFSTradeMarketType
	{
	  /**
	   * MARKET_Unknown, like any value outside 1..8, makes Set_marketType store "0".
	   */
	  public static final int MARKET_Unknown=0;

	    public static final int MARKET_SH=1;       //上海(A)
	    public static final int MARKET_SZ=2;       //深圳(A)
	    public static final int MARKET_CY=3;       //创业板(A)
	    public static final int MARKET_SH_B=4;       //上海(B)
	    public static final int MARKET_SZ_B=5;       //深圳(B)
	    public static final int MARKET_GFZR_RMB=6; //人民币股份转让(RMB)
		public static final int MARKET_GFZR_US=7; //人民币股份转让(USD)
		public static final int MARKET_GFZR_HK=8; //人民币股份转让(HKD)
	}
	//命令代码子类
	public static class TNFSTradeUserType
	{
	    public static final int USER_ZJZH=0; //资金帐号
	    public static final int USER_GDZH=1; //股东帐号
	    public static final int USER_JYKH=2;
	    public static final int USER_YHZH=3; //银行帐号
	    public static final int USER_ZQZH=4; //证券帐号
	    public static final int USER_KHBS=5; //客户标识

	}
	//以下是类成员
  public CNfsTrade_GTJA() {
      iVersion = 0x0A;
      // Creating CNfsTrade runs its constructor, which loads saved keys from the "nfstrade" store.
      iNfsKey = new CNfsTrade();

      // Clears reply state before first use; Reset calls it again later.
      DeleteAllTemp();
      Batch_flag = "0";
  }
    /**
     * Nulls every reply array and zeroes every row and column count so stale replies from an
     * earlier query cannot be read.
     */
    protected void DeleteAllTemp()
    {
      //以下是第一次请求股东帐号的回复
      ilpReply_200=null;

      //以下是第一次查帐号的回复
      ilpReply_401=null;
      ilpReply_402=null;
      ilpReply_405=null;
      ilpReply_403=null;
      ilpReply_407=null;
      rows_200 = 0;
      cols_200 = 0;
      rows_302 = 0;
      cols_302 = 0;
      rows_304 = 0;
      cols_304 = 0;

      rows_401 = 0;
      cols_401 = 0;
      rows_402 = 0;
      cols_402 = 0;
      rows_405 = 0;
      cols_405 = 0;
      rows_402 = 0;
      cols_402 = 0;
      rows_405 = 0;
      cols_405 = 0;
      rows_403 = 0;
      cols_403 = 0;
      rows_407 = 0;
      cols_407 = 0;
    }
  public void LoadSettings() {
     //从记录存储中读相关信息
    	try{
    		// Opened with create set, so a first run finds no record and fields keep their
    		// defaults.
    		RecordStore rs=RecordStore.openRecordStore("tradesetting", true);
    		RecordEnumeration enum1=rs.enumerateRecords(null,null, false);
    		if(enum1.hasNextElement()){
    			byte[] rt=enum1.nextRecord();
     			// Fields stay unset when no record exists; only the first record is used.
     			if(null!=rt)
     				constructFromByte(rt,0);
    		}
    		rs.closeRecordStore();
    	}catch(Exception e)
    	{e.printStackTrace();
    	}
    }
    /**
     * Layout: five 4-byte ints, then eight strings each preceded by a 2-byte byte length, in
     * exactly the order toBytes writes them.
     */
    private void constructFromByte(byte[] rt,int index){
    	iVersion = (byte)Tool.rdIntV(rt,index);index+=4;
    	this.iStockID=Tool.rdIntV(rt,index);index+=4;
    	this.iDepartID=Tool.rdIntV(rt,index);index+=4;
    	this.iSubdepartID=Tool.rdIntV(rt,index);index+=4;
    	this.iServerID=Tool.rdIntV(rt,index);index+=4;
    	// The length counts bytes, and new String(rt,index,len) decodes with the same default
    	// charset that getBytes uses in toBytes, so lengths agree.
    	int len=Tool.rdShortV(rt,index);index+=2;
    	iStockjobber = new String(rt,index,len);index+=len;
    	len=Tool.rdShortV(rt,index);index+=2;
    	this.iZone=new String(rt,index,len);index+=len;
    	len=Tool.rdShortV(rt,index);index+=2;
    	this.iSalesdepartment=new String(rt,index,len);index+=len;
    	len=Tool.rdShortV(rt,index);index+=2;
    	this.op_branch_no=new String(rt,index,len);index+=len;
    	len=Tool.rdShortV(rt,index);index+=2;
    	this.op_station=new String(rt,index,len);index+=len;
    	len=Tool.rdShortV(rt,index);index+=2;
    	this.input_content=new String(rt,index,len);index+=len;
    	len=Tool.rdShortV(rt,index);index+=2;
    	this.content_type=new String(rt,index,len);index+=len;
    	len=Tool.rdShortV(rt,index);index+=2;
    	this.account_content=new String(rt,index,len);index+=len;

    }
    /**
     * Returns the bytes written: 20 for the ints plus 2 per string length and each string's bytes,
     * all of which must fit in the 1024-byte buffer. Every string field must be non-null, or
     * getBytes throws.
     */
    private int toBytes(byte[] rt){
    	int index=0;
    	index=Tool.wrIntV(rt,index,iVersion);
    	index=Tool.wrIntV(rt,index,this.iStockID);
    	index=Tool.wrIntV(rt, index,this.iDepartID);
    	index=Tool.wrIntV(rt, index,this.iSubdepartID);
    	index=Tool.wrIntV(rt, index, this.iServerID);
    	// The byte length is cast to short, so strings longer than 32767 bytes do not round-trip.
    	index=Tool.wrShortV(rt,index,(short)iStockjobber.getBytes().length);
    	index=Tool.wrStringV(rt,index,iStockjobber,iStockjobber.getBytes().length);
    	index=Tool.wrShortV(rt,index,(short)iZone.getBytes().length);
    	index=Tool.wrStringV(rt,index,iZone,iZone.getBytes().length);
    	index=Tool.wrShortV(rt,index,(short)iSalesdepartment.getBytes().length);
    	index=Tool.wrStringV(rt,index,iSalesdepartment,iSalesdepartment.getBytes().length);
    	index=Tool.wrShortV(rt,index,(short)op_branch_no.getBytes().length);
    	index=Tool.wrStringV(rt,index,op_branch_no,op_branch_no.getBytes().length);
    	index=Tool.wrShortV(rt,index,(short)op_station.getBytes().length);
    	index=Tool.wrStringV(rt,index,op_station,op_station.getBytes().length);
    	index=Tool.wrShortV(rt,index,(short)input_content.getBytes().length);
    	index=Tool.wrStringV(rt,index,input_content,input_content.getBytes().length);
    	index=Tool.wrShortV(rt,index,(short)content_type.getBytes().length);
    	index=Tool.wrStringV(rt,index,content_type,content_type.getBytes().length);
    	index=Tool.wrShortV(rt,index,(short)account_content.getBytes().length);
    	index=Tool.wrStringV(rt,index,account_content,account_content.getBytes().length);
    	return index;
    }
  public void SaveSettings() //保存相关信息
  {
    	// Only the first toBytes(rt) bytes of this buffer are stored.
    	byte[] rt=new byte[1024];
    	try{
    		try{
    			// Removing the old store keeps exactly one record for LoadSettings. If toBytes
    			// then throws, the catch below runs and no new record is added.
    			RecordStore.deleteRecordStore("tradesetting");
    		}catch(RecordStoreNotFoundException nft){}

    		RecordStore rs=RecordStore.openRecordStore("tradesetting", true);
    		rs.addRecord(rt,0,toBytes(rt));
    		rs.closeRecordStore();
    	}catch(Exception e)
    	{e.printStackTrace();
    	}
  }

  public void SetTradeCmdType(int iCmdType)
  {
      iTradetype = iCmdType;
      // Label 201 while the key is still in public-key mode, 202 for any other key state.
      iLabel = iNfsKey.iKeyType == CNfsTrade.ENCRPT_KEY_PUK ? 201 : 202;
  }

  public void SetStockjobber(int iStockID, String strStockjobber)
  {
      this.iStockID=iStockID;
      iStockjobber=strStockjobber;
  }
  public void SetSalesdepartment(int iDepartID, String strSalesdepartment)
  {
    this.iDepartID=iDepartID;
      iSalesdepartment=strSalesdepartment;

  }
  public void SetLogonUser(String strUser)
    {
      //用户帐号,为以前的password,改为userinfo
      account_content = strUser;
    }
  public void SetLogonPassword(String strPass)
  {
      //证券交易密码
      password = strPass;
  }
  public void Set_op_branch_no(String strValue)
  {
      op_branch_no = strValue; //操作分支机构 3
  }
  public void Set_op_station(String strValue)
  {
      op_station = strValue; //站点地址 16
  }
  public void Set_branch_no(String strValue)
  {
  }
  /**
   * The stored value is the index plus one, e.g. nIndex 2 gives "3" for same-day fills.
   */
  public void Set_input_content(int nIndex)
  {
     //与content_type结合
    //对于全部交易数据，该项为“1”
    //对于当日委托, 该项为“2”
    //对于当日成交,该项为“3”

      input_content = String.valueOf(nIndex + 1); //内容属性8
  }
  public void Set_marketType(int nMarket)
  {
      // Cleared first; every branch below then assigns a code.
      content_type = null; //见TNFSTradeMarketType
      switch (nMarket) {
    case TNFSTradeMarketType.MARKET_SH:
        content_type = "1"; //上海(A) 1
        break;
    case TNFSTradeMarketType.MARKET_SZ:
        content_type = "2"; //深圳(A) 1
        break;
    case TNFSTradeMarketType.MARKET_CY:
        content_type = "8"; //创业板(A) 1
        break;
    case TNFSTradeMarketType.MARKET_SH_B:
        content_type = "D"; //上海(B) 1
        break;
    case TNFSTradeMarketType.MARKET_SZ_B:
        content_type = "H"; //深圳(B) 1
        break;
    case TNFSTradeMarketType.MARKET_GFZR_RMB:
        content_type = "9"; //股份转让(RMB) 1
        break;
    case TNFSTradeMarketType.MARKET_GFZR_US:
        content_type = "A"; //股份转让(US) 1
        break;
    case TNFSTradeMarketType.MARKET_GFZR_HK:
        content_type = "B"; //股份转让(HK) 1
        break;
    default:
        content_type = "0"; //默认
        break;
    }
  }


  /**
   * Returns account_content whatever nType is.
   */
  public String GetLogonUser(int nType)
  {
      return account_content ;
  }
  public String Get_op_branch_no()
  {
      return op_branch_no;
  }
  public String Get_op_station()
  {
      return op_station;
  }
  public String Get_branch_no()
  {
      return op_station;
  }
  //返回从0开始的市场序号
  public int Get_marketID()
  {
      // A null content_type, "0" and any unmatched code all give 0, the same as "1"; "D", for
      // example, gives 3.
      int nResult = 0;
      if (content_type == null) {
          return nResult;
      }
      if (content_type.equals("1")) {
             nResult = 0;
         } else if (content_type.equals("2")) {
             nResult = 1;
         } else if (content_type.equals("8")) {
             nResult = 2;
         } else if (content_type.equals("D")) {
             nResult = 3;
         } else if (content_type.equals("H")) {
             nResult = 4;
         } else if (content_type.equals("9")) {
             nResult = 5;
         } else if (content_type.equals("A")) {
             nResult = 6;
         } else if (content_type.equals("B")) {
             nResult = 7;
         }
      return nResult;
  }
  /**
   * Null or empty error_no reads as 0; otherwise the string is parsed as a signed decimal.
   */
  public int Get_ErrorCode()

  {
      if (error_no == null) {
          return 0;
      }
      if (error_no.length() == 0) {
          return 0;
      }
      return StringstoInt(error_no,error_no.length());
  }
  /**
   * Each char adds its difference from '0', with no digit check and int overflow wrapping: "-12"
   * sets nStart to 1, then 1 and 12, then -12. strLen must not exceed the string length, and an
   * empty string throws at charAt(0).
   */
  public static int StringstoInt(String strTemp,int strLen){
	int iValue=0;
	int nStart=0;
	char s=strTemp.charAt(0);
	if (s=='-')
		nStart=1;
	for (int i=nStart;i<strLen;i++){
		iValue=iValue*10+strTemp.charAt(i)-'0';
	}
	if (nStart==1)
		iValue=iValue*-1;
	return iValue;
}


   /**
    * Settings such as the stockjobber and department survive; only session data is cleared.
    */
   public void Reset() {
  DeleteAllTemp();
       password=null;
       bPasswordlogon=false;
       // Returns iKeyType to ENCRPT_KEY_PUK, so the next SetTradeCmdType gives label 201 again.
       iNfsKey.Reset();
  }

  public Rijndael rijn = new Rijndael();
  public CNfsTrade iNfsKey;
	//远程连接用变量
  public int iTradetype; //TNFSTradeCmdType
  public int iPackageSize;
  public String error_no; //返回码
  public String error_info; //返回信息
  //标志
    public int iLabel;
  //以下是必须包括在每一个命令中的修改数据
  public int iStockID; //证券商代号
  //证券商编码
  public String iStockjobber;
  public int iDepartID; //营业部代号
  //营业部代码
  public String iSalesdepartment;
  //以下数据在大部分请求中为定值
  public int iSubdepartID; //子营业部代号
  public int iServerID; //服务器号   请填0

  public String iZone; //交易所编码
	public String op_branch_no; //操作分支机构 3
	public String op_station; //站点地址 16
	public String input_content; //内容属性8
	public String content_type; //见TNFSTradeMarketType
	public String account_content; //用户帐号,为以前的password,改为userinfo
	public String password;
	public boolean bPasswordlogon ;

    //以下用于暂时放置与服务器分离的数组
    
    public int rows_200, cols_200; 
    public int rows_302, cols_302;
    public int rows_304, cols_304;
    
    public int rows_401,cols_401;
    public int rows_402,cols_402;
    public int rows_405,cols_405;
    public int rows_403,cols_403;
    public int rows_407,cols_407; 
    
    /**
     * Rows of the first stockholder-account reply; null until filled and again after
     * DeleteAllTemp.
     */
    public REPLY_RECORD_200[] ilpReply_200;   
    public String exchange_type; //市场编码    2
    public String stock_account; //股东帐号  3
    public String fund_account; //资金帐号  4
    public String entrust_bs; //买卖方向    5
    public String stock_code; //证券代码    5
    public String entrust_price; //委托价格    5
    public String entrust_amount; //委托数量    5
	//  以下是撤单专用

    public String Entrust_no;  //委托编号     5
	//  以下是查当日委托、查当日成交专用
    public String Batch_flag;  //批量标志    5
    public String Query_direction;  //查询方向    5
    public String Request_num;  //请求行数    5
    public String Position_str;  //定位串    5
    public REPLY_RECORD_401[] ilpReply_401;
    //以下是查实时资金的回复
    public String Query_mode;  //查询方式    5
   public REPLY_RECORD_402[] ilpReply_402;

    //以下是查帐号资金的回复 405
    public String Money_type;  //币种    5

    public REPLY_RECORD_405[] ilpReply_405;
    //以下是查持仓的回复   403
    public REPLY_RECORD_403[] ilpReply_403;

    //以下是查股东帐号的回复 407
    public REPLY_RECORD_407[] ilpReply_407;


        /**
         * Each REPLY_RECORD class holds one reply row as strings; arrays of them fill the ilpReply
         * fields.
         */
        public static class REPLY_RECORD_200
        {
          public String branch_no; //分支机构代码    5
          public String fund_account; //资金帐号      5
          public String client_name; //客户名称         5
          public String money_count; //保证金账号     5
          public String money_type; //币种       5
          public String exchange_type; //市场         5
          public String stock_account; //股东帐号     5
        }
        public static class REPLY_RECORD_401
        {
          public String Entrust_no; //合同序号 5
          public String exchange_type; //市场编号    5
          public String stock_account; //股东帐号     5
          public String stock_code; //证券代码    5
          public String Stock_name; //证券名称    5
          public String entrust_bs; //买卖方向    5
          public String entrust_price; //委托价格    5
          public String entrust_amount; //委托数里    5
          public String Business_amount; //成交数里    5
          public String Business_price; //成交均价    5
          public String Report_time; //申报时间    5
          public String Entrust_status; //委材状态说明 5
          public String Entrust_name; //委托状态名称 5
          public String Cancel_info; //撤销及废单 5
         public String Position_str;	//    8请把该字段填入下次查询时的 Position_str 字段
        }
  public static class REPLY_RECORD_402
  {
      public String Serial_no; //成交序号         5
      public String Business_date; //发生日期0    5
      public String exchange_type; //市场代码    5
      public String stock_account; //股东账号       5
      public String stock_code; //证券代码       5
      public String Stock_name; //证券名称  5
      public String entrust_bs; //买卖标志  5
      public String Business_price; //成交价格  5
      public String Business_amount; //成交数量 5
      public String Business_time; //成交时间  5
      public String Business_status; //成交状态   5
      public String Business_type; //成交类别     5
      public String Cancel_info; //撤单标志   5
      public String Business_times; //成交次数  5
      public String Remark;   //备注 21
      public String Entrust_no; //合同序号 5
      public String Position_str;	//      8请把该字段填入下次查询时的 Position_str 字段
  }

    public static class REPLY_RECORD_405
    {
      public String Money_type; //币种       5
      public String Current_balance; //当前余额     5
      public String Enable_balance; //可用金额    5
      public String Fetch_balance; //可取金额    5
      public String Interest; //利息        5
      public String Asset_balance; //资产金额 5
    }

  public static class REPLY_RECORD_403
  {
      public String Position_str;	//     8请把该字段填入下次查询时的 Position_str 字段
      public String exchange_type; //市场编号    5
      public String stock_account; //股东帐号     5
      public String stock_code; //证券代码    5
      public String Stock_name; //证券名称    5
      public String current_amount; //当前数里    5
      public String enable_amount; //可用数里    5
      public String last_price; //最新价          5
      public String cost_price; //参考成本价        5
      public String income_balance; //参考盈亏          5
      public String hand_flag; //交收冻结手数      5
      public String market_value; //最新市值          5
    }
    public static class REPLY_RECORD_407
    {

      public String Position_str;	//     8请把该字段填入下次查询时的 Position_str 字段
      public String exchange_type; //交易所代码        5
      public String exchange_name; //交易所名称        5
      public String stock_account; //股东帐号          5
      public String main_flag; //主帐号标志   5
    }


}
