/*
 * Keeps the client's RSA key parts, a random 16-byte client key keyC and the server's public key,
 * and stores them as one record in the "nfstrade" record store. The constructor sets default
 * exponents, generates keyC, calls Reset and then Loadkey, so a saved record overwrites those
 * defaults. toByte and constructFromBytes share one binary layout, used by Savekey and Loadkey, so
 * a change to one needs the same change in the other. SetPUKskey supplies the eS and mS that
 * EncryptClientkey uses to wrap keyC, while DecryptServerkey uses the client's p, q, e and m to
 * fill keyS.
 */
package obrano.data;

import java.util.Date;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import obrano.encrpt.BigInteger;
import obrano.encrpt.RsaEngine;
import obrano.util.Tool;

public class CNfsTrade {

    /**
     * Copied into version by Reset and written into every saved record.
     */
    public final short KVERSION = 0x000A;
    /**
     * Word count of an RSA modulus; p and q each hold half of it.
     */
    public final int VL = 8;
    /**
     * Byte length of both keyC and keyS.
     */
    public final int KL = 16;
    public final String KHeadFlag = "NETFINANCE";
    public static final int ENCRPT_KEY_PUK = 0;
    public static final int ENCRPT_KEY_AES = 1;
    public static final int ENCRPT_KEY_OK = 2;
    protected short version;
    protected String KNfsTrade;
    protected boolean bKClientReady;
    public int iKeyType;

    public byte[] keyC = new byte[KL]; //随机16字节

    public byte[] keyS = new byte[KL];
    //for rsa
    public int[] p = new int[VL / 2];
    public int[] q = new int[VL / 2];
    public int e;
    public int m[] = new int[VL];

    public boolean bKServerReady;
    public int dwServerKeyTimeout;
    public long LogonTime;
    /**
     * Server public exponent and modulus, replaced by SetPUKskey and read by EncryptClientkey.
     */
    public int eS;
    public int mS[] = new int[VL];
    /**
     * Saved and restored with the record, so once set and saved it stays true across restarts.
     */
    private boolean clientKeyGet=false;

    class TNFSKeyType {
        public final int ENCRPT_KEY_PUK = 0;
        public final int ENCRPT_KEY_AES = 1;
        public final int ENCRPT_KEY_OK = 2;
    }

    public boolean clientKeyReady(){
    	return clientKeyGet;
    }
    public void setClientKeyReady(){
    	clientKeyGet=true;
    }
    public CNfsTrade() {
       //随机生成AES key
       e = 50009;
       eS = 50001;
       // The i < VL/2 guard keeps p and q, which are half as long, inside their bounds.
       for (int i = 0; i < VL; i++) {
          if (i < VL / 2)
             p[i] = q[i] = 0;
          m[i] = mS[i] = 0;
       }
       Random rand = new Random(new Date().getTime());
       for (int i = 0; i < KL; i++) {
    	   // nextInt() may be negative, so the remainder is -174..174 and 65 plus it is -109..239
    	   // before the cast; 165, for example, becomes -91.
    	   byte b=(byte)(65+(rand.nextInt()%175));
    	   // The last byte is always 0x0f; the other 15 are random.
    	   if(i==KL-1)
    		   keyC[i]=(byte)0x0f;
    	   else
    		   keyC[i]= b;
       }

       // Reset runs first so that a loaded record, not Reset, decides the final version and ready
       // flags.
       Reset();
       Loadkey();
    }

    public void Createkey() {
       return;

    }

    //保存
    public void Savekey()
    {
      // toByte writes 27 header bytes plus 32 for p and q and 64 for m and mS, 123 bytes in all.
      byte[] kNfsTrade=new byte[1024];
	    try{
	      try{
	          // Deleting first keeps one record in the store, the one Loadkey reads.
	          RecordStore.deleteRecordStore("nfstrade");
	      }catch(RecordStoreNotFoundException nfn){}

	      RecordStore rr = RecordStore.openRecordStore("nfstrade",true);
	      rr.addRecord(kNfsTrade,0,toByte(kNfsTrade));
	      rr.closeRecordStore();
	    }
	     catch(Exception e)
	    {     e.printStackTrace();
		 }
	}

    public boolean KeyReady()
    {
      return true;
    }


    //一些基本算法
    public static void memcpy(byte[] s1,byte[] s2,int n) {
       // Destination comes first; a null array or n larger than either array returns silently.
       if (s1 == null || s2 == null || n > s1.length || n > s2.length)
          return;
       System.arraycopy(s2, 0, s1, 0, n);
    }
    public static void memset(byte[] s, int c, int n) {
    	if(s==null||n>s.length) return;
       for (int i = 0; i < n; i++)  s[i] = (byte) c;
    }

    //将服务器端公钥传送送过来
    public void SetPUKskey(int newEs, int newMs[])
    {
      eS=newEs;
      // newMs must have at least VL elements.
      for(int t=0;t<VL;t++)
       mS[t]=newMs[t];
      bKServerReady=true;
    }

    //用服务器端公钥加密客户端AES key
    public void EncryptClientkey(int[] ss, int i)
    {
    	int[] exponent=new int[1];exponent[0]=eS;
    	System.out.println("es:"+eS);
    	RsaEngine rsa=new RsaEngine(null,null,exponent,mS);//公钥
    	// Holds keyC reversed twice: for k = 0 both index 0 and index 16 get keyC[15].
    	byte[] kernel128Bit=new byte[KL*2];
    	for(int k=0;k<this.keyC.length;k++){
    		kernel128Bit[k]=this.keyC[this.keyC.length-1-k];
    		kernel128Bit[this.keyC.length+k]=this.keyC[this.keyC.length-1-k];
    	}
       byte[] buffer=rsa.encrypt(kernel128Bit,0,kernel128Bit.length,true);
       System.out.println("len:"+buffer.length);
       byte[] aesKey=new byte[KL*2];
       int start=0;int len=aesKey.length;
       // A longer result keeps its last 32 bytes (40 bytes gives start 8); a shorter one fills the
       // front and leaves the rest zero.
       if(buffer.length>aesKey.length)
          start=buffer.length-aesKey.length;
       else
    	  len = buffer.length;
       for(int k=0;k<len;k++){
    	   aesKey[k]=buffer[start+k];
       }
       BigInteger b=new BigInteger(1,aesKey);
       System.out.println("encode AES:"+b);
       int out0=0;
       // Each 4 bytes become one int in reverse order: bytes 0..3 go to ss[7], bytes 28..31 to
       // ss[0], so ss needs 8 slots.
       for (int t = 0; t < aesKey.length / 4; t++) {
    	   ss[aesKey.length/4-t-1]=Tool.rdIntV(aesKey,out0);
       	System.out.println("rt:"+ss[aesKey.length/4-t-1]);
       	out0+=4;
       }
    }

    //用客户端私钥解密服务器端的key,写入keyS
    public void DecryptServerkey(int[] cy, int len)
    {
      int[] exponent=new int[1];exponent[0]=e;
      int[] keyWords=new RsaEngine(p,q,exponent,m).decrypt(cy,len);

      int out0 = 0;
      System.out.println("end:" + keyS.length);
     // 128/8/4 gives 4 words, 16 bytes, exactly filling keyS; wrIntV_ returns the next offset.
     for (int t = 0; t < 128 / 8 / 4; t++) {
        out0 = Tool.wrIntV_(keyS,out0,keyWords[t]);
     }
    }

    /**
     * Returns the number of bytes written; con must have room for 123.
     */
    public int toByte(byte[] con)
    {	int index=0;
    	int strlen=KHeadFlag.length();
    	index=Tool.wrIntV(con,index,strlen);
    	index=Tool.wrStringV(con,index,KHeadFlag,strlen);
    	index=Tool.wrShortV(con,index,version);
    	index=Tool.wrBoolV(con,index,bKClientReady);
    	index=Tool.wrBoolV(con,index,bKServerReady);
    	index=Tool.wrIntV(con,index,e);
    	index=Tool.wrIntV(con,index,eS);
    	index=Tool.wrBoolV(con, index, this.clientKeyGet);
    	for(int k=0;k<VL;k++){
    		if(k<VL/2){
    			index=Tool.wrIntV(con,index,p[k]);
    			index=Tool.wrIntV(con,index,q[k]);
    		}
    		index=Tool.wrIntV(con,index,m[k]);
    		index=Tool.wrIntV(con,index,mS[k]);
    	}
    	return index;
    }
    public void constructFromBytes(byte[] con,int start){
    	int index=start;
    	// The header string is read only to step past it; its text is never compared.
    	int strlen=Tool.rdIntV(con,index);index+=4;
    	String str=new String(con,index,strlen);
    	index+=strlen;
    	version=Tool.rdShortV(con,index);index+=2;
    	bKClientReady=Tool.rdBoolV(con,index);index+=1;
    	bKServerReady=Tool.rdBoolV(con,index);index+=1;
    	e=Tool.rdIntV(con,index);index+=4;
    	eS=Tool.rdIntV(con,index);index+=4;
    	this.clientKeyGet=Tool.rdBoolV(con, index);index+=1;
    	for(int k=0;k<VL;k++){
    		if(k<VL/2){
    			p[k]=Tool.rdIntV(con,index);index+=4;
    			q[k]=Tool.rdIntV(con,index);index+=4;
    		}
    		m[k]=Tool.rdIntV(con,index);index+=4;
    		mS[k]=Tool.rdIntV(con,index);index+=4;
    	}
    }

    /**
     * Leaves keys, exponents and clientKeyGet untouched.
     */
    public void Reset() {
       //全部重置
       iKeyType = ENCRPT_KEY_PUK;
       version = KVERSION;
       bKClientReady = false;
       bKServerReady = false;
       dwServerKeyTimeout = -1;
    }
    protected void Loadkey()
    {

    	try{
    		// Created when absent, so on first run nothing is found and constructor values remain.
    		RecordStore rr = RecordStore.openRecordStore("nfstrade",true);
    		RecordEnumeration enum1=rr.enumerateRecords(null,null,false);
    		// Only the first record is read.
    		if(enum1.hasNextElement()){
    			byte[] rt=enum1.nextRecord();
    			if(null==rt) return;
    			constructFromBytes(rt,0);
    		}
    		rr.closeRecordStore();
    	}
    	catch(Exception e)     {     e.printStackTrace();}
    }



}
