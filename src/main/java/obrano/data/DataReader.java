/*
 * Reads length-prefixed binary messages from a stream connection, reassembles messages that arrive
 * split across several packets, and decodes each one by its type byte into market, news, login,
 * broker-list or trade objects for listeners. run drives the process: it reads a fixed-size header
 * and allocates a buffer for the whole message. It then fills that buffer from one or more packets
 * and hands it to analyseMsg, which strips the header and dispatches to one parse method. The
 * reader fields persist across loop passes, so a message is built up over several iterations.
 * Parsers also update shared singletons such as DataStore and Login, and parseLogin reads the fee
 * flag that parseFeeResponse sets.
 */
package obrano.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

import obrano.ui.TextMessage;
import obrano.ui.ObraNo;
import obrano.util.PropertyChange;
import obrano.util.Tool;

/**
 * Decoded results leave this class only through firePropertyChange from PropertyChange, reached
 * via the two notifyChange overloads at the end.
 */
public class DataReader extends PropertyChange{
    /**
     * Opened once in the constructor and closed only when run exits; every read in run goes
     * through it.
     */
    DataInputStream is = null;
    /**
     * Holds the message being assembled. It is sized to header plus body when a new header arrives
     * and dropped after dispatch.
     */
    byte[] m_buf=null;
    /**
     * Expected final size of m_buf: the body length from the header plus the header size.
     */
    int m_totallen=0;
    /**
     * Body length taken from offset 7 of the first header; it also decides whether further packets
     * follow.
     */
    int m_msglen=0;
    /**
     * Bytes of the current message stored so far. A value of 0 means the next read starts a new
     * message, and a value equal to the header size means only the header is in.
     */
    int m_readlen=0;
    /**
     * volatile so a stopRun call from another thread is seen by the loop in run. The flag is
     * checked only at the top of each pass, so a blocking read delays the stop until it returns or
     * throws.
     */
    volatile boolean m_run=true;
    int flag=0;

    public void stopRun(){
        m_run=false;
    }


    public DataReader(StreamConnection con) {
        super();

        // If opening fails, the stack trace is printed and is stays null.
        try {
            is = con.openDataInputStream();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each pass does one step of the state machine chosen by m_readlen and splitMsg: read a new
     * header, read the first packet body, or read a further packet. When m_readlen reaches
     * m_totallen, the message is dispatched.
     */
    public void run()
    {
        // Size of every packet header; the first header of a message doubles as the message
        // header.
        int minHead = Constant.PKGHEADSIZE;
        byte[] bytesHead = new byte[minHead];
        int msgNum = 0;
        int splitMsg = 0;
        // timeout counts loop passes, not time. Each pass made while a message is in progress adds
        // 10, so going over 5000 takes more than 500 such passes without the message completing.
        int timeout=0;int timeoutFlag=5000;
        boolean readOk=false;
        boolean flag0=false;
        while (m_run) {
            try {

                	// readOk is true from a header read until its message completes; flag0 keeps
                	// the counter still once a message has finished or timed out.
                	if ( readOk && !flag0 ){
                		timeout = timeout +10;
        	   		// On timeout an error is fired and all progress counters are cleared, so the
        	   		// next pass treats incoming bytes as a new header.
        	   		if (timeout>timeoutFlag) {
        	   			notifyTimeOut(bytesHead[2]);
        	   			m_readlen=0;
                    		m_totallen=0;
                   		m_msglen=0;
                   		splitMsg=0;
                   		flag0=true;
                   		readOk = false;
                   		timeout=0;
                   		// Skips the read for this pass; reading resumes on the next pass with
                   		// m_readlen at 0.
                   		continue;
        	   		}
        	   	}

                // Start of a new message: the whole header must be in before any length can be
                // read.
                if (m_readlen == 0) {
                    // A single read may return fewer bytes than asked, so reads repeat at the
                    // current offset until minHead bytes are in.
                    while (true) {
                        int bytes = is.read(bytesHead, m_readlen, minHead -
                                            m_readlen);
                        // A negative count means end of stream; the IOException goes to the catch
                        // below like any other read failure.
                        if (bytes < 0) {
                            throw new IOException("Socket is closed by peer");
                        }
                        m_readlen += bytes;
                        if (m_readlen >= minHead) {
                            break;
                        }
                    }
                    // The message body length sits at offset 7 of the header.
                    m_msglen = Tool.rdIntV(bytesHead, 7);
                    // Rejects negative lengths and any length where adding minHead would overflow;
                    // Integer.MAX_VALUE, for example, would wrap negative in the sum below.
                    if (m_msglen < 0 || m_msglen > Integer.MAX_VALUE - minHead) {
                        m_readlen = 0;
                        m_msglen = 0;
                        throw new IOException("Invalid message length");
                    }
                    // With a header of H bytes and a length field of 100, m_totallen is H + 100,
                    // and m_buf is allocated at that size.
                    m_totallen = m_msglen + minHead;
                    m_buf = new byte[m_totallen];
                    // The header is kept at the front of m_buf because analyseMsg reads the type
                    // at buf[2] and skips PKGHEADSIZE bytes.
                    System.arraycopy(bytesHead, 0, m_buf, 0, bytesHead.length);
                    readOk=true;
                    flag0=false;
                    timeout=0;
                }
                else if (m_readlen == minHead) {
                    int realLen = Tool.rdShortV(bytesHead, 0);
                    // The packet's body, realLen - minHead, must fit in the space still free in
                    // m_buf. For example, with H-byte headers, realLen = H + 40 carries 40 body
                    // bytes and needs m_totallen - m_readlen >= 40.
                    if (realLen < minHead || realLen - minHead > m_totallen - m_readlen) {
                        m_readlen = 0;
                        m_totallen = 0;
                        m_msglen = 0;
                        splitMsg = 0;
                        throw new IOException("Invalid packet length");
                    }
                    byte[] bBuf = new byte[realLen - minHead];
                    // splitMsg is set when the body is longer than one packet of PKGMAXSIZE can
                    // carry beside its header. Only then does the third branch take further
                    // packets.
                    if (m_msglen > Constant.PKGMAXSIZE - minHead) {
                        splitMsg = 1; // message continues in further packets
                    }

                    // Same short-read loop as for the header, filling exactly the packet body.
                    int rTotal = 0;
                    while (true) {
                        int bytes = is.read(bBuf, rTotal,
                                            bBuf.length - rTotal);
                        if (bytes < 0) {
                            throw new IOException("Socket is closed by peer");
                        }
                        rTotal += bytes;
                        if (rTotal >= bBuf.length) {
                            break;
                        }
                    }
                    // The body is appended right after what is already stored, and m_readlen then
                    // advances past it.
                    System.arraycopy(bBuf, 0, m_buf, m_readlen, bBuf.length);
                    m_readlen += bBuf.length;
                }
                else if (splitMsg == 1) {
                    if (m_readlen < m_totallen) {
                        int rTotal = 0;
                        while (true) {
                            int bytes = is.read(bytesHead, rTotal,
                                                bytesHead.length - rTotal);
                            if (bytes < 0) {
                                throw new IOException("Socket is closed by peer");
                            }
                            rTotal += bytes;
                            if (rTotal >= bytesHead.length) {
                                break;
                            }
                        }
                        int realLen = Tool.rdShortV(bytesHead, 0);
                        // Same bounds rule as the first packet: this packet's body must fit in the
                        // space still free in m_buf.
                        if (realLen < minHead || realLen - minHead > m_totallen - m_readlen) {
                            m_readlen = 0;
                            m_totallen = 0;
                            m_msglen = 0;
                            splitMsg = 0;
                            throw new IOException("Invalid packet length");
                        }
                        byte[] bBuf = new byte[realLen - minHead];

                        int rlen = 0;
                        while (true) {
                            int bytes = is.read(bBuf, rlen, bBuf.length - rlen);
                            if (bytes < 0) {
                                throw new IOException("Socket is closed by peer");
                            }
                            rlen += bytes;
                            if (rlen >= bBuf.length) {
                                break;
                            }
                        }
                        System.arraycopy(bBuf, 0, m_buf, m_readlen, bBuf.length);
                        m_readlen += bBuf.length;
                    }
                }

                // Keeps looping until the assembled length reaches m_totallen.
                if (m_readlen ==0 || m_readlen < m_totallen)
                	continue;

                // Marks the message done; with flag0 set, the timeout counter stays still while
                // waiting for the next header.
                readOk=false;
           	flag0=true;
            	timeout=0;


                // Counters are reset before dispatch, so the next pass reads a fresh header no
                // matter what analyseMsg does.
                m_readlen = 0;
                m_totallen = 0;
                m_msglen = 0;
                splitMsg = 0;

                analyseMsg(m_buf);
                // The buffer is dropped once decoded; parsers work on their own copy of the
                // payload.
                m_buf = null;
            }
            catch (IOException ex) {
                // A read failure marks DataStore disconnected, waits two seconds and lets the loop
                // retry while m_run holds. Progress counters are cleared only where the length
                // checks above reset them.
                DataStore.getInstance().m_connected=false;
                try{
            	Thread.sleep(2000);
            }catch(Exception e1){}
            }
        }
        // Runs once the loop ends after stopRun; close errors are ignored.
        try {
            is.close();
        }
        catch (Exception e) {}
    }

    /**
     * Receives a complete message: header plus body, with the type byte at offset 2.
     */
    private synchronized void analyseMsg(byte[] buf)
    {
        try {
            byte type = buf[2];
            // Each parser gets only the body, so all parser offsets count from the first byte
            // after the header.
            byte[] temp = new byte[buf.length - Constant.PKGHEADSIZE];
            System.arraycopy(buf, Constant.PKGHEADSIZE, temp, 0, buf.length - Constant.PKGHEADSIZE);

            switch (type) {
            case Constant.CMD_INDEX: // Index Series
                parseIndex(temp);
                break;
            case Constant.CMD_MINLINE: //Minline
                parseMinline(temp);
                break;
            case Constant.CMD_QUOTE:
                parseQuote(temp);
                break;
            case Constant.CMD_KLINE:
                parseKline(temp);
                break;
            case Constant.CMD_PAIMING:
                parsePaiming(temp);
                break;
            case Constant.CMD_FEE_RESPONSE:
                parseFeeResponse(temp);
                break;
            case Constant.CMD_NEWSCHANNEL: // News Channel information
                parseNewsChannel(temp);
                break;
            case Constant.CMD_NEWSCATEGORY:
                parseNewsCategory(temp);
                break;
            case Constant.CMD_NEWSTITLE:
                parseNewsTitle(temp);
                break;
            case Constant.CMD_NEWSCONTENT:
                parseNewsContent(temp);
                break;
            case Constant.CMD_MULTIPRICE:
            	parseMultiPrice(temp);
            	break;
            case Constant.CMD_LOGIN: // Login message
                parseLogin(temp);
                break;
            case Constant.CMD_TRADE_KEY: // Trade key message
            	parseTradeKey(temp);
            	break;
            case Constant.CMD_TRADE:
            	parseTrade(temp);
            	break;
            case Constant.CMD_STOCKJOBBER:
            	parseStockJobberAndSalesDepartment(temp);
            	break;
            // Types with no case are dropped without any notification.
            default:
            }
        }
        catch (Exception e) {
          // Any exception thrown by a parser, such as an index past the end of a short payload or
          // a bad number in a trade reply, ends here as one error notification.
          e.printStackTrace();
          notifyChange("接收数据失败!","error");
        }
    }
    
    /**
     * Sends the same text and key that analyseMsg uses for a parse failure, so listeners see a
     * timeout the same way as a failed message.
     */
    private void notifyTimeOut(byte Type) {
    	firePropertyChange("接收数据失败!", null, "error");
    	    
    }

    /**
     * Layout: the symbol is 8 bytes at offset 8, then fixed 24-byte records from offset 17 holding
     * date, high, low, open, close and volume as 4-byte values.
     */
    private synchronized void parseKline(byte[] temp) {
    	System.out.println("parse kline");
        String symbol = Tool.convertStr(temp, 8, 8);
        int pos = 17;
        // Trailing bytes that do not make a full record are ignored; a 89-byte payload gives (89 -
        // 17) / 24 = 3 records.
        int size = (temp.length - 17) / 24;
        int[] closeArr = new int[size];
        int[] p5arr = new int[size];
        Vector kVec = new Vector();
        for (int i = 0; i < size; i++) {
            KlineData kline = new KlineData();
            kline.date = Tool.rdIntV(temp, pos);
            pos += 4;
            // Prices are divided by 10 with integer division, so any remainder is truncated;
            // volume and date are kept as read.
            kline.high = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            kline.low = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            kline.open = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            kline.close = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            kline.volume = Tool.rdIntV(temp, pos);
            pos += 4;
            kVec.addElement(kline);
            closeArr[i] = kline.close;
        }
        // Add 5-day moving average
        int tmpCnt = 0, tmpVar = 0, i;
        System.out.println("start calc 5");
        // Each bar's p5 averages its own close and up to four before it. For closes
        // 10,20,30,40,50,60: p5[0]=10, p5[1]=15, p5[2]=20, p5[4]=30, and
        // p5[5]=(20+30+40+50+60)/5=40.
        for (i = 0; i < closeArr.length; i++) {
        	int j = 0;
        	int cnt = 0;
        	if (i < 5) {
        		j = i;
        		cnt = 0;
        	} else {
        		j = 4;
        		cnt = i - 4;
        	}
        	for (int k = cnt; k <= (cnt + j); k++) {
        		tmpVar += closeArr[k];
        	}
       		p5arr[i] = tmpVar/(j+1);
       		tmpVar=0;
        }
        for (i = 0; i < kVec.size(); i++) {
        	((KlineData)kVec.elementAt(i)).p5 = p5arr[i];
        }
        // The number of leading bars to drop is the excess over KLINEPERSCREEN, capped at 5. With
        // 3 extra bars, 3 go and KLINEPERSCREEN remain; with 8 extra, only 5 go.
        int len = kVec.size()-Constant.KLINEPERSCREEN;
        if (len > 5) {
        	len = 5;
        }
        if (kVec.size() > Constant.KLINEPERSCREEN) {
        	// Removal runs from index len-1 down to 0, so the first len bars go without shifting
        	// the indexes still to be removed.
        	for (i = len; i > 0; i--)
        	kVec.removeElementAt(i-1);
	    }
        p5arr =null;
        closeArr = null;
        System.out.println("notify");
        // Listeners receive the bar vector together with the symbol under the key "kline".
        notifyChange(kVec,symbol,"kline");
    }
    
    /**
     * A first byte of 1 means success. The fee flag set here is read by parseLogin's item type 5.
     */
    private synchronized void parseFeeResponse(byte[] in) {
		try{
    		byte type = in[0];
    		// Takes 8 bytes after the status byte, decoded with the platform default charset.
    		String str = new String(in,1,8);
    		if( type  ==  (byte)1){
    			notifyChange(str,"FeeOK");
    			DataStore.getInstance().isFeeWarning=true;
    		}
    		else{
    			DataStore.getInstance().isFeeWarning=false;
    			notifyChange(str,"FeeFail");
    		}
    	}catch(Exception e){
    	}
    }
    /**
     * Builds a code-to-price table: a 4-byte count, then 12-byte records, each an 8-byte code
     * followed by a 4-byte price.
     */
    private synchronized void parseMultiPrice(byte[] in){
    	System.out.println("Begin to parse multiPrice");
    	String v="";
    	Hashtable h = new Hashtable();
    	try {
	    	int pos =0;
	    	int size = Tool.rdIntV(in,pos);
	    	pos += 4;
	    	for( int i = 0; i< size ; i++ ) {
				String code = new String(in,pos,8);
				pos +=8;
	    		// The price is stored as a string of the value divided by 10.
	    		v =String.valueOf(Tool.rdIntV(in,pos) / 10);
	    		pos += 4;
	    		// A repeated code replaces the earlier entry, so the table can hold fewer entries
	    		// than the count.
	    		h.put(code,v);	
	    	} 
    	}catch(Exception e) {
    	}
    	in = null;
    	notifyChange(h,"MultiPrice");
    	h = null;
    }
    
    /**
     * Fixed 54-byte records: an 8-byte symbol, a 10-byte name and nine 4-byte values, 8 + 10 + 36
     * = 54. Trailing bytes short of a record are ignored.
     */
    private synchronized void parseIndex(byte[] temp) {
        int pos = 0;
        int size = temp.length / 54;
        Vector indexVec = new Vector();
        for (int i = 0; i < size; i++) {
            IndexData index = new IndexData();
            try {
                // ISO8859_1 maps each byte to one character. If that charset is unsupported, the
                // default charset is used instead.
                index.symbol = new String(temp, pos, 8, "ISO8859_1");
            }
            catch (Exception e) {
                index.symbol = new String(temp, pos, 8);
            }
            pos += 8;
            try {
                index.name = new String(Tool.convertStr(temp, pos, 10));
            }
            catch (Exception e) {
            	// Falls back to a fixed label when the name cannot be converted.
            	index.name = "不支持";
            }
            pos += 10;
            index.amount = Tool.rdIntV(temp, pos);
            pos += 4;
            index.volume = Tool.rdIntV(temp, pos);
            pos += 4;
            index.price = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            index.LastClose = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            index.TodayOpen = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            index.high = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            index.low = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            index.wei_buy = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            index.wei_sell = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            indexVec.addElement(index);
        }
        notifyChange(indexVec, "index");
    }

    /**
     * Skips a 12-byte preamble, then reads 28-byte records: 8-byte symbol, 8-byte name and three
     * 4-byte values, 8 + 8 + 12 = 28.
     */
    private synchronized void parsePaiming(byte[] temp) {
      int pos = 12;
      int size = (temp.length - 12) / 28;
      Vector paiming = new Vector();
      for (int i = 0; i < size; i++) {
          PaimingData pd = new PaimingData();
          try{
          	pd.symbol = new String(temp, pos, 8);
          	System.out.println("paiming symbol"+pd.symbol);
          	System.out.println("length"+pd.symbol.length());
          }
          catch (Exception e)
          {
          	pd.symbol = new String(temp, pos, 8);
          }
          pos += 8;
          try {
              pd.name = new String(Tool.convertStr(temp, pos, 8));
          }
          catch (Exception e) {
              pd.name = new String(temp, pos, 8);
          }
          pos += 8;
          pd.price = Tool.rdIntV(temp, pos)/10;
          pos += 4;
          pd.LastClose = Tool.rdIntV(temp, pos)/10;
          pos += 4;
          // Unlike the two prices before it, this value is not divided by 10.
          pd.data = Tool.rdIntV(temp, pos);

          pos += 4;
          paiming.addElement(pd);
      }

      notifyChange(paiming,"paiming");
    }

    /**
     * Layout: the symbol is 8 bytes at offset 8, the previous close is at 16, then 12-byte records
     * from 20 holding minute, price and volume.
     */
    private synchronized void parseMinline(byte[] temp) {
      System.out.println("Begin to parse minline");
      String symbol = Tool.convertStr(temp, 8, 8);

      int pos = 16;
      int lastClose = Tool.rdIntV(temp, pos)/10;
      pos += 4;
      int step = 1;
      // A 56-byte payload gives (56 - 20) / 12 = 3 records.
      int size = (temp.length - 20) / 12;
      Vector plines = new Vector();
      for (int i = 0; i < size; i++) {
        // i % 1 is always 0, so every record is decoded. The else branch keeps pos aligned by
        // skipping a record's 12 bytes.
        if (i % step == 0) {
          MinlineData pd = new MinlineData();
          pd.minute = Tool.rdIntV(temp, pos);
          pos += 4;
          pd.currPrice = Tool.rdIntV(temp, pos)/10;
          pos += 4;
          pd.volume = Tool.rdIntV(temp, pos);
          pos += 4;
          // Each point carries the shared previous close so listeners can measure each price
          // against it.
          pd.lastclose = lastClose;
          // Points with a zero price are left out, so the vector can be shorter than the record
          // count.
          if (pd.currPrice != 0) {
            plines.addElement(pd);
          } // end of if
        }
        else {
          pos += 12;
        }
      } // end of for
      System.out.println("End to parse minline");
      notifyChange(plines, symbol,"minline");
    }

    /**
     * A 16-byte payload yields a quote with only symbol and name; longer payloads carry the full
     * price block from offset 16.
     */
    private synchronized void parseQuote(byte[] temp) {
      QuoteData quote = new QuoteData();

      quote.symbol = new String(temp, 0, 8);
      System.out.println(quote.symbol);
      quote.name = Tool.convertStr(temp, 8, 8);

      int pos = 16;
      if(temp.length > pos ) {

        // Sell levels are filled from index 2 down to 0, so the first sell pair read lands in slot
        // 2; buy levels fill in reading order.
        for (int i = 2; i >= 0; i--) {
            quote.sellPrice[i] = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            quote.sellVolume[i] = Tool.rdIntV(temp, pos);
            pos += 4;
        }

        for (int i = 0; i < 3; i++) {
            quote.buyPrice[i] = Tool.rdIntV(temp, pos)/10;
            pos += 4;
            quote.buyVolume[i] = Tool.rdIntV(temp, pos);
            pos += 4;
        }

        quote.current = Tool.rdIntV(temp, pos)/10;
        pos += 4;
        quote.yearHigh = Tool.rdIntV(temp, pos)/10;
        pos += 4;
        quote.yearLow = Tool.rdIntV(temp, pos)/10;
        pos += 4;
        quote.open = Tool.rdIntV(temp, pos)/10;
        pos += 4;
        quote.lastclose = Tool.rdIntV(temp, pos)/10;
        pos += 4;
        quote.high = Tool.rdIntV(temp, pos)/10;
        pos += 4;
        quote.volume = Tool.rdIntV(temp, pos);
        pos += 4;
        quote.low = Tool.rdIntV(temp, pos)/10;
        pos += 4;
        quote.sub_volume = Tool.rdIntV(temp, pos);
        
        pos += 4;
        // Date and time are 8 and 6 raw bytes decoded with the default charset, not numeric
        // fields.
        quote.date=new String(temp,pos,8);
        pos += 8;
        quote.time=new String(temp,pos,6);
        pos += 6;

        // The change from the previous close is scaled by 10000. With current 1050 and lastclose
        // 1000, updown is 50 * 10000 / 1000 = 500, which is 5.00%.
        quote.updown=(quote.current-quote.lastclose)* 10000/quote.lastclose;
      }
      notifyChange(quote, "quote");
    }

    /**
     * Skips 4 leading bytes, then reads 14-byte records: a 2-byte id and a 12-byte name.
     */
    private synchronized void parseNewsChannel(byte[] temp) {
      int pos = 4;
      int size = (temp.length - 4) / 14;
      Vector ncl = new Vector();
      // The whole buffer goes through Tool.replaceChar before any field is read, so every field
      // below sees its result.
      Tool.replaceChar(temp);

      for (int i = 0; i < size; i++) {
          NewsChannel nc = new NewsChannel();
          nc.id = Tool.rdShortV(temp, pos);
          pos += 2;

          try{
              // If conversion fails, the name stays null but the channel is still added.
              nc.name = Tool.convertStr(temp, pos, 12);
          }
          catch (Exception e) {
          }
          pos += 12;
          ncl.addElement(nc);
      }
      notifyChange(ncl, "ncl");
    }

    /**
     * The channel id comes once from offset 0 and is copied into every category; records of 17
     * bytes start at offset 10.
     */
    private synchronized void parseNewsCategory(byte[] temp) {
      int nl_id = Tool.rdShortV(temp, 0);
      int pos = 10;
      int size = (temp.length - 10) / 17;
      Vector ng = new Vector();
      Tool.replaceChar(temp);

      for (int i = 0; i < size; i++) {
          NewsCategory nc = new NewsCategory();
          nc.channelId = (short)nl_id;
          nc.id = Tool.rdShortV(temp, pos);

          pos += 2;
          try{
              nc.name = Tool.convertStr(temp, pos, 12);
          }
          catch (Exception e) {
              nc.name = new String(temp, pos, 12);
          }
          // Advances 15 bytes after the 2-byte id, covering the 12-byte name and 3 more bytes that
          // are not read, for 17 per record.
          pos += 15;
          ng.addElement(nc);
      }

      notifyChange(ng, "ncg");
    }

    /**
     * Channel id at offset 0 and category id at offset 2 are shared by all titles; 62-byte records
     * start at offset 8.
     */
    private synchronized void parseNewsTitle(byte[] temp) {
      int nl_id = Tool.rdShortV(temp, 0);
      int ng_id = Tool.rdShortV(temp, 2);
      int pos = 8;
      int size = (temp.length - 8) / 62;
      Vector nt = new Vector();
      Tool.replaceChar(temp);

      for (int i = 0; i < size; i++) {
          NewsTitle nc = new NewsTitle();
          nc.channelId = (short)nl_id;
          nc.categoryId = (short)ng_id;
          nc.id = Tool.rdIntV(temp, pos);
          pos += 4;
          try{
              nc.title = Tool.convertStr(temp, pos, 50);
          }
          catch (Exception e) {
              nc.title = new String(temp, pos, 50);
          }
          // Advances 58 bytes after the 4-byte id, covering the 50-byte title and 8 bytes that are
          // not read, for 62 per record.
          pos += 58;
          nt.addElement(nc);
      }
      notifyChange(nt, "ntl");
    }

    /**
     * The text runs from offset 4 to the end of the payload.
     */
    private synchronized void parseNewsContent(byte[] temp) {
      String content = null;
      try {
          Tool.replaceChar(temp);
          // A payload of 4 bytes or fewer yields a fixed placeholder string instead of text.
          if (temp.length > 4) {
              content = Tool.convertStr(temp, 4, temp.length - 4);
          }
          else {
              content = "无内容";
          }
      }
      catch (Exception e) {
    	e.printStackTrace();
      }
      // If conversion throws, content stays null and null is still sent under "nct".
      notifyChange(content, "nct");
    }

    /**
     * The first byte selects the outcome: 3 carries a new user id, 0 is a normal login with status
     * items, and any other value sends "phone".
     */
    private synchronized void parseLogin(byte[] temp) {
    	int pos=0;
    	Login data=Login.getInstance();
    	byte bLogin=temp[0];pos++;
    	System.out.println("*******************************bLogin is:"+bLogin);
    	if (bLogin==3){
    		byte itemCount=temp[pos];pos++;
    		// Each status item takes 5 bytes (a type byte and a 4-byte value); they are skipped
    		// here to reach the 16-byte user id.
    		pos=pos+itemCount*5;

    		try{
    			if (temp.length-pos>=16){
    				// The id is stored with an empty password and saved before the connection is
    				// closed and the main process restarted.
    				data.SetUID(new String(temp,pos,16));
    				data.SetPass("");
    				Login.saveData();
    				DataStore.getInstance().con.close();
    				notifyChange("","pass");
    				ObraNo.getMIDlet().mainProcess();

	        try{
               // After the restart, a dialog on the main grid asks the user to reconnect with the
               // password received by text message.
               TextMessage.messageBox(ObraNo.getMIDlet().grid,"提示","请重新连接并输入从短信接收到的密码.",TextMessage.OK);
    		} catch(Exception e){System.out.println(e.toString());}
    		}
				else 
					notifyChange("接收数据错误！","error");
    		}
    		catch(Exception e){
			}
    	}
    	else if (bLogin==0){
    		byte itemCount=temp[pos];
    		// The check counts from the item count byte. For 2 items, at least 10 bytes must
    		// follow the status byte, or an error is sent and nothing else happens.
    		if (temp.length-pos < itemCount*5){
    			notifyChange("接收数据错误！","error");
	    		return;
    		}
  		pos++;
       		// Item types 0 to 5 each skip their 4-byte value; only type 5 acts on it.
       		for(int i=0;i<itemCount;i++){
      			byte itemType=temp[pos];pos++;
      			switch(itemType){
      			case 0:
   	   			pos += 4;
   	   			break;
      			case 1:
   	   			pos += 4;
    	   			break;
    				case 2:
       				pos += 4;
       				break;
      			case 3:
       				pos += 4;
      				break;
      			case 4:
       				pos += 4;
       				break;
      			// When no successful fee response has set isFeeWarning, the user is warned and
      			// marked connected. The early return then skips tryResendReq.
      			case 5:
       				pos += 4;
       				if(!DataStore.getInstance().isFeeWarning){
	       				notifyChange("账户快过期,请续费","fee");
	       				DataStore.getInstance().setConnected(true);
	       				return;
       				}
       				break;
      			}
       		}
       		// Normal path: marks the connection live, then asks DataStore to resend its pending
       		// requests.
       		DataStore.getInstance().setConnected(true);
			System.out.println("tryResendReq();");
			DataStore.getInstance().tryResendReq();
      			
			
		}
    	else{
    		notifyChange("","phone");
    	}
    }
	/**
	 * Reads a 4-byte count, then for each item a 4-byte id, a 4-byte name length and that many
	 * name bytes. Starts at pos, just past the label and type read by the caller.
	 */
	public synchronized void parseStockJobber(byte[] m_buf,int pos)
	{
		CStockJobber stockJobber = new CStockJobber();

		int count=Tool.rdIntV(m_buf,pos);
		pos+=4;

		stockJobber.setItemCount(count);
		for(int i=0;i<count;i++){
			CStockJobber.TData item = new CStockJobber.TData();
			item.id=Tool.rdIntV(m_buf,pos);
			pos+=4;
			int len=Tool.rdIntV(m_buf,pos);
			pos+=4;

			item.name=Tool.convertStr(m_buf,pos,len);
			pos+=len;
			stockJobber.setItem(i,item);
		}
		// Listeners must match this exact key string.
		notifyChange(stockJobber,"srockjobber");
	}

	/**
	 * Same layout as parseStockJobber, with a second length-prefixed field per item for the code,
	 * decoded with the default charset.
	 */
	public synchronized void parseSalesDepartment(byte[] m_buf,int pos)
	{
		int count=Tool.rdIntV(m_buf,pos);
		pos+=4;

		CSalesDepartment salesDepartment = new CSalesDepartment();
		salesDepartment.setItemCount(count);
		for(int i=0;i<count;i++){
			CSalesDepartment.TData item = new CSalesDepartment.TData();
			item.id=Tool.rdIntV(m_buf,pos);
			pos+=4;
			int len=Tool.rdIntV(m_buf,pos);
			pos+=4;

			item.name=Tool.convertStr(m_buf,pos,len);
			pos+=len;


			len=Tool.rdIntV(m_buf,pos);
			pos+=4;
			item.code=new String(m_buf,pos,len);
			pos+=len;

			System.out.println("name:"+item.name+"code:"+item.code);
			salesDepartment.setItem(i,item);
		}
		notifyChange(salesDepartment,"salesdepartment");
	}



	/**
	 * A 4-byte label must equal 203, or the message is dropped silently. Then a type byte of 1 or
	 * 2 picks the list to parse.
	 */
	public synchronized void parseStockJobberAndSalesDepartment(byte[] m_buf)
	{
		int pos=0;
		int label=Tool.rdIntV(m_buf,pos);pos+=4;
		System.out.println(label);

		if(label!=203)
		{
			return;
		}

		byte type=m_buf[pos];pos+=1;
		System.out.println(type);
		if(type==1)//StockJobber
		{
			parseStockJobber(m_buf,pos);
		}
		else if(type==2)//SalesDepartment
		{
			parseSalesDepartment(m_buf,pos);
		}
	}


    /**
     * Returns the text from pos up to the first occurrence of key in Arr[0], and the position just
     * past that key. For bytes "abc|def" with pos 0, key "|" and len 1, Arr[0] is "abc" and the
     * result is 0 + 3 + 1 = 4.
     */
    int cutStr(int pos,byte[] in,String key,int len,String[] Arr){
        String s0=new String(in,pos,in.length-pos);
        int pos2 = s0.indexOf(key);
        Arr[0]= s0.substring(0,pos2);
        // The advance is measured as re-encoded byte length rather than character count, so
        // multi-byte characters move pos by their bytes.
        return Arr[0].getBytes().length+pos+len;
    }
/**
 * Fills the key arrays of the trade object from consecutive 4-byte values: all of p, then q, then
 * e, then all of m. The payload must hold 4 bytes for each.
 */
public synchronized void parseTradeKey(byte[] in){
	System.out.println("parse key begin!!!");
    CNfsTrade_GTJA aNfsTrade=DataStore.getInstance().nfsTrade;
    CNfsTrade aNfsKey=aNfsTrade.iNfsKey;
    int pos=0;

    System.out.println("key msg:");

    // Each array is filled from its last index down to 0, so the first value read goes into the
    // highest slot.
    for (int i=aNfsKey.p.length-1;i>=0;i--) {
  	    aNfsKey.p[i]=Tool.rdIntV(in,pos);pos += 4;
    }

    for (int i=aNfsKey.q.length-1;i>=0;i--) {
  	    aNfsKey.q[i]=Tool.rdIntV(in,pos);pos += 4;
    }

    aNfsKey.e = Tool.rdIntV(in,pos);pos += 4;

    for (int i=aNfsKey.m.length-1;i>=0;i--) {
  	    aNfsKey.m[i]=Tool.rdIntV(in,pos);pos += 4;
    }

    // The key is saved before listeners hear "trade_key".
    aNfsKey.Savekey();
    notifyChange(aNfsTrade, "trade_key");
}

/**
 * Decodes a trade reply into the trade object held by DataStore. Label 0 carries a plain error
 * text, MsgID 1006 carries key material, and other MsgIDs carry a delimited table that is
 * decrypted first when the cipher initialises.
 */
public synchronized void parseTrade(byte[] in){
   	 System.out.println("begin parseTrade");
    CNfsTrade_GTJA aNfsTrade=DataStore.getInstance().nfsTrade;
    System.out.println("parseTrade1");
    CNfsTrade aNfsKey=aNfsTrade.iNfsKey;
    System.out.println("parseTrade2");
    byte[] m_buf=in;
    int label,ContentLen,DataLength,MsgID,count,pos=0;
    label = Tool.rdIntV(m_buf, pos);
    pos += 4;
    System.out.println("parseTrade3");
    // Label 0: the next 4 bytes give the length of an error text, which is stored with error
    // number -1000 and reported as a trade result.
    if ( label == 0 ) {
   	   ContentLen = Tool.rdIntV(m_buf,pos);pos += 4;
   	   aNfsTrade.error_no = "-1000";
       aNfsTrade.error_info = new String(m_buf,pos,ContentLen);
       pos += ContentLen;
   	 
       notifyChange(aNfsTrade,"trade");
       return;
    }
    ContentLen = Tool.rdIntV(m_buf,pos);pos += 4;
    System.out.println("parseTrade4");
    // DataLength and MsgID use the underscore readers, which are separate Tool methods from rdIntV
    // and rdShortV used above.
    DataLength = Tool.rdIntV_(m_buf,pos);pos += 4;
    MsgID = Tool.rdShortV_(m_buf,pos);pos += 2;

    System.out.println("label:" + label + "ContentLen:" + ContentLen + "DataLength:" + DataLength + "MsgID"+ MsgID);
    // Key exchange: a task byte and a 4-byte count follow. Task 1 reads the server exponent and up
    // to 8 words, then flags the server key ready; task 2 reads 8 words and passes them to
    // DecryptServerkey.
    if ( MsgID == 1006 ) {
      byte TaskID = m_buf[pos];pos ++; 
      count = Tool.rdIntV_(m_buf,pos);pos += 4;
      System.out.println("parseTrade10");
      System.out.println("len:"+m_buf.length+"pos:"+pos);

      switch(TaskID) {
          case 1 : /*Server Key*/
          		aNfsKey.eS = Tool.rdIntV_(m_buf,pos);pos += 4;
          		count -=4;
          		System.out.println("parseTrade111");
                for(int i=0;i<8&&(count<=36||count!=0);i++,count -=4){
       			   aNfsKey.mS[i] = Tool.rdIntV_(m_buf,pos);pos += 4;
                }
                aNfsKey.bKServerReady = true; 
                System.out.println("parseTrade11");
                break;
      case 2 : /*Decrypt key*/ 
	  			int[] K = new int[8];
          		System.out.println("parseTrade122"); 
                for(int i=0;i<8&&(count<=32||count!=0);i++,count -=4) {
       			   K[i] = Tool.rdIntV_(m_buf,pos);
       			   pos += 4;
                }
                System.out.println("parseTrade121"); 
	            aNfsKey.DecryptServerkey(K,8);
                System.out.println("parseTrade12"); 
	            break;
      default:break;
      }
     
      System.out.println("parseTrade5");
      notifyChange(aNfsTrade,"trade");
      return;
    }

    // The decrypted body is written to this 1024-byte scratch array before being copied back.
    byte[] out=new byte[1024];

    System.out.println("parseTrade6"); 
    // Decryption runs only when init with keyS returns 0; otherwise the body is parsed as it
    // arrived.
    if(aNfsTrade.rijn.init(0,1,aNfsKey.keyS,0)==0){
   		      System.out.println("begin aNfsTrade.rijn.padDecrypt");
              // ContentLen - 6 leaves out the 4-byte DataLength and 2-byte MsgID read after
              // ContentLen.
              int len=aNfsTrade.rijn.padDecrypt(m_buf,pos,ContentLen-6,out,1);
              if(len>0)
                   System.arraycopy(out,0,m_buf,pos,ContentLen-6);
      		  else{
      			// A non-positive result is reported as an expired key with error number -2001, and
      			// parsing stops.
      			aNfsTrade.error_no = "-2001";
   				aNfsTrade.error_info ="密钥已过期，请重新登录！";
   				notifyChange(aNfsTrade,"trade");
       			return;
       		  }
    }

  int len=0;
      System.out.println("parseTrade7");
      System.out.println("pos:"+pos+"len"+m_buf.length);  
  // The body begins with a one-byte delimiter length and the delimiter bytes; every field after
  // that ends with the delimiter.
  len=m_buf[pos];pos++;  
      System.out.println("delimiterLen:"+len);
  // pos moves past the delimiter and then another len bytes before the first field.
  String delimiter=new String(m_buf,pos,len);pos+=len;pos+=len;
  String[] temp1=new String[1];
  // The first field is read and discarded; the next four give error number, error text, row count
  // and column count, in that order.
  pos=cutStr(pos,m_buf,delimiter,len,temp1);
  pos=cutStr(pos,m_buf,delimiter,len,temp1);
  aNfsTrade.error_no=temp1[0];

   
  pos=cutStr(pos,m_buf,delimiter,len,temp1);
  aNfsTrade.error_info=temp1[0];
System.out.println(aNfsTrade.error_info);
  pos=cutStr(pos,m_buf,delimiter,len,temp1);
  // A non-numeric row or column field throws NumberFormatException, which reaches analyseMsg's
  // catch when called from there.
  int iRows=Integer.valueOf(temp1[0]).intValue();

  pos=cutStr(pos,m_buf,delimiter,len,temp1);
  int iCols=Integer.valueOf(temp1[0]).intValue();
  int i;
	    System.out.println("parseTrade8");
  switch(MsgID) {
        // Each row's fields are read in a fixed order; the column count is stored but not used to
        // bound the reads.
        case 1000: //Login Reply_Record
             aNfsTrade.rows_200 = iRows;  
             aNfsTrade.cols_200 = iCols;

             if(iRows!=0){
                aNfsTrade.ilpReply_200= new CNfsTrade_GTJA.REPLY_RECORD_200[iRows];
                for(i = 0; i < iRows; i++) {
                    aNfsTrade.ilpReply_200[i]=new CNfsTrade_GTJA.REPLY_RECORD_200(); 
                    pos=cutStr(pos,m_buf,delimiter,len,temp1);
                    aNfsTrade.ilpReply_200[i].branch_no=temp1[0];

                    pos=cutStr(pos,m_buf,delimiter,len,temp1);
                    aNfsTrade.ilpReply_200[i].fund_account=temp1[0];

                    pos=cutStr(pos,m_buf,delimiter,len,temp1);
                    aNfsTrade.ilpReply_200[i].client_name=temp1[0];

                    pos=cutStr(pos,m_buf,delimiter,len,temp1);
                    aNfsTrade.ilpReply_200[i].money_count=temp1[0];

                    pos=cutStr(pos,m_buf,delimiter,len,temp1);
                    aNfsTrade.ilpReply_200[i].money_type=temp1[0];

                    pos=cutStr(pos,m_buf,delimiter,len,temp1);
                    aNfsTrade.ilpReply_200[i].exchange_type=temp1[0];

                    pos=cutStr(pos,m_buf,delimiter,len,temp1);
                    aNfsTrade.ilpReply_200[i].stock_account=temp1[0];

                    // The first row also sets the account fields that later trade requests use.
                    if(i==0) {
      	       			aNfsTrade.Set_op_branch_no(aNfsTrade.ilpReply_200[i].branch_no); 
       					aNfsTrade.fund_account=aNfsTrade.ilpReply_200[i].fund_account;
       					aNfsTrade.Money_type=aNfsTrade.ilpReply_200[i].money_type;
       					aNfsTrade.exchange_type=aNfsTrade.ilpReply_200[i].exchange_type;
       					aNfsTrade.stock_account=aNfsTrade.ilpReply_200[i].stock_account;
                    }
                }    
             }
             break;
        
        // For 1001 and 1002, only the first field of the first row is kept, as the entrust number.
        case 1001: /*Bank Entrust Reply_Rrecord*/ 
            aNfsTrade.rows_302 = iRows;
            aNfsTrade.cols_302 = iCols;
            if(iRows!=0){
                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                aNfsTrade.Entrust_no=temp1[0];
            }
            break;
        case 1002: /*Bank Transfer Reply_Record*/  
            aNfsTrade.rows_304 = iRows;
            aNfsTrade.cols_304 = iCols;              
            if(iRows!=0){
                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                aNfsTrade.Entrust_no=temp1[0];
            }
            break;
        case 1003: /*Entrust Record Reply_Record*/
                         aNfsTrade.rows_401 = iRows; 
                         aNfsTrade.cols_401 = iCols;
                         if(iRows!=0){
                	    aNfsTrade.ilpReply_401= new CNfsTrade_GTJA.REPLY_RECORD_401[iRows];
                            for(i = 0; i < iRows; i++) {
                                aNfsTrade.ilpReply_401[i]=new CNfsTrade_GTJA.REPLY_RECORD_401();  
                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Entrust_no=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].exchange_type=temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].stock_account = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].stock_code=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Stock_name = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].entrust_bs = temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].entrust_price = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].entrust_amount = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Business_amount = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Business_price = temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Report_time = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Entrust_status = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Entrust_name = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Cancel_info = temp1[0];

				                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_401[i].Position_str = temp1[0];

                            }
                         }
            break;
        case 1004: 
                         /*Done Record Reply_Record*/
                         aNfsTrade.rows_402 = iRows; 
                         aNfsTrade.cols_402 = iCols;
                         if(iRows!=0){
                	    aNfsTrade.ilpReply_402= new CNfsTrade_GTJA.REPLY_RECORD_402[iRows];
                            for(i = 0; i < iRows; i++) {
                                aNfsTrade.ilpReply_402[i]=new CNfsTrade_GTJA.REPLY_RECORD_402();  
                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Serial_no=temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Business_date=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].exchange_type=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].stock_account = temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].stock_code=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Stock_name = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].entrust_bs = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Business_price = temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Business_amount = temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Business_time = temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Business_status = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Business_type = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Cancel_info = temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Business_times = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Remark = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Entrust_no = temp1[0];

				                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_402[i].Position_str = temp1[0];
                            }
                         }
            break;
        case 1005: 
                         /*Stock Capital Reply_Record*/
                         aNfsTrade.rows_405 = iRows; 
                         aNfsTrade.cols_405 = iCols;
                         if(iRows!=0){
                	    aNfsTrade.ilpReply_405= new CNfsTrade_GTJA.REPLY_RECORD_405[iRows];
                            for(i = 0; i < iRows; i++) {
                                aNfsTrade.ilpReply_405[i]=new CNfsTrade_GTJA.REPLY_RECORD_405();  
                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_405[i].Money_type=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_405[i].Current_balance=temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_405[i].Enable_balance=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_405[i].Fetch_balance = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_405[i].Interest=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_405[i].Asset_balance=temp1[0];
                            }
                         }
            break;
        case 1007:
                         /*Possesion Record Reply_Record*/
                         aNfsTrade.rows_403 = iRows; 
                         aNfsTrade.cols_403 = iCols;
                         if(iRows!=0){
                	    aNfsTrade.ilpReply_403= new CNfsTrade_GTJA.REPLY_RECORD_403[iRows];
                            for(i = 0; i < iRows; i++) {
                                aNfsTrade.ilpReply_403[i]=new CNfsTrade_GTJA.REPLY_RECORD_403();  

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].Position_str=temp1[0];
                                
                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].exchange_type=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].stock_account = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].stock_code=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].Stock_name = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].current_amount = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].enable_amount = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].last_price = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].cost_price = temp1[0];
                                
                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].income_balance = temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].hand_flag = temp1[0];

				                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_403[i].market_value = temp1[0];
                            }
                         }
            break;
        case 1008:
                         /*New Stock Possesion Record Reply_Record*/
                         aNfsTrade.rows_407 = iRows; 
                         aNfsTrade.cols_407 = iCols;
                         if(iRows!=0){
                	    aNfsTrade.ilpReply_407= new CNfsTrade_GTJA.REPLY_RECORD_407[iRows];
                            for(i = 0; i < iRows; i++) {
                                aNfsTrade.ilpReply_407[i]=new CNfsTrade_GTJA.REPLY_RECORD_407();  

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_407[i].Position_str=temp1[0];

                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_407[i].exchange_type=temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_407[i].exchange_name=temp1[0];


                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_407[i].stock_account=temp1[0];

				
                                pos=cutStr(pos,m_buf,delimiter,len,temp1);
                                aNfsTrade.ilpReply_407[i].main_flag=temp1[0];
                            }
                         }
            break;
        // An unlisted MsgID sends the trade object under "error" instead of "trade".
        default: 
            notifyChange(aNfsTrade,"error");
            return;
  }

   System.out.println("end parseTrade");
   // Every filled reply is reported under the same "trade" key; listeners tell replies apart by
   // which rows and columns fields changed.
   notifyChange(aNfsTrade,"trade");
}
    /**
     * Passes the payload as the first argument and null as the second, with the name as the event
     * key.
     */
    public void notifyChange(Object obj, String name) {
    	  firePropertyChange(obj, null, name);
    }
    public void notifyChange(Object obj1,Object obj2, String name) {
    	  firePropertyChange(obj1, obj2, name);
    }
    
}
