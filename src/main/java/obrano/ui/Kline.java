/*
 * Draws a daily or weekly candlestick chart for one stock on an MIDP Canvas, with prices and two
 * averages above and one of six indicator views below. reqdata asks DataStore for bars, and
 * propertyChange handles the reply as event "kline": it stores the KlineData Vector, computes the
 * indicator series and their extremes, then repaints and shows this screen. paint reads those
 * shared arrays by bar position, one 3-pixel column per bar starting at left. Arrow keys and taps
 * move the cursor bar or cycle flagDraw; a cursor move repaints narrow clipped strips, each
 * flushed with serviceRepaints. Commands switch period, refresh, change symbol or open the quote
 * and minute screens.
 */
package obrano.ui;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import obrano.data.DataStore;
import obrano.data.KlineData;
import obrano.util.Listener;
import obrano.util.Tool;

/**
 * <p>Title: 手机证券</p>
 * <p>Description: 日线</p>
 */
public class Kline extends Canvas implements CommandListener, Listener{
   
   
    private Canvas m_offC = null;
    private Graphics m_offG = null;
    /**
     * paint zeroes this at its start, then checks and increments it; the key, pointer, command and
     * data handlers also zero it before they trigger drawing.
     */
    private int m_iCount = 0;

    protected String symbol = null;
    //股票代码
    protected String name = null; //股票名称
    /**
     * Code whose bars are requested; reqdata opens the symbol input screen instead when this is
     * null or empty.
     */
    protected String curSymbol = null; //当前显示的股票代码
    /**
     * Sent as the period byte to reqKline and read by paint for the header label: 68 shows 日线, any
     * other value 周线.
     */
    protected byte kline_type = 68; //68('D')日线, 87('W')周线
    /**
     * Kept as fields so commandAction can remove the command for the period just chosen and add
     * the other one; jbInit adds only cmdTypeD.
     */
    Command cmdTypeD = new Command(COMMAND_DAYLINE, Command.SCREEN,5);
    Command cmdTypeW = new Command(COMMAND_WEEKLINE,Command.SCREEN,5);
    /**
     * Bars in drawing order: element i is drawn at x = left + 3*i, and every indicator array below
     * is indexed the same way. It is null until a reply arrives and is set back to null by
     * reqdata; while it is null, paint draws only the frames and grid.
     */
    private Vector kdata = null ;//K线数据
    /**
     * Wraps in both directions: UP and lower-pane taps step 0,1,...,5,0, while DOWN steps
     * 5,4,...,0,5.
     */
    int flagDraw=0;
    // 0表示量,1表示kdj,2表示rsi,3表示macd,4表示expma,5表示wms

    private Vector pointKDJ = null;
    /**
     * These Vectors, like pointKDJ above, hold int[] series parallel to kdata. KDJ holds K, D and
     * J; RSI holds the 6- and 12-bar series; MACD holds DIF, DEA and the histogram; EXPMA holds
     * two averages; WMS holds one series. The lower-pane draw methods read element i and i+1 of
     * each.
     */
    private Vector pointRSI = null; //RSI
    private Vector pointMACD = null; //MACD
    private Vector pointEXPMA = null; //EXPMA
    private Vector pointWMS = null; //WMS
    /**
     * MV5 and MV10 are volume averages from calMV, and MA10 is a close average from calMA; each is
     * as long as kdata.
     */
    private int[] MV5=null;
    private int[] MV10=null;
    private int[] MA10=null;
    /**
     * Fourteen values from maxminPrice, stored as max/min pairs: price (high, low and p5), volume,
     * KDJ, RSI, MACD DIF, EXPMA and WMS. paint narrows each to int before scaling.
     */
    private long[] maxmin=null;

    /**
     * Set true before a handler's repaint and cleared at the end of paint. keyPressed ignores keys
     * while it is true, which holds back further key presses until the full repaint queued by UP
     * or DOWN has run.
     */
    private boolean bPainting = false;
    private int offset = 3;
    /**
     * Cursor bar. propertyChange puts it on the newest bar, and both header row two and the white
     * cursor line show this bar.
     */
    private int index = 0;
    /**
     * True only while a handler's clipped repaints run. paint then redraws just the bars beside
     * the cursor and skips the date labels and the header high/low values.
     */
    private boolean movearrow= false;
    private boolean showdate=false;
    /**
     * Public. Once bars are loaded, paint draws a small white right-pointing arrow at the top
     * right while this is below today; both fields start at -1.
     */
    public int date=-1; 
    private int today=-1;

    /**
     * Layout values set in jbInit from the canvas size. The upper pane spans topline to midline-5,
     * and the lower pane spans midline+5 to buttomline.
     */
    private int h = 0;
    private int w = 0;
    private int topline=0;
    private int midline=0;
    private int buttomline=0;
    private int left=0;
    private int right=0;
    private int upheight=0;
    private int downheight=0;
    private int knum=0;
    private Stack stack = new Stack();
    /**
     * Cursor bar before the latest move. Its strip is repainted first so the old cursor line is
     * drawn over.
     */
    private int preIndex;
    /**
     * These tell paint, during a cursor move, whether the clipped strip being drawn surrounds
     * index or preIndex.
     */
    static int PAINT_INDEX		= 1;
    static int PAINT_PREINDEX	= 2;
    int iPaintFlag;

	/** 返回 */
    static String COMMAND_BACK 		= "返回";
	/** 刷新 */
    static String COMMAND_REFRESH	= "刷新";
	/** 换股票 */
    static String COMMAND_CHANGE 	= "换股票";
	static String COMMAND_CANCEL	= "取消";	
	/** 转到行情 */
	static String COMMAND_TOQUOTE = "切换到行情";
	/** 转到分时 */
	static String COMMAND_TOMINLINE = "切换到分时线";
	/**转入日线*/
	static String COMMAND_DAYLINE = "日线";
	/**转入周线*/
	static String COMMAND_WEEKLINE = "周线";

	/**
	 * Lays out the canvas and registers commands through jbInit. Any exception is printed, and the
	 * canvas is still created.
	 */
	public Kline()
	{
	   	try{	   		    		
			jbInit();		
		}catch(Exception e){
			System.out.println(e);
			e.printStackTrace();
		}		
	}
	private static Kline m_kline=null;
	/**
	 * Returns one shared Kline, creating it on the first call. Later calls get the same symbol,
	 * period and loaded bars.
	 */
	public static Kline getInstance()
	{
		if (m_kline==null)
		    m_kline=new Kline();
		
		return m_kline;
	}
	/**
	 * Starts a load for curSymbol, or opens the symbol input when none is set. The progress dialog
	 * is registered as a DataStore listener before the request is sent, and any exception while
	 * starting the request is dropped.
	 */
	public void reqdata()
	{
		if (curSymbol==null || curSymbol.length()==0){
			this.InputSymbol();
		} else {
			try {
				
				// Dropping the old bars first makes paint show only the frames and grid until the
				// new reply is stored.
				kdata = null;
				DataProgress progress = DataProgress.showProgress(this, "进度","正在接受数据...");
				DataStore.getInstance().registerListener(progress);
				                        // knum is the number of 3-pixel bar columns that fit
				                        // between left and right, so the reply fills the pane
				                        // width.
				                        DataStore.getInstance().reqKline(curSymbol, -1, kline_type, knum);
			}catch(Exception e) {}
		}
	}
    /**
     * Derives the layout from the canvas size. Example on 240x320: midline = 300*2/3+10 = 210,
     * topline 20, buttomline 310, left 4, right 236, upheight 210-25 = 185, downheight 310-210-5 =
     * 95, and knum (236-4)/3 = 77 bars. The upper pane gets about two thirds of the height below
     * the 20-pixel header.
     */
    private void jbInit() throws Exception
    {
        w=getWidth();
        h=getHeight();
        midline=(h-20)*2/3+10;
        topline=20;
        buttomline=h-10;
        left=4;
        right=w-4;
        upheight=midline-20-5;
        downheight=buttomline-midline-5;

        offset=left+1;
        knum=(right-left)/3;
        // The period command is a field so it can be swapped later. The others are created here
        // and matched again by label in commandAction.
        setCommandListener(this);	
		addCommand(new Command(COMMAND_CHANGE,Command.SCREEN,1));		
		addCommand(new Command(COMMAND_TOQUOTE,Command.SCREEN,2));
		addCommand(new Command(COMMAND_TOMINLINE,Command.SCREEN,3));
		addCommand(new Command(COMMAND_REFRESH,Command.SCREEN,4));
		addCommand(cmdTypeD);		
		addCommand(new Command(COMMAND_BACK,Command.BACK,7));

    }

    /**
     * 命令响应函数
     */   
    public void commandAction(Command command, Displayable displayable)
    {
	   
		// Every command first calls the MIDlet's mainProcess. BACK is then matched by command type
		// and all other commands by label text, so each label must stay equal to its COMMAND_
		// string.
		ObraNo.getMIDlet().mainProcess();
		
		m_iCount = 0;
		System.gc();
		if (command.getCommandType()==Command.BACK)
		{
			ObraNo.getMIDlet().mainProcess();
		}else if (command.getLabel().equals(COMMAND_CHANGE)){
			this.InputSymbol();
		}
		else if (command.getLabel().equals(COMMAND_REFRESH)){
			this.reqdata();
		}
		else if (command.getLabel().equals(COMMAND_TOMINLINE)) {
			// The minute chart is shown before its symbol is set and its data requested, and it
			// receives the code shown here.
			Minute m=Minute.getInstance();
			ObraNo.getMIDlet().display.setCurrent(m);				
			m.setCurSymbol(this.curSymbol);
			m.reqdata();
		}
		else if (command.getLabel().equals(COMMAND_TOQUOTE)) {
			try {
				// The quote screen gets this canvas as its previous screen along with the current
				// code; any exception from building or requesting it is dropped.
				QuoteCanvas q=QuoteCanvas.getInstance(this, "实时行情", curSymbol);
				ObraNo.getMIDlet().display.setCurrent(q);	
				q.reqdata();			
				
			}catch(Exception e) {				
			}
		}
		else if (command.getLabel().equals(COMMAND_DAYLINE)) {			
			// 68 is the daily type. The daily command is swapped for the weekly one so the menu
			// offers only the other period, then bars are requested again.
			kline_type = 68;
			this.removeCommand(cmdTypeD);
			this.addCommand(cmdTypeW);			
			this.reqdata();			
		}
		else if (command.getLabel().equals(COMMAND_WEEKLINE)) {
			// Same swap in the other direction, for the weekly type 87.
			kline_type = 87;
			this.removeCommand(cmdTypeW);
			this.addCommand(cmdTypeD);			
			this.reqdata();			
		}

    }
    
    /**
     * Redraws the whole chart, but during cursor moves the clip set by repaint limits what reaches
     * the screen. The order matters: background, pane frames and grid, header text, bars with
     * averages and lower-pane segments, then the cursor line last so it sits on top. An exception
     * stops drawing at that point and is printed, and bPainting is cleared either way.
     */
    public void paint(Graphics g) {  
		m_iCount = 0;
	   try{
		  if(m_iCount>=1)
		   return;
		  m_iCount ++;
		   
		g.setColor(0, 0, 0);
		// In clipped repaints this fill clears only the strip, and everything inside the strip is
		// drawn again below.
		g.fillRect(0, 0, w, h);
		
		g.setColor(0x80, 0x00, 0x00);
		// The upper frame runs from topline to midline-5 and the lower frame from midline+5 to
		// buttomline; both are w-7 wide.
		g.drawRect(left, topline, w-7, midline-topline-5);
		g.drawRect(left, midline+5, w-7, buttomline-midline-5);
		
		g.setStrokeStyle(Graphics.DOTTED);
		// Dotted grid: five lines cut the upper pane into sixths, and two lines cut the lower pane
		// into thirds.
		for(int i=1; i<6; i++)
			g.drawLine(left,topline+ i*(midline-5-topline)/6, right, topline+i*(midline-5-topline)/6);
		for(int i=1; i<3; i++)
			g.drawLine(left, midline+5+i*(buttomline-midline-5)/3,right,midline+5+i*(buttomline-midline-5)/3);
		g.setStrokeStyle(Graphics.SOLID);

		if(kdata!=null) {
			
			KlineData k1=null;
			// Date labels for the first, middle and last bars sit on the bottom row near each
			// bar's x. With 40 bars, the middle label goes at 3*40/2-10 = 50 and the last at 3*39
			// = 117, unless 117+25 exceeds w, in which case it is pinned at w-25.
			if(!movearrow)
			{
				g.setColor(255,255,255);
				k1=(KlineData)kdata.elementAt(0);
				// Characters 5 to 9 of the yyyy/MM/dd form are the month and day. If formatdate
				// returns raw digits shorter than that, substring throws and the outer catch ends
				// this paint.
				g.drawString(formatdate(k1.date).substring(5,10),0, h-1,Graphics.LEFT|Graphics.BASELINE);
				k1=(KlineData)kdata.elementAt(kdata.size()/2);
				 if(((3*kdata.size()/2)-10)<0)
					g.drawString(formatdate(k1.date).substring(5,10),0,h-1,Graphics.LEFT|Graphics.BASELINE);
				else
					g.drawString(formatdate(k1.date).substring(5,10),((3*kdata.size()/2)-10),h-1,Graphics.LEFT|Graphics.BASELINE);
				k1=(KlineData)kdata.elementAt(kdata.size()-1);
				
				if((3*(kdata.size()-1)+25)>w)
					g.drawString(formatdate(k1.date).substring(5,10),w-25,h-1,Graphics.LEFT|Graphics.BASELINE);
				else
					g.drawString(formatdate(k1.date).substring(5,10),3*(kdata.size()-1),h-1,Graphics.LEFT|Graphics.BASELINE);
			}
			
			
			// Header row one shows the name, the period label and the MA5 and MA10 legends,
			// coloured like the yellow p5 line and the magenta MA10 line drawn later.
			g.setColor(0xffff00);
			if (name!=null)
				g.drawString(name, left, 8, Graphics.BASELINE | Graphics.LEFT);
			String s1=null;
			if(kline_type==68)
				s1="日线";
			else 
				s1="周线";
			g.drawString(s1,left+45, 8, Graphics.BASELINE | Graphics.LEFT);
			g.drawString("MA5", right-15, 8, Graphics.BASELINE | Graphics.LEFT);
			
			
			g.setColor(0xff00ff);            
			g.drawString("MA10", right-20, 18, Graphics.BASELINE | Graphics.LEFT);
			
			g.setColor(0x80, 0x00, 0x00);
			if(date<today) {
				g.setColor(UIConstant.white);
				g.drawLine(w-25,2,w-10,2);
				g.drawLine(w-10,2,w-12,1);
				g.drawLine(w-10,2,w-12,3);
				g.setColor(0x80, 0x00, 0x00);
			}
			
			// Returning here before maxmin is read keeps the scaling below from running on an
			// empty reply.
			int size = kdata.size();
			if (size == 0) {
				return;
			}

			int maxhigh= 0;
			int minlow= 0;
			int maxvolume= 0;
			int minvolume= 0;
			int maxkdj=0,minkdj=0;
			int maxrci=0,minrci=0;
			int maxmacd=0,minmacd=0;
			int maxexpma=0,minexpma=0;
			int maxwms=0,minwms=0;
			
			// Unpacks the fourteen extremes in the order maxminPrice stored them; the volume pair
			// is narrowed from long to int here.
			maxhigh =(int)maxmin[0];
			minlow =(int)maxmin[1];
			maxvolume =(int)maxmin[2];
			minvolume =(int)maxmin[3];
			maxkdj=(int)maxmin[4];
			minkdj=(int)maxmin[5];
			maxrci=(int)maxmin[6];
			minrci=(int)maxmin[7];
			maxmacd=(int)maxmin[8];
			minmacd=(int)maxmin[9];
			maxexpma=(int)maxmin[10];
			minexpma=(int)maxmin[11];
			maxwms=(int)maxmin[12];
			minwms=(int)maxmin[13];
			
			// A flat price range is set to 1 so the y mapping below cannot divide by zero.
			int range=maxhigh-minlow;
			if(range==0)
				range=1;
			
			String v_o=null;
			String v_c=null;
			String v_h=null;
			String v_l=null;
			String v_d=null;
			// The high/low values on header row one are redrawn only in a full repaint; the header
			// strip repainted during cursor moves covers only row two.
			if(!movearrow)
			{
				g.setColor(0xffff00);
				g.drawString("最高", left+73, 8, Graphics.BASELINE | Graphics.LEFT);
				g.drawString("最低", left+125, 8, Graphics.BASELINE | Graphics.LEFT);
				g.setColor(UIConstant.white);
				v_h=Tool.formatData(maxhigh);
				g.drawString(v_h, left+92, 8, Graphics.BASELINE | Graphics.LEFT);
				v_l=Tool.formatData(minlow);
				g.drawString(v_l, left+145, 8, Graphics.BASELINE | Graphics.LEFT);
			}
			g.setColor(0xffff00);
			g.drawString("开", left+45, 18, Graphics.BASELINE | Graphics.LEFT);
			g.drawString("收", left+85, 18, Graphics.BASELINE | Graphics.LEFT);
			g.drawString("高", left+125, 18, Graphics.BASELINE | Graphics.LEFT);
			g.drawString("低", left+165, 18, Graphics.BASELINE | Graphics.LEFT);
			if(flagDraw==0)
				g.drawString("成交", left, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
			g.setColor(UIConstant.white);
			// Row two shows the cursor bar's full date and its open, close, high and low, reusing
			// v_h and v_l for the bar's own values.
			KlineData kk=(KlineData)kdata.elementAt(index);
			System.out.println(kk.open);
			System.out.println(kk.close);
			v_o=Tool.formatData(kk.open);
			v_c=Tool.formatData(kk.close);
			v_h=Tool.formatData(kk.high);
			v_l=Tool.formatData(kk.low);
			String v_date=formatdate(kk.date);
			g.drawString(v_date, left, 18, Graphics.BASELINE | Graphics.LEFT);
			g.drawString(v_o, left+52, 18, Graphics.BASELINE | Graphics.LEFT);
			g.drawString(v_c, left+92, 18, Graphics.BASELINE | Graphics.LEFT);
			g.drawString(v_h, left+132, 18, Graphics.BASELINE | Graphics.LEFT);
			g.drawString(v_l, left+172, 18, Graphics.BASELINE | Graphics.LEFT);
			// In volume mode the cursor bar's volume is printed after 成交 at the top edge of the
			// lower pane, inside the strip at midline-5 that cursor moves repaint.
			if(flagDraw==0) {
				v_d=Tool.formatData(kk.volume);
				g.drawString(v_d, left+20, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
			}
			
			// 移动光标时只重画光标附近的几根K线
			int startpos=size;
			int endpos=0;
			if(movearrow)
			{
				if(iPaintFlag==PAINT_INDEX)
					startpos=index;
				else
					startpos=preIndex;
				
				if(startpos==0)
				{
					endpos=0;
					startpos=2;					
				}else
					if(startpos==size-1)
					{
						endpos=size-2;
						startpos=size;
					}else
					{
						endpos=startpos-1;
						startpos=startpos+2;
					}
			}else
			{
				endpos=0;
				startpos=size;
			}
			// Each bar's average and indicator segments join bar i to bar i+1. The last bar has no
			// successor, so k2 and i2 stay on it and its segment collapses to a point.
			for (int i = endpos; i < startpos; i++) {
				k1 = (KlineData) kdata.elementAt(i);
				KlineData k2=k1;
				int i2=i;
				if(i<size-1)
				{
					k2=(KlineData)kdata.elementAt(i+1);
					i2=i+1;
				}
				// Bar column layout: the wick is at x+1 and the body is two pixels wide from x.
				// getOffset gives the same x for the cursor line.
				int x = left+3*( i);
				// Rising bars are red; falling or flat bars are cyan. Price maps to y as
				// (midline-5) - upheight*(v-minlow)/range: with midline 210, upheight 185, minlow
				// 800 and range 200, a high of 900 gives 205 - 92 = 113.
				if (k1.open<k1.close) {
					g.setColor(0xff0000);
					long yy1 = (midline-5) - (upheight  *  k1.high - upheight * minlow) / range;
					long yy2 = (midline-5) - (upheight * k1.close - upheight * minlow) / range;
					g.drawLine(x + 1, (int) yy1, x + 1, (int) yy2);
					// Body height is the open-to-close distance on the same scale, drawn downward
					// from the close, which is the upper body edge for a rising bar.
					long yy3= (upheight * k1.close - upheight * k1.open) / range;
					g.drawRect(x, (int) yy2, 2, (int) yy3);
					g.fillRect(x, (int) yy2, 2, (int) yy3);
					// Lower wick runs from the low up to the open, which is the lower body edge
					// here.
					yy1 = (midline-5) - (upheight *k1.low - upheight * minlow) / range;
					yy2 = (midline-5)  - (upheight *k1.open - upheight * minlow) / range;
					g.drawLine(x + 1, (int) yy1, x + 1, (int) yy2);
				} else {
					g.setColor(0x00ffff);
					// For a falling or flat bar the open is the upper body edge, so open and close
					// swap roles; a flat bar gets a body of height zero.
					long yy1 = (midline-5) - (upheight *k1.high - upheight * minlow) / range;
					long yy2 = (midline-5) - (upheight *k1.open - upheight * minlow) / range;
					g.drawLine(x + 1, (int) yy1, x + 1, (int) yy2);
					long yy3= (upheight * k1.open - upheight * k1.close) / range;
					g.drawRect(x, (int) yy2, 2, (int) yy3);
					g.fillRect(x, (int) yy2, 2, (int) yy3);
					yy1 = (midline-5)  - (upheight * k1.low - upheight * minlow) / range;
					yy2 = (midline-5)  - (upheight * k1.close - upheight * minlow) / range;
					g.drawLine(x + 1, (int) yy1, x + 1, (int) yy2);
				}
				
				// Yellow line through each bar's p5 value, shown under the MA5 legend and scaled
				// with the price range, which maxminPrice widened to include p5.
				g.setColor(0xffff00);
				int yy1 = (midline-5)  - (upheight * k1.p5 - upheight * minlow) / range;
				int yy2 = (midline-5) - (upheight *k2.p5 - upheight * minlow) / range;
				g.drawLine(x, yy1, left+3*i2, yy2);	
				
				g.setColor(0xff00ff);
				// Magenta MA10 line on the same price scale; for the last element yy2 keeps yy1.
				yy1 = (midline-5) - (upheight * MA10[i] - upheight * minlow) / range;
				yy2=yy1;
				if(i<MA10.length-1){
					yy2=(midline-5) -(upheight *MA10[i+1] - upheight * minlow) / range;
				}
				
				g.drawLine(x, yy1, left+3*i2, yy2);
				// Draws bar i's piece of the lower pane for the mode in flagDraw, passing that
				// mode's extremes for scaling.
				switch (flagDraw) {
				case 1://调用KDJ
					drawKDJ1(g, i, maxkdj, minkdj);
					
					break;
				case 2://调用RSI
					drawRSI1(g, i, maxrci, minrci);
					break;

				case 3://调用MACD
					drawMACD1(g, i, maxmacd, minmacd);

					break;
				case 4://调用EXPMA
					drawEXPMA1(g, i, maxexpma, minexpma);
					break;
				case 5://调用WMS
					drawWMS1(g, i, maxwms, minwms);
					break;
					case 0:
						drawVolumn1(g, i, maxvolume, minvolume);
						break;
				}

			}
			
			
		}
		
		

      // The cursor line spans both panes at the cursor bar's left edge; in a clipped repaint it
      // shows only where it falls inside the strip.
      if(kdata!=null)
      {
	     g.setColor(255,255,255);
	     g.drawLine(getOffset(index), topline, getOffset(index), buttomline);
      }
	  System.gc();

    } catch(Exception e1){
		System.out.println(e1);
    }
	// Clearing the flag here lets keyPressed accept keys again.
	bPainting = false;
    }

    /**主体界面按键时执行的事件*/
    protected void keyPressed(int keyCode) {

    	
	// Every key zeroes m_iCount; while bPainting is set, nothing else happens.
	m_iCount = 0;
	   if (bPainting)
		   return;
	   // LEFT moves the cursor one bar left unless it is already on bar 0. Four clipped repaints
	   // follow, each flushed at once by serviceRepaints so they run in order. First comes the old
	   // cursor strip, 6 pixels wide across both panes, with PAINT_PREINDEX. Then the new strip
	   // with PAINT_INDEX, then header row two, then the volume text at the top of the lower pane.
	   // movearrow is cleared only after all four.
	   if (keyCode==getKeyCode(Canvas.LEFT)) {
		    
		      if (index>0)
		      {
		    	  preIndex=index;
		    	  index--;
		    	  
					movearrow = true;
					bPainting = true;
					iPaintFlag=PAINT_PREINDEX;
					repaint(getOffset(preIndex) , topline, 6, buttomline - topline);
					serviceRepaints();
					m_iCount = 0;
				    iPaintFlag=PAINT_INDEX;
				    repaint(getOffset(index) , topline, 6, buttomline - topline);
					serviceRepaints();
					m_iCount = 0;
					repaint(left , 10, right - left, 10);
					serviceRepaints();
					m_iCount = 0;
					repaint(left , midline-5, 70, 10);
					serviceRepaints();
					movearrow = false;
		      }else
		    	  System.out.println("left!");
	    
	   }else if (keyCode==getKeyCode(Canvas.RIGHT)) {
		   // RIGHT mirrors LEFT, stopping at the last bar and doing nothing beyond a printout
		   // while no bars are loaded.
		   if(kdata!=null && index<kdata.size()-1)
		   {
			  preIndex=index;
		      index++;
		      
				movearrow = true;
				bPainting = true;
				iPaintFlag=PAINT_PREINDEX;
				repaint(getOffset(preIndex) , topline, 6, buttomline - topline);
				serviceRepaints();
				m_iCount = 0;
			    iPaintFlag=PAINT_INDEX;
			    repaint(getOffset(index) , topline, 6, buttomline - topline);
				serviceRepaints();
				m_iCount = 0;
				repaint(left , 10, right - left, 10);
				serviceRepaints();
				m_iCount = 0;
				repaint(left , midline-5, 70, 10);
				serviceRepaints();
				movearrow = false;
		   }else
			   System.out.println("right!");
	    
	   }
	   else 
	   if (keyCode==getKeyCode(Canvas.UP)) {
		    //上
		   movearrow=false;
		   // UP steps the lower pane to the next mode, wrapping 5 to 0, and queues a full repaint;
		   // bPainting stays set until that paint runs.
		   bPainting = true;
		   if(flagDraw==5)
			   flagDraw=0;
		   else
			   flagDraw+=1;
		      repaint();
		     
	   }
		else
		if (keyCode==getKeyCode(Canvas.DOWN)) {
			//下
			movearrow=false;
			// DOWN steps to the previous mode, wrapping 0 to 5.
			bPainting = true;
			if(flagDraw==0)
				flagDraw=5;
			else
		    flagDraw-=1;
		      repaint();
		      
            
        }
    }

	/**
	 * Scans every bar once and returns the extremes paint uses for scaling, as 14 values in a
	 * fixed order. It needs kdata and all five indicator Vectors filled first, which
	 * propertyChange ensures by calling it last. Only some series count: KDJ uses K, D and J, RSI
	 * and EXPMA use both series, but MACD uses only DIF, so DEA and the histogram are drawn on
	 * DIF's scale. With no bars, the starting values are returned unchanged.
	 */
	public long[] maxminPrice()
	{
		// Maxima start at -1 and minima at 999999999, so a series whose values all lie below -1
		// reports -1 as its maximum.
		int maxhigh= -1;
		int minlow= 999999999;
		long maxvolume= -1;
		long minvolume= 999999999;
		
		int maxkdj_k=-1;
		int minkdj_k=999999999;
		
		int maxrci_rsix=-1;
		int minrci_rsix=999999999;

		int maxmacd_dif=-1;
		int minmacd_dif=999999999;

		int maxexpma_expma1=-1;
		int minexpma_expma1=999999999;

		int maxwms_wms=-1;
		int minwms_wms=999999999;
		int size=kdata.size();
		for (int i = 0; i < size; i++) {

			KlineData k1 = (KlineData) kdata.elementAt(i);
			int yy1 = k1.high;
			int yy2 =k1.low;
			int yy3 =k1.p5;		
			long v =k1.volume;
				
			if (yy1 > maxhigh) {
				maxhigh = yy1;
			}
			if (yy2 < minlow) {
				minlow = yy2;
			}
			// p5 widens the price range so the yellow line stays inside the upper pane.
			if (yy3 > maxhigh) {
				maxhigh = yy3 ;
			}
			if (yy3 < minlow) {
				minlow = yy3;
			}
			
			if (v > maxvolume) {
				maxvolume = v;
			}
			if (v < minvolume) {
				minvolume = v;
			}

			if (((int[])pointKDJ.elementAt(0))[i] > maxkdj_k) {
				maxkdj_k = ((int[])pointKDJ.elementAt(0))[i];				
			}
			if (((int[])pointKDJ.elementAt(1))[i] > maxkdj_k) {
				maxkdj_k = ((int[])pointKDJ.elementAt(1))[i] ;
			}
			if (((int[])pointKDJ.elementAt(2))[i] > maxkdj_k) {
				maxkdj_k = ((int[])pointKDJ.elementAt(2))[i];
			}
			if (((int[])pointKDJ.elementAt(0))[i] < minkdj_k) {
				minkdj_k = ((int[])pointKDJ.elementAt(0))[i] ;
			}
			if (((int[])pointKDJ.elementAt(1))[i] < minkdj_k) {
				minkdj_k = ((int[])pointKDJ.elementAt(1))[i] ;
			}
			if (((int[])pointKDJ.elementAt(2))[i] < minkdj_k) {
				minkdj_k = ((int[])pointKDJ.elementAt(2))[i] ;
			}
			
			if (((int[])pointRSI.elementAt(0))[i] > maxrci_rsix) {
				maxrci_rsix = ((int[])pointRSI.elementAt(0))[i];				
			}
			if (((int[])pointRSI.elementAt(1))[i] > maxrci_rsix) {
				maxrci_rsix = ((int[])pointRSI.elementAt(1))[i] ;
			}
			if (((int[])pointRSI.elementAt(0))[i] < minrci_rsix) {
				minrci_rsix = ((int[])pointRSI.elementAt(0))[i] ;
			}
			if (((int[])pointRSI.elementAt(1))[i] < minrci_rsix) {
				minrci_rsix = ((int[])pointRSI.elementAt(1))[i];
			}
			
			if (((int[])pointMACD.elementAt(0))[i] > maxmacd_dif) {
				maxmacd_dif = ((int[])pointMACD.elementAt(0))[i];				
			}
			if (((int[])pointMACD.elementAt(0))[i] < minmacd_dif) {
				minmacd_dif = ((int[])pointMACD.elementAt(0))[i] ;
			}		
			
			if (((int[])pointEXPMA.elementAt(0))[i] > maxexpma_expma1) {
				maxexpma_expma1 = ((int[])pointEXPMA.elementAt(0))[i];				
			}
			if (((int[])pointEXPMA.elementAt(1))[i] > maxexpma_expma1) {
				maxexpma_expma1 = ((int[])pointEXPMA.elementAt(1))[i] ;
			}
			if (((int[])pointEXPMA.elementAt(0))[i] < minexpma_expma1) {
				minexpma_expma1 = ((int[])pointEXPMA.elementAt(0))[i] ;
			}
			if (((int[])pointEXPMA.elementAt(1))[i] < minexpma_expma1) {
				minexpma_expma1 = ((int[])pointEXPMA.elementAt(1))[i];
			}
			
			if (((int[])pointWMS.elementAt(0))[i] > maxwms_wms) {
				maxwms_wms = ((int[])pointWMS.elementAt(0))[i];				
			}
			if (((int[])pointWMS.elementAt(0))[i] < minwms_wms) {
				minwms_wms = ((int[])pointWMS.elementAt(0))[i] ;
			}
			

		}
		long rs[]=new long[14];
		rs[0]=maxhigh;
		rs[1]=minlow;
		rs[2]=maxvolume;
		rs[3]=minvolume;
		rs[4]=maxkdj_k;
		rs[5]=minkdj_k;
		rs[6]=maxrci_rsix;
		rs[7]=minrci_rsix;
		rs[8]=maxmacd_dif;
		rs[9]=minmacd_dif;
		rs[10]=maxexpma_expma1;
		rs[11]=minexpma_expma1;
		rs[12]=maxwms_wms;
		rs[13]=minwms_wms;
		return rs;


    }

    /**
     * Turns an eight-digit yyyyMMdd number into yyyy/MM/dd by cutting its decimal string. A number
     * with fewer digits makes substring throw and is returned as plain digits.
     */
    private String formatdate(int date)
    {
    	try{
    		String d=String.valueOf(date);    		
    		String y=d.substring(0,4);
    		String m=d.substring(4,6);
    		String r=d.substring(6,8);
    		
    		String s=y+"/"+m+"/"+r;
    		return s;
    	}catch(Exception e){
    		return String.valueOf(date);
    	}
    }
 private void showDetail()
    {
    	
    }
    
    //KDJ
     /*
      FASTK:(C-LLV(L,N))/(HHV(H,N)-LLV(L,N))*100;
      K:SMA(FASTK,M1,1);
      D:SMA(K,M2,1);
      J:3*K-2*D;
      N=9, M1=M2=3
      */

     public Vector  calKDJ()
     {
             // K and D are 0 for the first nine bars and seeded with 50 at bar 9. From bar 10 on,
             // the window is the ten bars i-9 to i, and K and D are one-third smoothings in
             // integer arithmetic. Example: a close of 95 in a window with low 80 and high 100
             // gives fastk 100*15/20 = 75. With K and D at 50 before, K = (100+75)/3 = 58, D =
             // (58+100)/3 = 52 and J = 174-104 = 70.
             int size = kdata.size();
             int[] rsv = new int[size];
             int[] rsv2 = new int[size];
             int[] fastk = new int[size];
             int[] k = new int[size];
             int[] d = new int[size];
             int[] jk = new int[size];

             for (int i = 0; i < size; i++) {
            	 
                 if (i < 9) //N=9
                 {
                     k[i] = 0;
                     d[i] = 0;
                 } else if (i == 9) {
                     k[i] = 50;
                     d[i] = 50;
                 } else {
                     int ll9 = 0;
                     if (i < 9) {
                         ll9 = ((KlineData) kdata.elementAt(0)).low;
                         for (int x9 = 1; x9 <=i; x9++) {
                             if (((KlineData) kdata.elementAt(x9)).low < ll9) {
                                 ll9 = ((KlineData) kdata.elementAt(x9)).low;
                             }
                         }
                     } else {
                         // Lowest low over bars i-9 to i, with the first of them seeding the
                         // minimum.
                         ll9 = ((KlineData) kdata.
                                elementAt(i - 9)).low;
                         for (int x9 = i - 9 + 1; x9 <= i; x9++) {
                             if (((KlineData) kdata.elementAt(x9)).low < ll9) {
                                 ll9 = ((KlineData) kdata.elementAt(x9)).low;
                             }
                         }
                     }

                     int hh9 = 0;
                     if (i < 9) {
                         hh9 = ((KlineData) kdata.
                                elementAt(0)).high;
                         for (int x9 = 1; x9 <= i; x9++) {
                             if (((KlineData) kdata.
                                  elementAt(x9)).high >
                                 hh9) {
                                 hh9 = ((KlineData) kdata.
                                        elementAt(x9)).high;
                             }
                         }
                     } else {
                         // Highest high over the same ten bars.
                         hh9 = ((KlineData) kdata.
                                elementAt(i - 9)).high;
                         for (int x9 = i - 9 + 1; x9 <= i; x9++) {
                             if (((KlineData) kdata.
                                  elementAt(x9)).high >
                                 hh9) {
                                 hh9 = ((KlineData) kdata.
                                        elementAt(x9)).high;
                             }
                         }
                     }

                     //rsv计算
                     rsv[i] = ( (KlineData) kdata.elementAt(i)).close -
                         ll9;
                     rsv2[i] = hh9 - ll9;
                     //fastk计算
                     fastk[i] = (100 * rsv[i]) / rsv2[i];
                     //k计算
                     k[i] = (2 * k[i - 1] + fastk[i]) / 3;
                     //d计算
                     d[i] = (k[i] + 2 * d[i - 1]) / 3;

                 }

                 // J is computed for every bar, so it is 0 for the first nine bars and 50 at bar
                 // 9; any negative J is set to 0.
                 jk[i] = 3 * k[i] - 2 * d[i];
                 if (jk[i] < 0) {
                     jk[i] = 0;
                 }
             } //for

             // The Vector order is K, D, J; maxminPrice and drawKDJ1 read elements 0, 1 and 2.
             Vector v = new Vector();
             v.addElement(k);
             v.addElement(d);
             v.addElement(jk);

             return v;

     }

     //RSI
     public Vector calRSI()
     {
         // RSI6 starts at bar 6 and RSI12 at bar 12. Earlier entries are 0, and those zeros also
         // enter the extremes found by maxminPrice.
         int size=kdata.size();
         int[]RSI6=new int[size];
         int[]RSI12=new int[size];

         for (int i=0;i<size;i++)
         {
             if(i<6) {
                 RSI6[i]=0;
                 RSI12[i]=0;
             } else {
                 if(i>=6 && i< 12) {
                     // The second argument is one more than the number of changes summed: 7 covers
                     // the 6 close-to-close changes ending at bar i, and 13 covers 12.
                     RSI6[i]=func_getRSIX(i,7);
                     RSI12[i]=0;
                 } else {
                     RSI6[i]=func_getRSIX(i,7);
                     RSI12[i]=func_getRSIX(i,13);
                 }
             }
         } //for

         Vector v=new Vector();
         v.addElement(RSI6);
         v.addElement(RSI12);
         return v;

     }
     /**
      * Sums the n-1 changes close[i1]-close[i1-1] for i1 from i-n+2 to i, with gains in value1 and
      * losses in value2, and returns 100*gains/(gains+|losses|). Example: gains 30 and losses -10
      * give 75; no change at all gives 0. Callers keep i at least n-1, so i1-1 does not go below
      * bar 0.
      */
     private int func_getRSIX(int i,int n)
     {
    	 int rv=0;
         int value1=0,value2=0,value_abs=0;
         int dif[]=new int[n];
         for(int i1=i-(n-1)+1,i2=1;i1<=i;i1++,i2++)
         {
             dif[i2]=((KlineData)kdata.elementAt(i1)).close-
                 ((KlineData)kdata.elementAt(i1-1)).close;
             if(dif[i2]>=0)
             {
                 value1+=dif[i2];
             } else
                 value2+=dif[i2];
         }
         value_abs=Math.abs(value2);
         
         if((value1+value_abs)==0)
        	 rv=0;
         else
        	 rv=100*value1/(value1+value_abs);

         return rv;

     }

     //MACD
     public Vector calMACD()
     {
         // Closes are scaled by 100 to keep fractions in integer averages of weight 2/(N+1): 12
         // and 26 bars for the short and long averages, 19 for DEA. Example: previous averages of
         // 90000 and a close of 910 (91000 scaled) give short (182000+11*90000)/13 = 90153, long
         // (182000+25*90000)/27 = 90074, and DIF 79.
         int DIF[]=null, DEA[]=null,
             MACD[]=null;
         int NN=19;

         int NL, NS, M;
         NL = 26;
         NS = 12;
         M = NN;

         int size = kdata.size();
         // If a step throws, the arrays allocated so far are returned as they are; with zero bars,
         // the read of bar 0 throws and three empty arrays come back.
         try
         {
         int[] CLOSEL = new int[size]; //EMA(CLOSE,26)
         int[] CLOSES = new int[size]; //EMA(CLOSE,12)
         DIF = new int[size];
         DEA = new int[size];
         MACD = new int[size];

         // Bar 0 seeds both averages with its own close, so DIF, DEA and MACD start at 0.
         CLOSEL[0] = ( (KlineData) kdata.elementAt(0)).close * 100;
         CLOSES[0] = ( (KlineData) kdata.elementAt(0)).close * 100;
         DIF[0] = 0;
         DEA[0] = 0;
         MACD[0] = 0;

         for (int X = 1; X < size; X++) {
             int i = X;
             int closen = ( (KlineData) kdata.elementAt(X)).close * 100;
             CLOSEL[X] = (2 * closen + (NL - 1) * CLOSEL[X - 1]) / (NL + 1);
             CLOSES[X] = (2 * closen + (NS - 1) * CLOSES[X - 1]) / (NS + 1);
             DIF[i] = CLOSES[X] - CLOSEL[X];
             DEA[i] = (DIF[i] * 2 + (M - 1) * DEA[i - 1]) / (M + 1);
             MACD[i] = DIF[i] - DEA[i];
         }
         }catch(Exception e1)
         {
             System.out.println(e1);
         }

         Vector v = new Vector();
         v.addElement(DIF);
         v.addElement(DEA);
         v.addElement(MACD);

         return v;
     }

     //EXPMA
     public Vector calEXPMA()
     {
         // Each step adds 154/1000 or 39/1000 of the gap between the close and the previous value;
         // both series start at bar 0's close. Example: previous 1000 and close 1100 give expma1
         // (15400+1000000)/1000 = 1015 and expma2 1003. Truncation means a rise smaller than 7
         // leaves expma1 unchanged, and a rise smaller than 26 leaves expma2 unchanged.
         int size=kdata.size();
         int[] expma1=new int[size];
         int[] expma2=new int[size];

         //指数平均,系数约为2/13和2/51(千分之)

         for(int i=0;i<size;i++)
         {
             if(i==0)
             {
                 expma1[i]=((KlineData)kdata.
                            elementAt(i)).close;
                 expma2[i]=((KlineData)kdata.
                            elementAt(i)).close;
             }else
             {
                 expma1[i] = (( ( (KlineData) kdata.elementAt(i)).close -
                                      expma1[i - 1]) * 154 +
                              1000 * expma1[i - 1]) / 1000;
                 expma2[i] = (( ( (KlineData) kdata.elementAt(i)).close -
                                      expma2[i - 1]) * 39 +
                              1000 * expma2[i - 1]) / 1000;
             }
         }
         Vector v=new Vector();
         v.addElement(expma1);
         v.addElement(expma2);
         return v;

     }

     public Vector  calWMS()
     {
         // From bar 9 on, scans the ten bars i-9 to i for the highest high and lowest low and
         // returns 100*(high-close)/(high-low). A value of 0 means a close at the top of the range
         // and 100 a close at the bottom. Example: high 110, low 90 and close 95 give 75. Bars 0
         // to 8 are 0.
         int size=kdata.size();
         int wms[]=new int[size];
         int hh9=0;
         //WMS计算, N=10
         //WR:=(HHV(HIGH,N)-CLOSE)/(HHV(HIGH,N)-LLV(LOW,N))*100

         for(int i=0;i<size;i++)
         {
             if(i>=9)
             {
                 hh9=((KlineData)kdata.elementAt(i-9)).high;
                 for(int k=0;k<10;k++)
                 {
                     if(hh9<((KlineData)kdata.elementAt(i-k)).high)
                     {
                         hh9=((KlineData)kdata.elementAt(i-k)).high;
                     }
                 }

                 int ll9=((KlineData)kdata.elementAt(i-9)).low;
                 for(int k=0;k<10;k++)
                 {
                     if(ll9>((KlineData)kdata.elementAt(i-k)).low)
                     {
                         ll9=((KlineData)kdata.elementAt(i-k)).low;
                     }
                 }
                 wms[i]=100*(hh9-(((KlineData)kdata.elementAt(i)).close))/(hh9-ll9);
             }
             else
             {
                 wms[i]=0;
             }

         }

         Vector rs=new Vector();
         rs.addElement(wms);
         return rs;


     }

     //MV
     public int[] calMV(int n)
     {
         // Running average. While x < n it is the mean of the first x+1 volumes, so volumes 10,
         // 20, 30 give 10, 15, 20. After that it adds (v[x]-v[x-n])/n to the previous value, a
         // sliding n-bar mean whose rounding builds up step by step. Volumes are narrowed to int
         // first. Returns null when there are no bars.
         int size=kdata.size();
         if(size==0) return null;
         int MV[]=new int[size];
         {
             MV[0]=(int)((KlineData)kdata.elementAt(0)).volume;

             for(int x=1;x<size;x++)
             {
                 if(x<n)
                 {
                     MV[x]=(MV[x-1]*x+(int)((KlineData)kdata.elementAt(x)).volume)/(x+1);
                 } else
                 {
                     MV[x]=MV[x-1]+((int)((KlineData)kdata.elementAt(x)).volume-
                                    (int)((KlineData)kdata.elementAt(x-n)).volume)/n;
                 }
             }
         }

         return MV;
     }

     public int[] calMA(int n)
     {
         // Same running scheme as calMV, but over closes. Once x reaches n, a bar with a close of
         // 0 gets close, open, low and high copied from the bar before, changing kdata itself.
         // propertyChange runs this after the other indicators and before maxminPrice, so those
         // indicators saw the zero close while the extremes and paint see the copied prices.
         int size=kdata.size();
         if(size==0) return null;
         int MV[]=new int[size];
         {
             //MA(CLOSE,N)
             MV[0]=( (KlineData) kdata.elementAt(0)).close;

             for (int x = 1; x < size; x++) {
                 if (x < n) {
                     MV[x] = (MV[x - 1] * x +
                              ( (KlineData) kdata.elementAt(x)).close) / (x + 1);
                 } else {
                     if (((KlineData) kdata.elementAt(x)).close == 0) {
                         ( (KlineData) kdata.elementAt(x)).close = ( (KlineData)
                             kdata.
                             elementAt(x - 1)).close;
                         ( (KlineData) kdata.elementAt(x)).open = ( (KlineData)
                             kdata.
                             elementAt(x - 1)).open;
                         ( (KlineData) kdata.elementAt(x)).low = ( (KlineData)
                             kdata.
                             elementAt(x - 1)).low;
                         ( (KlineData) kdata.elementAt(x)).high = ( (KlineData)
                             kdata.
                             elementAt(x - 1)).high;
                     }

                     MV[x] = MV[x - 1] +
                             ( ( (KlineData) kdata.elementAt(x)).close -
                              ( (KlineData) kdata.elementAt(x - n)).close) / n;
                 }
             }
         }

         return MV;
     }  

        /**
         * Draws bar i's segment to bar i+1 for K in white, D in yellow and J in magenta, and
         * reprints the K, D and J labels on each call. The maxkdj adjustment is local to this
         * call.
         */
        private void drawKDJ1(Graphics g,int i,int maxkdj,int minkdj) {

    	int z=kdata.size();      
        
        int y1k=((int[])pointKDJ.elementAt(0))[i] ;
        int y2k=y1k;
        int y1d=((int[])pointKDJ.elementAt(1))[i] ;
        int y2d=y1d;
        int y1j=((int[])pointKDJ.elementAt(2))[i] ;
        int y2j=y1j;

        int ii=i;
        if(i<z-1)
        {
        	y2k=((int[])pointKDJ.elementAt(0))[i+1] ;
            y2d=((int[])pointKDJ.elementAt(1))[i+1] ;
			y2j=((int[])pointKDJ.elementAt(2))[i+1];
			ii=i+1;
        }        
        
        int x = left+3*( i);
        
        g.setColor(255,255,255);        
		
        // The expression reduces to downheight*(v-min)/(max-min), the height above buttomline.
        // Example: downheight 58, range 0 to 100, v 50 gives 29 pixels up. A flat range (too few
        // bars for KDJ) is clamped to 1, as the price range is in paint.
        if(maxkdj==minkdj)
        	maxkdj=minkdj+1;
        y1k = (downheight
	       -(downheight-(downheight* y1k -downheight*minkdj)/(maxkdj-minkdj)));
        y2k = (downheight
	       -(downheight-(downheight* y2k -downheight*minkdj)/(maxkdj-minkdj)));
        g.drawLine(x, buttomline - y1k, left+3*ii, buttomline - y2k);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("K", right-30, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
        
        g.setColor(0xffff00);
        y1d=(downheight
	       -(downheight-(downheight* y1d -downheight*minkdj)/(maxkdj-minkdj)));
        y2d=(downheight
	       -(downheight-(downheight* y2d -downheight*minkdj)/(maxkdj-minkdj)));
        g.drawLine(x, buttomline-y1d, left+3*ii, buttomline-y2d);
        g.drawString("D", right-20, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
        
        g.setColor(0xff00ff);
        y1j=(downheight
	         -(downheight-(downheight* y1j  -downheight*minkdj)/(maxkdj-minkdj)));
        y2j=(downheight
	         -(downheight-(downheight* y2j  -downheight*minkdj)/(maxkdj-minkdj)));
        g.drawLine(x, buttomline-y1j, left+3*ii, buttomline-y2j);
        g.drawString("J", right-10, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
    }

    /**
     * RSI6 is drawn in yellow and RSI12 in magenta, both scaled by the shared RSI extremes; when
     * those are equal, both lines sit on the pane's top edge at buttomline-downheight.
     */
    private void drawRSI1(Graphics g,int i,int maxrsi,int minrsi) {
    	
    	int z=kdata.size();
        
        int y1p5=((int[])pointRSI.elementAt(0))[i] ;
        int y2p5=y1p5;
        int y1ma10=((int[])pointRSI.elementAt(1))[i] ;
        int y2ma10=y1ma10;

        int ii=i;
        if(i<z-1)
        {
        	y2p5=((int[])pointRSI.elementAt(0))[i+1] ;
            y2ma10=((int[])pointRSI.elementAt(1))[i+1] ;            
			ii=i+1;
        }        
        
        int x = left+3*( i);
        
        g.setColor(255,255,0);
        if (maxrsi==minrsi)
        {
        	y1p5=downheight;
        	y2p5 = downheight;
        	        	
        }	
        else
        {
			y1p5 = (downheight
		        - (downheight - (downheight * y1p5 - downheight * minrsi) /
		           (maxrsi - minrsi)));
			y2p5 = (downheight
			         - (downheight - (downheight * y2p5 - downheight * minrsi) / (maxrsi - minrsi)));       	
					         
        }	
		
		g.drawLine(x, buttomline - y1p5, left+3*ii, buttomline - y2p5);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("RSI6", right-50, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
        
        g.setColor(0xff00ff);
        if (maxrsi==minrsi)
        {
        	y1ma10=downheight;
        	y2ma10 = downheight;
        	        	
        }	
        else
        {
			y1ma10 = (downheight
			         - (downheight - (downheight * y1ma10  - downheight * minrsi) / (maxrsi - minrsi)));
			y2ma10 = (downheight
			         - (downheight - (downheight * y2ma10  - downheight * minrsi) / (maxrsi - minrsi)));      
		}         
        g.drawLine(x, buttomline-y1ma10, left+3*ii, buttomline-y2ma10);
        g.drawString("RSI12", right-25, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
    }

    /**
     * Draws the histogram bar for bar i, then the DIF line in white and the DEA line in yellow,
     * all scaled by DIF's extremes.
     */
    private void drawMACD1(Graphics g,int i,int maxmacd,int minmacd) {
        int z=kdata.size();

        int y1p5=((int[])pointMACD.elementAt(0))[i] ;
        int y2p5=y1p5;
        int y1ma10=((int[])pointMACD.elementAt(1))[i] ;
        int y2ma10=y1ma10;
        int y3ma10=((int[])pointMACD.elementAt(2))[i];

        int ii=i;
        if(i<z-1)
        {
            y2p5=((int[])pointMACD.elementAt(0))[i+1] ;
            y2ma10=((int[])pointMACD.elementAt(1))[i+1] ;
            ii=i+1;
        }

        int x = left+3*( i);

        //MACD柱
        int y1bar, y2bar;
        // Bars grow from a centre line at midline+downheight/2, upward for positive values.
        // Example: downheight 95, range 100 and value 20 give 95*20*-1 = -1900, divided by 100 is
        // -19, so the bar rises 19 pixels. Zero or positive bars are red and negative ones green;
        // a flat range gives a bar of no length.
        if (maxmacd==minmacd)
        {
            y1bar=midline+downheight/2;
            y2bar = midline+downheight/2;

        }	else
        {
            y1bar=midline+downheight/2;
            y2bar = y1bar+(downheight *y3ma10* -1/(maxmacd-minmacd));
            		
        }

        if(y3ma10<0)
            g.setColor(0,255,0);
        else
            g.setColor(255,0,0);
        
        g.drawLine(x+1, y1bar, x+1, y2bar);

        g.setColor(255,255,255);
        //DIFF
        if (maxmacd==minmacd)
        {
            // A flat range puts the line on the pane's top edge, as in the other indicator
            // methods.
            y1p5=downheight;
            y2p5 = downheight;

        }
        else
        {
            y1p5 = (downheight
                    - (downheight - (downheight * y1p5 - downheight * minmacd) /
                       (maxmacd - minmacd)));
            y2p5 = (downheight
                    - (downheight - (downheight * y2p5 - downheight * minmacd) / (maxmacd - minmacd)));
        }
          
        g.drawLine(x, buttomline - y1p5, left+3*ii, buttomline - y2p5);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("DIF", right-40, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);

        g.setColor(0xffff00);
        //DEA
        if (maxmacd==minmacd)
        {
            y1ma10=downheight;
            y2ma10 = downheight;

        }	else
        {
            y1ma10 = (downheight
                      - (downheight - (downheight * y1ma10  - downheight * minmacd) / (maxmacd - minmacd)));
            y2ma10 = (downheight
                      - (downheight - (downheight * y2ma10  - downheight * minmacd) / (maxmacd - minmacd)));
        }
      g.drawLine(x, buttomline-y1ma10, left+3*ii, buttomline-y2ma10);
        g.drawString("MACD", right-20, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
        
    }

    /**
     * EXPMA1 is drawn in white and EXPMA2 in yellow, both on the shared EXPMA extremes; a flat
     * range draws both on the top edge.
     */
    private void drawEXPMA1(Graphics g,int i,int maxexpma,int minexpma) {

    	int z=kdata.size();
        
        int y1p5=((int[])pointEXPMA.elementAt(0))[i] ;
        int y2p5=y1p5;
        int y1ma10=((int[])pointEXPMA.elementAt(1))[i] ;
        int y2ma10=y1ma10;

        int ii=i;
        if(i<z-1)
        {
        	y2p5=((int[])pointEXPMA.elementAt(0))[i+1] ;
            y2ma10=((int[])pointEXPMA.elementAt(1))[i+1] ;             
			ii=i+1;
        }        
        
        int x = left+3*( i);
        
        g.setColor(255,255,255);
        if (maxexpma==minexpma)
        {
        	y1p5=downheight;
        	y2p5 = downheight;
        	        	
        }	
        else
        {
			y1p5 = (downheight
		        - (downheight - (downheight * y1p5 - downheight * minexpma) /
		           (maxexpma - minexpma)));
			y2p5 = (downheight
			         - (downheight - (downheight * y2p5 - downheight * minexpma) / (maxexpma - minexpma)));
        }
        g.drawLine(x, buttomline - y1p5, left+3*ii, buttomline - y2p5);        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("EXPMA1", right-70, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
        
        g.setColor(0xffff00);
        if (maxexpma==minexpma)
        {
        	y1ma10=downheight;
        	y2ma10 = downheight;
        	        	
        }	
        else
        {
			y1ma10 = (downheight
			         - (downheight - (downheight * y1ma10 - downheight * minexpma) / (maxexpma - minexpma)));
			y2ma10 = (downheight
			         - (downheight - (downheight * y2ma10 - downheight * minexpma) / (maxexpma - minexpma)));
        }
        g.drawLine(x, buttomline-y1ma10, left+3*ii, buttomline-y2ma10);
        g.drawString("EXPMA2", right-35, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
    }
    
    /**
     * Single magenta WMS line; a flat range draws it on the top edge.
     */
    private void drawWMS1(Graphics g,int i,int maxwms,int minwms) {
    	
    	int z=kdata.size();
        
        int y1p5=((int[])pointWMS.elementAt(0))[i] ;
        int y2p5=y1p5;

        int ii=i;
        if(i<z-1)
        {
        	y2p5=((int[])pointWMS.elementAt(0))[i+1] ;
			ii=i+1;
        }        
        
        int x = left+3*( i);
        
        g.setColor(0xff00ff);
        if (maxwms==minwms)
        {
        	y1p5=downheight;
        	y2p5 = downheight;
        	        	
        }	
        else
        {
			y1p5 = (downheight
		        - (downheight - (downheight * y1p5 - downheight * minwms) /
		           (maxwms - minwms)));
			y2p5 = (downheight
			         - (downheight - (downheight * y2p5 - downheight * minwms) / (maxwms - minwms)));
        }
        g.drawLine(x, buttomline - y1p5, left+3*ii, buttomline - y2p5);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("WMS", right-20, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
    }
    
    /**
     * Draws bar i's volume column from y4 below the lower pane's top edge down to its bottom, then
     * the MV5 and MV10 segments, all scaled by the volume extremes. Example: downheight 95,
     * volumes 1000 to 3000 and a volume of 2000 give y4 = 95 - 47 = 48, a 47-pixel column.
     */
    private void drawVolumn1(Graphics g,int i,int maxvolume,int minvolume) {        
        int z=kdata.size();
		
        int y1v=MV5[i] ;
        int y2v=y1v ;
        int y1p5=MV10[i];
        int y2p5=y1p5;
        int ii=i;
        if(i<z-1)
        {
        	y2v=MV5[i+1] ;
            y2p5=MV10[i+1];
        	ii=i+1;
        }
        
         int x = left+3*( i);
         if(((KlineData)(kdata.elementAt(i))).open<((KlineData)(kdata.elementAt(i))).close)
         	g.setColor(0xff0000);
         else
             g.setColor(0x00ffff);
         
			// The volume bar uses the same colour rule as the candle above it. Equal volumes (or one
			// bar) give full bars, as the MV lines below sit at the top then.
			int y4=(maxvolume==minvolume) ? 0 : (int)(downheight -
                     ((downheight * ((KlineData)(kdata.elementAt(i))).volume - downheight * minvolume)/(maxvolume-minvolume )));
			//y4为柱顶到副图顶部的距离,柱高为downheight-y4
			int y2=downheight-y4;
			g.drawRect(x, midline+5+y4, 2, y2);
			g.fillRect(x, midline+5+y4, 2, y2);
			
			g.setColor(0xffff00);
			if (maxvolume==minvolume)
			{
			    y1v=downheight;
			    y2v = downheight;
			}	
			else
			{
				y1v = (downheight
			         - (downheight - (downheight * y1v  - downheight * minvolume) / (maxvolume - minvolume)));
				y2v = (downheight
			         - (downheight - (downheight * y2v  - downheight * minvolume) / (maxvolume - minvolume)));         	
			}	
			g.drawLine(x, buttomline-y1v, left+3*ii, buttomline-y2v);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString("MV5", right-40, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
			g.setColor(0xff00ff);
			
			if (maxvolume==minvolume)
			{
			    y1p5=downheight;
			    y2p5 = downheight;

			}
			else
			{
			    y1p5 = (downheight
			         - (downheight - (downheight * y1p5  - downheight * minvolume) / (maxvolume - minvolume)));
			    y2p5 = (downheight
			         - (downheight - (downheight * y2p5  - downheight * minvolume) / (maxvolume - minvolume)));         	
			}
			
			g.drawLine(x, buttomline-y1p5, left+3*ii, buttomline-y2p5);
			g.drawString("MV10", right-20, buttomline-downheight, Graphics.BASELINE | Graphics.LEFT);
			
    }
    
    /**
     * Taps outside both panes do nothing. A tap in the lower pane, from midline down, cycles
     * flagDraw forward like UP. Any other tap moves the cursor to the bar under x and repeats the
     * four clipped repaints used for the arrow keys; a tap on the bar already under the cursor
     * changes nothing. Unlike keyPressed, this does not check bPainting.
     */
    protected void pointerPressed(int x, int y) {
	   	m_iCount = 0;
			System.gc();
	   	if(!isInRect(x,y))
			return;
	   	if(isInDownRect(x,y))
	   	{
	   		//点击副图切换指标
		   movearrow=false;
		   bPainting = true;
		   if(flagDraw==5)
			   flagDraw=0;
		   else
			   flagDraw+=1;
		      repaint(); 		
	   		return;
	   	}
	   		
	   preIndex=index;
      index=getIndex(x);
      if(preIndex==index)
      	return;
      	
      movearrow = true;
	  bPainting = true;
	  iPaintFlag = PAINT_PREINDEX;
      repaint(getOffset(preIndex) , topline, 6, buttomline - topline);
	  serviceRepaints();
      m_iCount = 0;
      iPaintFlag=	PAINT_INDEX;
      repaint(getOffset(index) , topline, 6, buttomline - topline); 
	  serviceRepaints();
      m_iCount = 0;
      repaint(left , 10, right - left, 10);
	  serviceRepaints();
      m_iCount = 0;
      repaint(left , midline-5, 70, 10);
	  serviceRepaints();
	  movearrow = false;

    }

    /**
     * Checks only the bounds; a release causes no action.
     */
    protected void pointerReleased(int x, int y) {
	   if(!isInRect(x,y))
			return;
    }

    /**
     * Fills kdata with 30 generated bars with fixed open, close and p5 and slowly rising high,
     * low, date and volume. It does not compute the indicator arrays or maxmin, which paint reads.
     */
    protected void createData()
    {
        kdata=new Vector();
        for (int i=0;i<30;i++){
            KlineData k=new KlineData();
            k.close=901;
            k.date=20030101+i;
            k.high=935+i;
            k.low=811+i;
            k.open=900;
            k.p5=26;
            k.volume=24523+i*10;
            kdata.addElement(k);
        }
    }

     /**
      * Bounds are inclusive on all four sides and cover both panes, from topline to buttomline.
      */
     protected boolean isInRect(int x,int y)
     {
	   if(x>=left && x<=right && y>=topline && y<=buttomline)
	      return true;
	   else
	      return false;
     }

     /**
      * The lower-pane test starts at midline, so the 5-pixel gap above the lower frame counts as
      * lower pane.
      */
     protected boolean isInDownRect(int x,int y)
     {
  	  if(x>=left && x<=right && y>=midline && y<=buttomline)
  	     return true;
  	  else
  	     return false;   	     
     }
     
    /**
     * Inverse of getOffset: (x-left)/3, clamped to the last bar. Example with left 4: x 40 gives
     * bar 12, and any x past the last column gives size-1. Needs kdata to be loaded.
     */
    protected int getIndex(int x)
    {
      int y=kdata.size();
      if((x-left)/3>=y)
         return y-1;
       else	
         return (x-left)/3;
    }

    /**
     * Left edge of bar i's column: bar 12 with left 4 is at 40, where paint draws the cursor line
     * and where the 6-pixel repaint strip starts.
     */
    protected int getOffset(int i)
    {   	
        return 3*i+left;
    }
    
  	public void InputSymbol()
	{
		// Opens a new symbol input screen with this canvas as the screen to return to.
		InputSymbol input=new InputSymbol();
		input.setPreScreen(this);
		ObraNo.getMIDlet().display.setCurrent(input);
	}

  /**
   * Handles listener events. "error" causes nothing beyond the printout, and "kline" installs a
   * new data set, with res as the Vector of KlineData and res1 as the stock name. The calculations
   * run in a fixed order: indicators, then the volume and close averages, then maxminPrice, which
   * reads the indicator Vectors. Any other event name is ignored.
   */
  public void propertyChange(Object res, Object res1, String eventname) {
	  
	  System.out.println("propertyChange,KLINE");
	  
	  m_iCount=0;
	  System.gc();
	  if(eventname.equals("error")) {
	  }
	  else if(eventname.equals("kline")) {
		  
		  System.out.println("KEY_KLINE");
		  kdata = (Vector) res;
		  this.name=(String) res1;
		  // The cursor starts on the newest bar, at the right end of the chart.
		  index=kdata.size()-1;
		  offset = left + 3 * (index + 1) - 2;
		  System.out.println("KEY_KLINE1");
		  this.pointKDJ = calKDJ();//kdj
		  this.pointRSI = calRSI();//rsi
		  this.pointMACD = calMACD();//macd
		  
		  this.pointEXPMA = calEXPMA();//expma
		  
		  this.pointWMS = calWMS();//wms
		  this.MV5=calMV(5);
		  this.MV10=calMV(10);
		  this.MA10 = calMA(10);
			this.maxmin = maxminPrice();				
			
	       // The repaint is queued before this canvas is made the current screen, so the chart is
	       // drawn with the data just stored.
	       this.repaint();
	       Display.getDisplay(ObraNo.getMIDlet()).setCurrent(this);
	  }		
		

}  
  
	/**设置当前股票代码*/
	public void setCurSymbol(String symbol)
	{
		// Stores the code only; nothing loads until reqdata runs.
		this.curSymbol=symbol;
	}  
  
}
