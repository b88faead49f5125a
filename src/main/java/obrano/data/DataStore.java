/*
 * Builds binary request packets for a quote, news and trading server and sends them over one
 * socket connection, which it also manages. Each request method gets a fixed header from
 * makePkgHead or AddHead and appends its fields with the Tool writers. It records the bytes in
 * lastMsg and hands them to the sender when connected; otherwise it calls reconnect. ConnectThread
 * opens the socket, starts the reader and sender threads, moves the listener remembered by
 * registerListener onto the reader and starts the login flow. Trade requests go through
 * procTradeReq, which builds either a key-exchange packet or a field list whose tail it encrypts.
 */
package obrano.data;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import obrano.data.CNfsTrade_GTJA.TNFSTradeCmdType;
import obrano.ui.InputPass;
import obrano.ui.InputPhone;
import obrano.ui.ObraNo;
import obrano.util.Listener;
import obrano.util.PropertyChange;
import obrano.util.Tool;

/**
 * Shared through getInstance. Listeners registered before a connected reader exists are kept on
 * this object through the PropertyChange base until ConnectThread hands the latest one to the
 * reader.
 */
public class DataStore extends PropertyChange {
    /**
     * Socket opened by ConnectThread; a new one replaces it on each reconnect.
     */
    public StreamConnection con = null;
    /**
     * Reader and sender are created together by ConnectThread on con, and set back to null by
     * reconnect or by a failed connect.
     */
    DataReader reader = null;
    
    DataSender sender = null;
    /**
     * reqMsg holds the message being built and pkgHead the header most recently produced for it.
     */
    private byte[] reqMsg = null;
    byte[] pkgHead = null;
    /**
     * Every request method except reqLogin stores its finished bytes here, so tryResendReq can
     * repeat the last request after a reconnect.
     */
    byte[] lastMsg = null;
    /**
     * isConnected reads only this flag; this class clears it on a login or connect failure, and
     * only setConnected can set it true.
     */
    public boolean m_connected = false;
    /**
     * Current symbol with its market prefix, static so every caller sees the same value.
     */
    private static String m_symbol = "SH000001";
    /**
     * Symbol whose K lines are held in m_klCache, which maps an Integer K-line type to the Vector
     * of bars for that type.
     */
    private String m_klSymbol = null;
    private Hashtable m_klCache = new Hashtable();
    public Login login = Login.getInstance();
    public static boolean isFeeWarning =false;

    /** 定义指示连接服务器的类 */
    private ConnectThread connectThread = null;

    private static DataStore m_ds = null;
    /**
     * Last listener registered while no connected reader existed; ConnectThread registers it on
     * the new reader.
     */
    private Listener currentListener = null;

    public DataStore() {
        init();
    }

    /**
     * Creates the instance on the first call; ConnectThread also goes through this method, so
     * startLogin runs on the shared instance.
     */
    public static DataStore getInstance() {
        if (m_ds == null) {
            m_ds = new DataStore();
        }
        return m_ds;
    }

    /**
     * Stops both threads before closing the socket; any exception, such as one from calling this
     * before a connection exists, is printed and swallowed.
     */
    public void disconnect() {
        try {
            reader.stopRun();
            sender.stopRun();
            con.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {

    }


    public String getServerIp() {
        String  server = Login.getInstance().GetServerIP();
        String port = Login.getInstance().GetPort();
        return "socket://" + server + ":" + port;
    }

    /**
     * Reports the flag only and does not probe the socket.
     */
    public boolean isConnected() {
        try {
            if (!m_connected) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts a connect only when no connect thread exists or the last one has finished, so
     * repeated calls during a pending connect do nothing. The old reader, sender and socket are
     * shut down first so the new thread starts from a clean state. The connection completes
     * asynchronously, so the request that triggered this is not sent here.
     */
    public void reconnect() {

        if (connectThread == null || !connectThread.isAlive()) {
            try {
                if (reader != null) {
                    reader.stopRun();
                    reader = null;
                }
                if (sender != null) {
                    sender.stopRun();
                    sender = null;
                }
                if (con != null) {
                    con.close();
                }
                connectThread = new ConnectThread(this, getServerIp());
                connectThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resends lastMsg when connected; otherwise it starts a reconnect, and a later call can then
     * resend.
     */
    public void tryResendReq() {
        if (this.isConnected()) {
            if ((sender != null) && (lastMsg != null)) {
                sender.send(lastMsg);
            }
        } else {
            this.reconnect();
        }

    }

    /**
     * If the same symbol and type are already cached, the cached bars go straight to listeners
     * through the reader as a "kline" change, with no network request. Otherwise the body is the
     * 8-byte symbol, the cycle byte, the count and the type: the 17 data bytes that makePkgHead
     * declares for CMD_KLINE.
     */
    public void reqKline(String symbol, int klType, byte cycle, int count) {
        if (symbol.equals(m_klSymbol)
                && (m_klCache.get(new Integer(klType)) != null)) {
            reader.notifyChange(m_klCache.get(new Integer(klType)), "kline");
        } else {
            reqMsg = new byte[32];
            pkgHead = this.makePkgHead(Constant.CMD_KLINE);
            System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

            int dw = Constant.PKGHEADSIZE;
            dw = Tool.wrStringV(reqMsg, dw, symbol, 8);
            reqMsg[dw++] = cycle;
            // Asks for five bars more than requested; for example, count 60 is sent as 65.
            dw = Tool.wrIntV(reqMsg, dw, (count + 5));
            dw = Tool.wrIntV(reqMsg, dw, klType);
            lastMsg = reqMsg;
            if (this.isConnected()) {

                // The cache is reset only when the symbol changes and the request is actually
                // sent, so addKlineCache then fills it for the new symbol.
                if (!symbol.equals(m_klSymbol)) {
                    m_klSymbol = symbol;
                    m_klCache = new Hashtable();
                }
                sender.send(reqMsg);

            } else { // 尝试重新连接服务器
                this.reconnect();
            }
        }
    }

    public void reqIndex() {
        // Header-only request; makePkgHead gives CMD_INDEX a body length of 0.
        reqMsg = new byte[Constant.PKGHEADSIZE];
        pkgHead = this.makePkgHead(Constant.CMD_INDEX);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);
        lastMsg = reqMsg;

        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器
            this.reconnect();
        }
    }

	/**
	 * 51 bytes is the header plus the 36 data bytes declared for CMD_LOGIN. login.setLoginReq
	 * fills the body from dw and returns true when it did. If it returns false, the version, phone
	 * and password defaults fill 4+16+16 = 36 bytes. The login is not stored in lastMsg, so
	 * tryResendReq never repeats it. Any exception, such as a missing sender, marks the store as
	 * disconnected.
	 */
	public void reqLogin() {
		try {
			reqMsg = new byte[51];
			pkgHead = this.makePkgHead(Constant.CMD_LOGIN);
			System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

			int dw = Constant.PKGHEADSIZE;
			if (login.setLoginReq(reqMsg, dw))
				;
			else {
				dw = Tool.wrStringV(reqMsg, dw, "A100", 4); // 版本
				dw = Tool.wrStringV(reqMsg, dw, " ", 16); // phone
				dw = Tool.wrStringV(reqMsg, dw, " ", 16); // pass
			}

			System.out.println("send login");

			sender.send(reqMsg);
		} catch (Exception e) {
			this.m_connected = false;
		}
	}
    /**
     * With an empty UID it shows the phone input screen and keeps the current screen as its
     * previous one. With an empty password it creates the password screen and sets its previous
     * screen. Only when both are present does it send reqLogin. Login.saveData runs in every
     * branch.
     */
    public void startLogin() {
    	    System.out.println("input phone0");
	    	if(this.login.GetUID().trim().length()==0){
	            System.out.println("input phone2");
	    		InputPhone phone=new InputPhone();
	    		phone.setPreScreen(ObraNo.getMIDlet().display.getCurrent());
	    	    ObraNo.getMIDlet().display.setCurrent(phone);
	    	}else
	    	if(this.login.GetPass().trim().length()==0){
	    		
	    		InputPass pass=new InputPass();
	    		pass.setPreScreen(ObraNo.getMIDlet().display.getCurrent());
	    	}else{
		    	this.reqLogin();
		        System.out.println("uid:"+login.GetUID().trim()+"uid");
	    	}
	        System.out.println("uid:"+login.GetUID().trim()+"uid");
	        System.out.println("input phone1");
	        Login.saveData();
    }

    public void reqPaiming(int topN, int OPType, int stockType) {
        // Body of three 4-byte ints (top N, operation type, stock type), matching the 12 data
        // bytes declared for CMD_PAIMING.
        reqMsg = new byte[Constant.PKGHEADSIZE + 4 + 4 + 4];
        pkgHead = this.makePkgHead(Constant.CMD_PAIMING);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

        int dw = Constant.PKGHEADSIZE;
        dw = Tool.wrIntV(reqMsg, dw, topN);
        dw = Tool.wrIntV(reqMsg, dw, OPType);
        dw = Tool.wrIntV(reqMsg, dw, stockType);

        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器
            this.reconnect();
        }

    }

    public void reqMinLine(String symbol) {
        // 23 bytes is the header plus the 8-byte symbol field, matching the 8 data bytes declared
        // for CMD_MINLINE.
        reqMsg = new byte[23];
        pkgHead = this.makePkgHead(Constant.CMD_MINLINE);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

        System.out.println("minline request symbol:" + symbol);
        int dw = Constant.PKGHEADSIZE;
        dw = Tool.wrStringV(reqMsg, dw, symbol, 8);
        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器
            this.reconnect();
        }
    }

    public void reqQuote(String symbol) {
        // Same layout as the minute-line request: the header plus an 8-byte symbol.
        reqMsg = new byte[23];
        pkgHead = this.makePkgHead(Constant.CMD_QUOTE);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);
        int dw = Constant.PKGHEADSIZE;
        dw = Tool.wrStringV(reqMsg, dw, symbol, 8);
        lastMsg = reqMsg;

        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器

            this.reconnect();

        }
    }
    /**
     * 请求新闻频道
     */
    public void reqNewsChannel() {
        // The header plus the 4 data bytes declared for CMD_NEWSCHANNEL; those body bytes are left
        // zero.
        reqMsg = new byte[19];
        pkgHead = this.makePkgHead(Constant.CMD_NEWSCHANNEL);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);
        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器

            this.reconnect();

        }
    }
    /**
     * 请求新闻分类
     * 
     */
    public void reqNewsCategory(NewsChannel channel) {
        // The body is the channel id followed by two zero shorts, 6 bytes in all.
        reqMsg = new byte[21];
        pkgHead = this.makePkgHead(Constant.CMD_NEWSCATEGORY);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

        int dw = Constant.PKGHEADSIZE;
        // The return value of wrShortV is ignored here, so dw is advanced by hand after each
        // 2-byte write.
        Tool.wrShortV(reqMsg, dw, channel.id);
        dw += 2;
        Tool.wrShortV(reqMsg, dw, (short) 0);
        dw += 2;
        Tool.wrShortV(reqMsg, dw, (short) 0);
        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器

            this.reconnect();

        }
    }
    /**
     * 请求新闻标题
     * 
     * @param category
     *            新闻分类
     * 
     */
    public void reqNewsTitle(NewsCategory category) {
        // The body is channel id, category id and then the ints 10 and 0: 2+2+4+4 = 12 bytes, as
        // declared for CMD_NEWSTITLE.
        reqMsg = new byte[27];
        pkgHead = this.makePkgHead(Constant.CMD_NEWSTITLE);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

        int dw = Constant.PKGHEADSIZE;
        Tool.wrShortV(reqMsg, dw, category.channelId);
        dw += 2;
        Tool.wrShortV(reqMsg, dw, category.id);
        dw += 2;
        Tool.wrIntV(reqMsg, dw, 10);
        dw += 4;
        Tool.wrIntV(reqMsg, dw, 0);
        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器

            this.reconnect();

        }
    }
    /**
     * 请求新闻内容
     * 
     */
    public void reqNewsContent(NewsTitle newsTitle) {
        // The body is the news id followed by the int 4000, the 8 bytes declared for
        // CMD_NEWSCONTENT.
        reqMsg = new byte[23];
        pkgHead = this.makePkgHead(Constant.CMD_NEWSCONTENT);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

        int dw = Constant.PKGHEADSIZE;
        Tool.wrIntV(reqMsg, dw, newsTitle.id);
        dw += 4;
        Tool.wrIntV(reqMsg, dw, 4000);
        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器

            this.reconnect();

        }
    }
    
    public void sendFeeResponse()
    {
    	// Only the header is filled; the 12 body bytes declared for CMD_FEE_RESPONSE stay zero.
    	reqMsg = new byte[27];
	    pkgHead = this.makePkgHead(Constant.CMD_FEE_RESPONSE);
	    System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);
	    
	    lastMsg = reqMsg;
		if(this.isConnected()){
			
			sender.send(reqMsg);
		}else{ // 尝试重新连接服务器
			
			this.reconnect();
			
		}	    
    }
    
    /** 请求多股报价 */
    public void reqMultiPrice(Vector symbols) {
        // 8 bytes for the count and reserved ints plus 8 per symbol; for example, 3 symbols give
        // the header plus 32 bytes. The short cast caps the length at 32767.
        short vlen = (short) (Constant.PKGHEADSIZE 
                + (symbols.size() + 1) * 8);
        reqMsg = new byte[vlen];
        // Uses the length-taking overload because this body size varies with the number of
        // symbols.
        pkgHead = this.makePkgHead(Constant.CMD_MULTIPRICE, vlen);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

        int dw = Constant.PKGHEADSIZE;
        dw = Tool.wrIntV(reqMsg, dw, symbols.size());
        // Skipping the reserved int leaves its 4 bytes at zero.
        dw += 4; // 保留
        for (int i = 0; i < symbols.size(); i++) {
            dw = Tool.wrStringV(reqMsg, dw, (String) symbols.elementAt(i), 8);
        }

        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器
            this.reconnect();
        }
    }

    /**
     * Header layout: short total length, command byte, reserved int, body length int and key int.
     * Only CMD_MULTIPRICE gets a body length here; any other command passed to this overload gets
     * 0, though its total length is still vlen.
     */
    private byte[] makePkgHead(byte cmdType, short vlen) {
        byte[] retData = new byte[Constant.PKGHEADSIZE];
        int dw = 0;
        short packageLen = 0;
        int reserved = 0;
        int keyWords = 0;
        int dataLen = 0;

        switch (cmdType) {
        case Constant.CMD_MULTIPRICE: // 多股package
            dataLen = vlen - Constant.PKGHEADSIZE;
            break;
        }

        packageLen = vlen;
        dw = Tool.wrShortV(retData, dw, packageLen);
        retData[dw++] = cmdType;
        dw = Tool.wrIntV(retData, dw, reserved);
        dw = Tool.wrIntV(retData, dw, dataLen);
        dw = Tool.wrIntV(retData, dw, keyWords);

        return retData;
    }

    /**
     * Sets the fixed total and body lengths for each command; a command not listed keeps 0 for
     * both.
     */
    private byte[] makePkgHead(byte cmdType) {
        byte[] retData = new byte[Constant.PKGHEADSIZE];
        int dw = 0;
        short packageLen = 0;
        int reserved = 0;
        int keyWords = 0;
        int dataLen = 0;

        switch (cmdType) {
        case Constant.CMD_QUOTE: // 单一行情
            packageLen = Constant.PKGHEADSIZE + 8;
            dataLen = 8;
            break;
        case Constant.CMD_LOGIN: // 登录请求
            packageLen = Constant.PKGHEADSIZE + 36;
            dataLen = 36;
            break;
        case Constant.CMD_KLINE: // K Line请求
            packageLen = Constant.PKGHEADSIZE + 17;
            dataLen = 17;
            break;
        case Constant.CMD_MINLINE: // 分时图请求
            packageLen = Constant.PKGHEADSIZE + 8;
            dataLen = 8;
            break;
        case Constant.CMD_PAIMING: // 排名请求
            packageLen = Constant.PKGHEADSIZE + 12;
            dataLen = 12;
            break;
        case Constant.CMD_INDEX: // 大盘指数请求
            packageLen = Constant.PKGHEADSIZE;
            dataLen = 0;
            break;
        case Constant.CMD_NEWSCHANNEL: // 新闻频道请求
            packageLen = Constant.PKGHEADSIZE + 4;
            dataLen = 4;
            break;
        case Constant.CMD_NEWSCATEGORY: // 新闻分类请求
            packageLen = Constant.PKGHEADSIZE + 6;
            dataLen = 6;
            break;
        case Constant.CMD_NEWSTITLE: // 新闻标题请求
            packageLen = Constant.PKGHEADSIZE + 12;
            dataLen = 12;
            break;
        case Constant.CMD_NEWSCONTENT: // 新闻内容请求
            packageLen = Constant.PKGHEADSIZE + 8;
            dataLen = 8;
            break;
        case Constant.CMD_STOCKJOBBER: // 获得所有的经纪商
            packageLen = Constant.PKGHEADSIZE + 9;
            dataLen = 9;
            break;
        case Constant.CMD_SALESDEPARTMENT:// 根据营业部来请求经纪商，以28号包发送
            packageLen = Constant.PKGHEADSIZE + 13;
            dataLen = 13;
            // The header then carries the CMD_STOCKJOBBER command byte while declaring the 13-byte
            // body of the department request.
            cmdType = Constant.CMD_STOCKJOBBER;
            break;
        case Constant.CMD_FEE_RESPONSE:
        	packageLen = Constant.PKGHEADSIZE + 12;
        	dataLen =12;
        	break;
        case Constant.CMD_TRADE_KEY: // NFS 向服务器请求KEY交换
            packageLen = Constant.PKGHEADSIZE;
            dataLen = 0;
            break;

        }

        dw = Tool.wrShortV(retData, dw, packageLen);
        retData[dw++] = cmdType;
        dw = Tool.wrIntV(retData, dw, reserved);
        dw = Tool.wrIntV(retData, dw, dataLen);
        dw = Tool.wrIntV(retData, dw, keyWords);

        return retData;
    }

    /**
     * The only method in this class that can set the connected flag to true.
     */
    public void setConnected(boolean b) {
        m_connected = b;
    }

    /**
     * Goes to the reader only when it exists and the flag is set; otherwise the listener is held
     * here and remembered for ConnectThread to move onto the next reader.
     */
    public void registerListener(Listener l) {
        if (reader != null && isConnected()) {
            reader.register(l);
        } else {
            this.register(l);
            currentListener = l;
        }
    }

    /**
     * Removes from the reader whenever one exists, whether or not it is connected.
     */
    public void removeListener(Listener l) {
        if (reader != null) {
            reader.remove(l);
        } else {
            this.remove(l);
        }
    }

    /**
     * Routes the error to whichever object currently holds the listeners, following the same test
     * as registerListener.
     */
    public void notifyError(String error) {
        // 无法更新视图， 只能提示错误
        if (reader != null && isConnected()) {
            reader.firePropertyChange(error, null, "error");
        } else {
            this.firePropertyChange(error, null, "error");
        }

    }

    public static void setCurrSymbol(String s) {
        m_symbol = s;
    }

    /**
     * Strips a two-letter "SH" or "SZ" prefix; for example, "SH000001" gives "000001", and
     * "600000" is returned unchanged.
     */
    public static String getCurrSymbol() {
        if (m_symbol.startsWith("SH") || m_symbol.startsWith("SZ"))
            return m_symbol.substring(2, m_symbol.length());
        else
            return m_symbol;
    }

    public static String getCurrSymbolWithPrefix() {
        return m_symbol;
    }

    /** 缓存各种周期的Kline，最多10种类型 */
    public void addKlineCache(int type, Vector klines) {

        // Keeps the first Vector stored for each type, up to 10 types. Later vectors for a cached
        // type are ignored until reqKline replaces the cache.
        if (m_klCache.size() < 10 && !m_klCache.containsKey(new Integer(type))) {
            m_klCache.put(new Integer(type), klines);
        }
    }
    /** 请求经纪商数据  */
    public void reqStockjobber() {
        // 24 bytes is the header plus 9 data bytes: the client id int, a byte 1 and an int 1.
        reqMsg = new byte[24];

        pkgHead = this.makePkgHead(Constant.CMD_STOCKJOBBER);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);
        int dw = Constant.PKGHEADSIZE;
        dw = Tool.wrIntV(reqMsg, dw, 203); // client_id
        reqMsg[dw] = 1;
        dw++;
        dw = Tool.wrIntV(reqMsg, dw, 1); // request one list
        lastMsg = reqMsg;
        if (this.isConnected()) {

            sender.send(reqMsg);
        } else { // 尝试重新连接服务器

            this.reconnect();
        }
    }

	public void reqSalesDepartment(CSalesDepartment salesDepartment) {

		// The 13-byte body is client id, type byte 2, stock jobber id and zone; makePkgHead gives
		// it the CMD_STOCKJOBBER command byte.
		reqMsg = new byte[Constant.PKGHEADSIZE + 1 + 8 + 4];
		pkgHead = this.makePkgHead(Constant.CMD_SALESDEPARTMENT);
		System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);

		int dw = Constant.PKGHEADSIZE;
		dw = Tool.wrIntV(reqMsg, dw, 203); // client_id
		reqMsg[dw] = 2; // type
		dw++;
		dw = Tool.wrIntV(reqMsg, dw, salesDepartment.getStockJobberID());
		dw = Tool.wrIntV(reqMsg, dw, salesDepartment.getStockJobberZone());
		lastMsg = reqMsg;
		if (this.isConnected()) {
			sender.send(reqMsg);
		} else { // 尝试重新连接服务器
			this.reconnect();
		}

	}
	
	/**
	 * Last trade object passed to reqTrade or reqTradeKey.
	 */
	public CNfsTrade_GTJA   nfsTrade = null;
	/** 发送交易请求 */
	public void reqTrade(CNfsTrade_GTJA nfsTrade) {
		int packagesize = 0;
		// The 2096-byte buffer is scratch space; procTradeReq returns the bytes it used, and only
		// that many are copied out.
		byte[] buf = new byte[2096];
		this.nfsTrade = nfsTrade;														//分析要发送的消息
		packagesize = procTradeReq(buf, this.nfsTrade);
		// Zero means encryption failed, so nothing is sent and lastMsg keeps the previous request.
		if (packagesize <= 0) {
			return;
		}
		reqMsg = new byte[packagesize];
		System.arraycopy(buf, 0, reqMsg, 0, packagesize);
		lastMsg = reqMsg;
		if (this.isConnected()) {
			sender.send(reqMsg);
		} else { // 尝试重新连接服务器
			this.reconnect();	
		}
	}
    /** 请求交易密匙 */
    public void reqTradeKey(CNfsTrade_GTJA nfsTrade) {
        // Header-only key request; the trade object is kept for the key reply handling.
        this.nfsTrade = nfsTrade;
        reqMsg=new byte[Constant.PKGHEADSIZE]; 
        pkgHead = this.makePkgHead(Constant.CMD_TRADE_KEY);
        System.arraycopy(pkgHead, 0, reqMsg, 0, pkgHead.length);
        lastMsg = reqMsg;
        if (this.isConnected()) {
            sender.send(reqMsg);
        } else { // 尝试重新连接服务器
            this.reconnect();
        }
    }
    
    /**
     * Writes the same five-field header layout as makePkgHead at offset 0 and returns the offset
     * just past it.
     */
    public int AddHead(byte[] buf,short len,byte label,int dw_client,int dw_server,int keyflag)
    {
    	  int iPos=0;
    	  iPos = Tool.wrShortV(buf,iPos,len);
    	  buf[iPos] = label;
    	  iPos = iPos + 1;
    	  iPos = Tool.wrIntV(buf,iPos,dw_client);//client_id
    	  iPos = Tool.wrIntV(buf,iPos,dw_server);//sender_flag
    	  iPos = Tool.wrIntV(buf,iPos,keyflag);//key_flag
    	  return iPos;
    }
	/** 处理要发送的数据，键入、加密 */
	public int procTradeReq(byte[] buf,CNfsTrade_GTJA trade)
	{
		// Writes the header space and then five trade id DWORDs. When the key is not yet
		// ENCRPT_KEY_OK, it builds an unencrypted key-exchange packet. Otherwise it writes a size
		// DWORD, a trade head and a field list, and encrypts everything from head_len+30 on.
		// Returns the total bytes written, or 0 when encryption fails.
		System.out.println("begin procTradeReq");
		int i=0;
		CNfsTrade nfsKey  = trade.iNfsKey;
		int head_len = Constant.PKGHEADSIZE;				//包头长度
		// 24 bytes is the five id DWORDs (20) plus the package-size DWORD that follows them (4).
		int trade_head_len = 24;		//5个DWORD标识加上包长
		short packagesize = 0;
		byte label = Constant.CMD_TRADE;				//标识
		int  dw_client = 0,key_flag = 0;
		int  dw_pos = 0;
		dw_pos = head_len;
		// The five ids occupy head_len to head_len+20, before any branch.
		dw_pos = Tool.AddDWORD(buf,dw_pos, trade.iLabel);
		dw_pos = Tool.AddDWORD(buf,dw_pos, trade.iStockID);
		dw_pos = Tool.AddDWORD(buf,dw_pos, trade.iDepartID);
		dw_pos = Tool.AddDWORD(buf,dw_pos, trade.iSubdepartID);
		dw_pos = Tool.AddDWORD(buf,dw_pos, trade.iServerID);
		
		int key_size = 8;

        System.out.println("begin procTradeReq1");

		// 类型不为2时发送密钥交换包，不加密
		if(nfsKey.iKeyType!=CNfsTrade.ENCRPT_KEY_OK)
		{
            int message_code = 1006;

            switch(nfsKey.iKeyType)
			{
			// The key words are written twice: once in the AddDWORD form after the ids, then again
			// inside the message in the AddDWORD_ form.
			case CNfsTrade.ENCRPT_KEY_PUK:
				{
					// nfsKey.e plus the 8 words of nfsKey.m at 4 bytes each: 9*4 = 36.
					int decrypt_len = key_size*4+4;
					dw_pos    = Tool.AddDWORD(buf,dw_pos,decrypt_len);
					dw_pos    = Tool.AddDWORD(buf,dw_pos,nfsKey.e);
					for(i = 0;i < key_size;i++)
					{
						dw_pos = Tool.AddDWORD(buf,dw_pos,nfsKey.m[i]);
					}
					
					// 47 equals the bytes written after this size DWORD, if the DWORD_, WORD_ and
					// BYTE helpers write 4, 2 and 1 bytes: 4+2+1+4+4+32.
					trade.iPackageSize = 47;
					dw_pos = Tool.AddDWORD(buf,dw_pos,trade.iPackageSize);
					
					dw_pos = Tool.AddDWORD_(buf,dw_pos,(trade.iPackageSize-4));
					
					dw_pos = Tool.AddWORD_(buf,dw_pos,(short)message_code);
                   
                    dw_pos = Tool.AddBYTE(buf,dw_pos,(byte)1);//1 byte 


                    dw_pos = Tool.AddDWORD_(buf,dw_pos,decrypt_len);

					dw_pos = Tool.AddDWORD_(buf,dw_pos,nfsKey.e);
					for(i = 0;i < key_size;i++)
					{
						dw_pos = Tool.AddDWORD_(buf,dw_pos,nfsKey.m[i]);
					}
				}
				break;


			// The key words come from EncryptClientkey filling key_temp; 43 = 4+2+1+4+32 by the
			// same count as the other case.
			case CNfsTrade.ENCRPT_KEY_AES:
				{
					trade.iPackageSize = 43;

					dw_pos = Tool.AddDWORD(buf,dw_pos,trade.iPackageSize);
                    
                    dw_pos = Tool.AddDWORD_(buf,dw_pos,(trade.iPackageSize-4));//message total len 

					dw_pos = Tool.AddWORD_(buf,dw_pos,(short)message_code);
                    
                    dw_pos = Tool.AddBYTE(buf,dw_pos,(byte)2);//1 byte
                    
                    
					dw_pos = Tool.AddDWORD_(buf,dw_pos,key_size*4);//decrypt len
					
					int key_temp[] = {0,0,0,0,0,0,0,0};
					nfsKey.EncryptClientkey(key_temp,key_size);
					
					for(i = 0;i < key_size;i++)
					{
						dw_pos = Tool.AddDWORD_(buf,dw_pos,key_temp[i]);
					}
				}
				break;
			}
            // For a key type matched by neither case, only the ids were written, so the packet is
            // the header plus 20 bytes.
            packagesize = (short)dw_pos;
           
            // The third header int receives the body length (the total minus the header), and the
            // key flag stays 0.
            AddHead(buf,packagesize,label,dw_client,packagesize-head_len,key_flag);
			return packagesize;
		}
        System.out.println("begin procTradeReq2");
		// Placeholder size; it is rewritten after encryption with the encrypted length.
		dw_pos = Tool.AddDWORD(buf,dw_pos,trade.iPackageSize);
		String buff ="GB2312";
		
		String buff_2 = "##";
		System.out.println("trade type:"+trade.iTradetype);
		
		// Each case picks its command code and field order, passing iPackageSize-4 and byte 2 to
		// AddTradeHead, then "##" and "GB2312" as the first field. An unmatched type writes
		// nothing after the size DWORD.
		switch(trade.iTradetype)
		{		
		case TNFSTradeCmdType.TRADE_Logon: // 登录
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1000,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.input_content);
			dw_pos = Tool.AddField(buf,dw_pos,trade.content_type);
			dw_pos = Tool.AddField(buf,dw_pos,trade.account_content);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			break;
		case TNFSTradeCmdType.TRADE_Search_StockAccount:
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1008,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.fund_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			dw_pos = Tool.AddField(buf,dw_pos,trade.exchange_type);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Query_direction);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Request_num);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Position_str);
			break;
		case TNFSTradeCmdType.TRADE_Search_StockCode:
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1007,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.fund_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			dw_pos = Tool.AddField(buf,dw_pos,trade.exchange_type);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_code);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Query_direction);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Request_num);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Position_str);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Query_mode);
			break;
		case TNFSTradeCmdType.TRADE_Search_Entrust: // 查询当日委托
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1003,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.fund_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			dw_pos = Tool.AddField(buf,dw_pos,trade.exchange_type);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_code);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Query_direction);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Request_num);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Position_str);
			break;
		case TNFSTradeCmdType.TRADE_Search_Fund: // 查询资金
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1005,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.fund_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Money_type);
			break;
		case TNFSTradeCmdType.TRADE_Search_Bargain: // 查询历史委托
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1004,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.fund_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			dw_pos = Tool.AddField(buf,dw_pos,trade.exchange_type);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_code);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Query_direction);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Request_num);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Query_mode);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Position_str);
			break;
		case TNFSTradeCmdType.TRADE_BuySell: // 委托
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1001,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.fund_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.entrust_bs);
			dw_pos = Tool.AddField(buf,dw_pos,trade.exchange_type);
			dw_pos = Tool.AddField(buf,dw_pos,trade.stock_code);
			dw_pos = Tool.AddField(buf,dw_pos,trade.entrust_price);
			dw_pos = Tool.AddField(buf,dw_pos,trade.entrust_amount);
			break;
		case TNFSTradeCmdType.TRADE_Retract_Entrust: // 撤单
			dw_pos = Tool.AddTradeHead(buf,dw_pos, trade.iPackageSize-4,(short)1002,(byte)2);
			dw_pos = Tool.AddBuffer(buf,dw_pos,buff_2);
			dw_pos = Tool.AddField(buf,dw_pos,buff);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_branch_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.op_station);
			dw_pos = Tool.AddField(buf,dw_pos,trade.fund_account);
			dw_pos = Tool.AddField(buf,dw_pos,trade.password);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Entrust_no);
			dw_pos = Tool.AddField(buf,dw_pos,trade.Batch_flag);
			break;
		}

        System.out.println("begin procTradeReq3");
		int total_len = dw_pos;
		// Overwrites the 4 bytes at head_len+24, where the trade head begins, with the count of
		// bytes after that DWORD.
		Tool.AddDWORD_(buf,head_len+trade_head_len,total_len-head_len-trade_head_len-4);
		byte[] enbuf = new byte[256];								
		//加密并获取
		int actual_len=0;
		// A zero return from init is the success case; the key comes from nfsKey.keyC.
		if(trade.rijn.init(0,0,nfsKey.keyC,0)==0)
		{
			// The first 6 bytes after the trade header stay in clear; the rest is padded and
			// encrypted into the 256-byte enbuf.
			actual_len= trade.rijn.padEncrypt(buf,head_len+trade_head_len+6,total_len-head_len-trade_head_len-6,enbuf,1);
			if(actual_len>0)
			{
				// For example, 64 encrypted bytes give iPackageSize 70 and a total of
				// head_len+24+70.
				trade.iPackageSize = actual_len+6;  
				total_len      = actual_len+head_len+trade_head_len+6;
				// The header is rewritten because padding changes the total length.
				AddHead(buf,(short)total_len,label,dw_client,total_len-head_len,key_flag);
				Tool.AddDWORD(buf,head_len+trade_head_len-4,trade.iPackageSize);
				
				// The ciphertext is copied over the plaintext in place; stale bytes past total_len
				// are never sent, because reqTrade copies only total_len bytes.
				for(i=0;i<actual_len;i++)
					buf[i+head_len+trade_head_len+6] = enbuf[i];
			}
			else
			{
				System.out.println("rijn.padEnc failed");
				// Returning 0 makes reqTrade send nothing.
				total_len = 0;
			}
		}
		else
		{
			System.out.println("rijn.init failed");
			total_len = 0;
		}
        System.out.println("begin procTradeReq4");
		return total_len;
	}
    /**
     * 连接服务器线程
     * 
     */
    static class ConnectThread extends Thread {
        /**
         * Static nested class, so it reaches the store through this field, not an outer instance.
         */
        private final DataStore dataStore;
        String ip="";

        public ConnectThread(DataStore _dataStore,String ip) {
            this.dataStore = _dataStore;
            this.ip=ip;
        }

        /**
         * Opens the socket, then builds the reader and sender on the same connection and starts
         * both. The remembered listener is registered before startLogin so that it receives the
         * login replies.
         */
        public void run() {

            try {

                System.out.println("&&&&&&enter connect!"+this.ip);
                dataStore.con = (StreamConnection) Connector.open(this.ip,
                        Connector.READ_WRITE);
                dataStore.reader = new DataReader(dataStore.con);
                dataStore.sender = new DataSender(dataStore.con);
                dataStore.reader.start();
                dataStore.sender.start();

                dataStore.reader.register(dataStore.currentListener);
                
                System.out.println("startLogin");
                // Runs the phone/password/login flow on the shared instance once the sender
                // exists.
                DataStore.getInstance().startLogin();
                System.out.println("startLogin1");

            } catch (Exception e) {
                // Undoes any partial setup so the next reconnect starts clean; the socket
                // reference is dropped without being closed.
                System.out.println("******Connecting Server " + this.ip + " failed!");
                dataStore.m_connected = false;

                if (dataStore.reader != null) {
                    dataStore.reader.stopRun();
                    dataStore.reader = null;
                }
                if (dataStore.sender != null) {
                    dataStore.sender.stopRun();
                    dataStore.sender = null;
                }
                if (dataStore.con != null) {
                    dataStore.con = null;

                }

                // With the reader now null, notifyError delivers this message to the listeners
                // held on this object.
                dataStore.notifyError("连接服务器失败!");

            }

        }
    }
}
