/*
 * Shared constants: one-byte command codes, string keys, size limits, user error messages, form
 * kinds and market codes.
 */
package obrano.data;

public interface Constant {
	/**
	 * One-byte command codes; the values are not contiguous and each is distinct, so adding a code
	 * means choosing a byte not already listed here.
	 */
	public static final byte CMD_LOGIN  = 0x00;
	public static final byte CMD_QUOTE  = 0x02;
	public static final byte CMD_MINLINE  = 0x03;
	public static final byte CMD_KLINE  = 0x05;
	public static final byte CMD_INDEX  = 0x0c;
	public static final byte CMD_NEWSCHANNEL = 0x0F;
	public static final byte CMD_NEWSCATEGORY = 0x10;
	public static final byte CMD_NEWSTITLE = 0x11;
	public static final byte CMD_NEWSCONTENT = 0x12;
	public static final byte CMD_PAIMING = 0x17;
	public static final byte CMD_FEE_RESPONSE = 0x1E;
	public static final byte CMD_MULTIPRICE = 0x1f;	
	public static final byte CMD_STOCKJOBBER = 0x1c;//获取做市券商列表
	public static final byte CMD_SALESDEPARTMENT = 0x18;//获取营业部信息
	public static final byte CMD_TRADE = 0x1a;//交易命令
	public static final byte CMD_TRADE_KEY = 0x20;
 	
	/**
	 * String keys; most mirror a CMD_ constant with the same suffix, while the login, news, error,
	 * fee and add keys have no command of the same suffix here.
	 */
	public static final String KEY_PAIMING = "paiming";
	public static final String KEY_LOGIN_PHONE = "phone";
	public static final String KEY_LOGIN_PASS = "pass";
	public static final String KEY_INDEX = "index";
	public static final String KEY_KLINE = "kline";
	public static final String KEY_MINLINE = "minline";
	public static final String KEY_QUOTE = "quote";
	public static final String KEY_NEWS = "news";
	public static final String KEY_NEWSCHANNEL = "ncl";
	public static final String KEY_NEWSCATEGORY = "ncg";
	public static final String KEY_NEWSTITLE = "ntl";
	public static final String KEY_NEWSCONTENT = "nct";
	public static final String KEY_ERROR = "error";
	public static final String KEY_MULTIPRICE = "MultiPrice";
	public static final String KEY_FEE = "fee";
	public static final String KEY_FEE_RESPONSE_OK = "FeeOK";
	public static final String KEY_FEE_RESPONSE_FAIL = "FeeFail";
	public static final String KEY_ADDSTOCK = "add";
	public static final String KEY_STOCKJOBBER = "srockjobber";
	public static final String KEY_SALESDEPARTMENT = "salesdepartment";
	public static final String KEY_TRADE = "trade";
	public static final String KEY_TRADE_KEY = "trade_key";
	
	public static final int PKGMAXSIZE = 1024;
	public static final int PKGHEADSIZE = 15;
	
	public static final int KLINEPERSCREEN = 24;
	
	/**
	 * User-facing error texts in Chinese: failed to connect to the server, login failed, and
	 * failed to receive data.
	 */
	public static final String ERR_CONNECT			= "连接服务器失败!";
	public static final String ERR_LOGIN			= "登录失败!";
	public static final String ERR_RECEIVEDATA		= "接收数据失败!";
	
	/**
	 * Form kinds numbered 0 to 3, one distinct value each.
	 */
	public static final int FORM_PLAIN			= 0;
	public static final int FORM_YESNO			= 1;
	public static final int FORM_CHANGESYMBOL	= 2;
	public static final int FORM_ERROR			= 3;
	/**
	 * Two-letter market codes kept as strings.
	 */
	public static final String MARKETSH = "SH";
	public static final String MARKETSZ = "SZ";
}
