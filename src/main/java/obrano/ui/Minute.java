/*
 * Draws a one-day minute chart for a stock, with the price line in the upper two thirds of the
 * canvas, volume bars below it and a movable cursor column. reqdata asks DataStore for the samples
 * of curSymbol, and the "minline" property change delivers them, after which maxmin and Calculate
 * turn every sample into screen coordinates and the canvas is shown. Key and pointer handlers move
 * index and repaint only the old column, the new column and the readout strip, using movearrow,
 * iPaintFlag and preIndex to tell paint which narrow slice it is drawing. m_iCount lets paint run
 * once after each reset by an input handler or by data arrival.
 */
package obrano.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import obrano.data.DataStore;
import obrano.data.MinlineData;
import obrano.util.Listener;
import obrano.util.Tool;

public class Minute extends Canvas implements CommandListener, Listener {
    /**
     * The Singleton Instance
     */
    private static Minute m_minute = null;

    public String symbol = null;
    public String name = null;
    /**
     * Symbol used for requests and passed on to the K-line and quote screens; when null or empty,
     * reqdata opens the symbol input instead of requesting.
     */
    public String curSymbol = null;
    /**
     * Previous close taken from the first sample; Calculate centres the price scale on it and uses
     * it as the price of a zero first sample.
     */
    public int lastclose = 0;

    /**
     * Paint gate: paint draws only while this is below 1 and then increments it, so each reset to
     * 0 allows one more pass, and -1 allows two.
     */
    private int m_iCount = 0;

    static String COMMAND_BACK = "返回";
    static String COMMAND_REFRESH = "刷新";
    static String COMMAND_DETAIL = "明细";
    static String COMMAND_CANCEL = "取消";
    static String COMMAND_CHANGE = "换股票";
    static String COMMAND_TOQUOTE = "切换到行情";
    static String COMMAND_TOKLINE = "切换到K线";
    /**
     * Set at the start of a cursor move and cleared at the end of paint; keyPressed ignores keys
     * while it is set.
     */
    private boolean bPainting = false;


    /**
     * Filled by maxmin as {highest price, lowest nonzero price, highest volume, lowest volume}.
     */
    private long[] maxmin = null;
    private int offset = 3;
    /**
     * Sample under the cursor, which also is its pixel column relative to left.
     */
    private int index = 0;
    private int beginidx = 0;
    private int endidx = 0;
    private Vector mdata = null;
    private Vector origmdata = null;
    /**
     * True only during the repaints of a cursor move, when paint skips the header labels and draws
     * a few samples around the chosen index.
     */
    private boolean movearrow = false;
    private boolean shrink = true;
    private boolean showtime = false;
    private int h = 0;
    private int w = 0;
    private int midline = 0;
    private int topline = 0;
    private int buttomline = 0;
    private int left = 0;
    private int right = 0;
    private int upheight = 0;
    private int downheight = 0;

    /**
     * Cursor position before the latest move, whose column must be redrawn to erase the old cursor
     * line.
     */
    private int preIndex = 0;
    static int PAINT_INDEX = 1;
    static int PAINT_PREINDEX = 2;
    /**
     * Tells paint, during a cursor move, whether to draw the samples around index or around
     * preIndex.
     */
    private int iPaintFlag;
    /**
     * The Singleton Getter
     *
     * @return 唯一的instance
     */
    public static Minute getInstance() {
        if (m_minute == null) {

            m_minute = new Minute();
        }
        return m_minute;
    }

    public Minute() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the commands and computes the layout once from the canvas size at construction.
     */
    private void jbInit() throws Exception {
        this.setCommandListener(this);
        this.addCommand(new Command(COMMAND_CHANGE, Command.SCREEN, 2));
        this.addCommand(new Command(COMMAND_TOQUOTE, Command.SCREEN, 3));
        this.addCommand(new Command(COMMAND_TOKLINE, Command.SCREEN, 4));
        this.addCommand(new Command(COMMAND_REFRESH, Command.SCREEN, 5));
        this.addCommand(new Command(COMMAND_BACK, Command.BACK, 7));
        w = this.getWidth();
        h = this.getHeight();
        // The price area takes two thirds of the height below the 20-pixel header. For example,
        // height 200 gives midline 130, topline 20 and buttomline 190, so prices use 20..130 and
        // volumes 130..190 (downheight 60).
        midline = (h - 20) * 2 / 3 + 10;
        topline = 20;
        buttomline = h - 10;
        left = 0;
        right = w;
        upheight = midline - 10;
        downheight = buttomline - midline;

    }

    /**
     * reqdata 向服务器发请求包
     */
    public void reqdata() {
        // Without a symbol there is nothing to ask for, so the user is sent to the input screen.
        if (this.curSymbol == null || this.curSymbol.length() == 0) {
            InputSymbol();
            return;
        }

        try {
            // Clearing mdata makes paint draw only the empty grid and makes pointer taps do
            // nothing until the reply arrives.
            mdata = null;

            // The progress screen is registered as a DataStore listener before the request is
            // sent, so it is in place when the reply comes.
            DataProgress progress = DataProgress.showProgress(this, "进度", "正在接受数据...");
            DataStore.getInstance().registerListener(progress);

            DataStore.getInstance().reqMinLine(this.curSymbol);

        } catch (Exception ex) {

        }
    }

    public void commandAction(Command c, Displayable s) {
        // Allows the next paint to draw in full after a command.
        m_iCount = 0;
        System.gc();
        if (c.getCommandType() == Command.BACK) { //on exit
            ObraNo.getMIDlet().mainProcess();
        }
        else if (c.getLabel() == COMMAND_CHANGE) { //change windows
            InputSymbol();
        }
        else if (c.getLabel().equals(COMMAND_REFRESH)) {
            reqdata();
        }
        else if (c.getLabel().equals(COMMAND_TOKLINE)) {
            // The K-line screen is shown first, then given the symbol, and only then asked to
            // request its own data.
            Kline kline = Kline.getInstance();
            ObraNo.getMIDlet().display.setCurrent(kline);
            kline.setCurSymbol(this.curSymbol);
            kline.reqdata();
        }
        else if (c.getLabel().equals(COMMAND_TOQUOTE)) {
            QuoteCanvas list = null;
            try {
                list = QuoteCanvas.getInstance(this, "实时行情",curSymbol);
                ObraNo.getMIDlet().display.setCurrent(list);
                list.reqdata();
            }
            catch (Exception ex) {
            }
        }
   }

    protected void paint(Graphics g) {
          System.out.println("paint1");
        // Skips every pass after the first until a handler resets m_iCount.
        if (m_iCount >= 1) {
            return;
        }
        m_iCount++;

    	  System.out.println("paint2");
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);

        g.setColor(128, 0, 0);
        g.drawRect(left, topline, w, buttomline - topline);
        g.drawLine(left, midline, right, midline);
        g.drawLine(left, midline + 1, right, midline + 1);
        g.drawLine(left, midline - 1, right, midline - 1);
        // A dotted grid of 6 price bands, 3 volume bands and 4 time columns.
        g.setStrokeStyle(Graphics.DOTTED);
        for (int i = 1; i < 6; i++) {
            g.drawLine(left, topline + i * (midline - topline) / 6, right,
                       topline + i * (midline - topline) / 6);
        }
        for (int i = 1; i < 3; i++) {
            g.drawLine(left, midline + i * (buttomline - midline) / 3, right,
                       midline + i * (buttomline - midline) / 3);
        }
        for (int i = 1; i < 4; i++) {
            g.drawLine(left + i * (right - left) / 4, topline,
                       left + i * (right - left) / 4, buttomline);
        }

        g.setStrokeStyle(Graphics.SOLID);
        // Calculate centres the price scale on lastclose, so this doubled middle line marks the
        // previous close.
        g.drawLine(left, topline + (midline - topline) / 2, right,
                   topline + (midline - topline) / 2);
        g.drawLine(left, topline + (midline - topline) / 2 + 1, right,
                   topline + (midline - topline) / 2 + 1);

        if (mdata != null) {
            if (!movearrow) {
                g.setColor(255, 255, 255);
                // Labels the session start, the midday break and the close under the grid.
                g.drawString("09:30", 0, h - 1,
                             Graphics.BASELINE | Graphics.LEFT);
                g.drawString("11:30", left + (right - left) / 2 - 12, h - 1,
                             Graphics.BASELINE | Graphics.LEFT);
                g.drawString("15:00", w - 25, h - 1,
                             Graphics.BASELINE | Graphics.LEFT);
                g.setColor(255, 255, 0);
                if (name != null) {
                    g.drawString(name, 1, 8, Graphics.BASELINE | Graphics.LEFT);
                }
            }

            // Shows the day's highest price and lowest nonzero price from maxmin, not the widened
            // scale ends that Calculate uses.
            int maxprice = (int) maxmin[0];
            int minprice = (int) maxmin[1];

            if (!movearrow) {
                g.setColor(255, 255, 255);
                g.drawString(Tool.formatData(maxprice), left + 40, 8,
                             Graphics.BASELINE | Graphics.LEFT);
                g.drawString(Tool.formatData(minprice), left + 80, 8,
                             Graphics.BASELINE | Graphics.LEFT);
            }

            g.setColor(255, 255, 255);
            // The readout row at y 18 always shows the time, price and volume of the cursor
            // sample.
            MinlineData m = (MinlineData) mdata.elementAt(index);
            g.drawString(formatTime(m.minute), left, 18,
                         Graphics.BASELINE | Graphics.LEFT);
            g.drawString(Tool.formatData(m.currPrice), left + 40, 18,
                         Graphics.BASELINE | Graphics.LEFT);
            g.drawString(String.valueOf(m.volume), left + 80, 18,
                         Graphics.BASELINE | Graphics.LEFT);


            // A full pass draws every sample; a cursor move draws only a window around the chosen
            // index, and the clip of the repaint limits output to one column.
            int loop = mdata.size();
            int beginoffset = 0;
            int curr = 0;
            int end = loop;
            if (movearrow) {
                int chooseidx;
                if (iPaintFlag == PAINT_INDEX) {
                    chooseidx = index;
                }
                else {
                    chooseidx = preIndex;
                }

                // Window runs from two samples before to three after, for example chooseidx 10
                // gives k from 8 to 13. Near the start it becomes samples 0 and 1, and when it
                // passes the end it becomes the last two samples.
                beginoffset = chooseidx - 2;
                end = chooseidx + 4;
                if (beginoffset < 0) {
                    beginoffset = 0;
                    end = 2;
                }
                if (end > loop) {
                    beginoffset = loop - 2;
                    end = loop;
                }
            }

            for (int k = beginoffset; k < end; k++) {
                // Each segment joins sample k to sample k+1 one pixel to the right; the last
                // sample joins to itself.
                int ny = ( (MinlineData) mdata.elementAt(k)).y;
                if (k < loop - 1) {
                    ny = ( (MinlineData) mdata.elementAt(k + 1)).y;
                }
                g.setColor(255, 255, 0);
                g.drawLine(left + k,
                           ( (MinlineData) mdata.elementAt(k)).y,
                           left + 1 + k,
                           ny);

                g.setColor(255, 255, 0);
                // Volume bar from the sample's voly down to just above the bottom frame line.
                g.drawLine(left + k, ( (MinlineData) mdata.elementAt(k)).voly,
                           left + k, buttomline - 1);

                curr++;
            }

        }

        g.setColor(255, 255, 255);
        // The cursor line is drawn only during cursor moves, at the current index, so the pass for
        // preIndex redraws the old column without it.
        if (mdata != null && movearrow) {
            g.drawLine(getOffset(index), topline,
                       getOffset(index), buttomline);
        }
        System.gc();
        // Lets keyPressed accept keys again once a pass has finished.
        bPainting = false;
    }

    public void propertyChange(Object oldValue, Object newValue,
                               String propertyName) {
        System.out.println("enter minline pchange ,key="+propertyName);
        m_iCount = 0;
        System.gc();
        // For "minline", oldValue carries the sample vector and newValue the stock name; the
        // vector must hold at least one sample, since its first element supplies lastclose.
        if (propertyName.equals("minline")) {
            beginidx = 0;
            mdata = ( (Vector) oldValue);
            lastclose = ((MinlineData)mdata.elementAt(0)).lastclose;
            name = (String) newValue;
            // Order matters: lastclose and maxmin must be set before Calculate, which reads both.
            maxmin = maxmin(mdata);
            Calculate();
            endidx = mdata.size();
            // Places the cursor on the latest minute.
            index = endidx - 1;
            offset = left + endidx;

            this.repaint();
            // Forces the chart to be painted before the canvas is made current.
            this.serviceRepaints();
            Display.getDisplay(ObraNo.getMIDlet()).setCurrent(this);
            System.out.println("entering minline.repaint");
        }
        else if (propertyName.equals("error")) {

        }
        else if (propertyName.equals("phone")) {
        }
        else if (propertyName.equals("pass")) {
        }
    }

    private long[] maxmin(Vector vec) {
        // Sentinels: an empty vector returns max -1 and min 999999999 for both price and volume.
        // A zero price (no trade yet) is left out of the low: Calculate fills it in from its
        // neighbour.
        int max = -1;
        int min = 999999999;
        long maxvoly = -1;
        long minvoly = 999999999;

        int size = vec.size();
        for (int i = 0; i < size; i++) {
            MinlineData od = ( (MinlineData) vec.elementAt(i));

            if (max < od.currPrice) {
                max = od.currPrice;
            }
            if (od.currPrice != 0 && min > od.currPrice) {
                min = od.currPrice;
            }

            if (maxvoly < od.volume) {
                maxvoly = od.volume;
            }

            if (minvoly > od.volume) {
                minvoly = od.volume;
            }
        }

        long[] ret = new long[4];
        ret[0] = max;
        ret[1] = min;
        ret[2] = maxvoly;
        ret[3] = minvoly;

        return ret;
    }

    /**
     * Calculate 计算出来各个点的坐标
     */
    private void Calculate() {
        // Makes the price scale symmetric around lastclose. For example, lastclose 1000, high 1100
        // and low 950 give ichad 100 and idecup 50, so the scale runs 900..1100; with topline 20
        // and midline 130 a price of 1000 maps to y = 130 - 100 * 110 / 200 = 75, the middle line.
        int preClose = lastclose;
        int resh = (midline - topline) / 2;
        int maxush = (int) maxmin[0];
        int maxdsh = (int) maxmin[1];
        int maxush1 = (int) maxmin[2];
        int maxdsh1 = (int) maxmin[3];
        int ichad = Math.abs(maxush-lastclose);
        int idecup = Math.abs(maxdsh-lastclose);
        if (ichad > idecup) {
            maxdsh = Math.abs(lastclose-ichad); //对称一下，好看
        }else{
            maxush = Math.abs(lastclose+idecup);
        }
        int psize = mdata.size();
        // An empty vector leaves all samples untouched.
        if (psize == 0) { //prevent divid by zero
            return;
        }
        for (int i = 0; i < psize; i++) {
            MinlineData od = ( (MinlineData) mdata.elementAt(i));
            // One pixel per minute, the same mapping getIndex and getOffset use, so 240 minutes
            // need a canvas at least 240 pixels wide.
            od.x = left + i;
            //y
            if (maxush == maxdsh) {
                // With a flat scale every sample sits on the middle line.
                od.y = topline + resh;
            }
            else {
                // A zero price is replaced by the previous sample's price, or by lastclose for the
                // first sample, and written back into the sample, so the readout shows the filled
                // value as well.
                if (od.currPrice==0) {
                    if (i==0) {
                        od.currPrice=preClose;
                    }
                    else {
                        od.currPrice = ((MinlineData)mdata.elementAt(i-1)).currPrice;
                    }
                }
                od.y = midline - (od.currPrice - maxdsh) * (midline - topline) /
                    (maxush - maxdsh);
            }
            if (maxush1 == maxdsh1) {
                od.voly = buttomline - 1;
            }
            else {
              // The lowest volume maps to buttomline - 1 and the highest to downheight pixels
              // above it. For example, downheight 60, volumes 0..600 and volume 300 give 189 - 30
              // = 159 when buttomline is 190.
              od.voly = (int) ( (buttomline - 1) -
                                (od.volume - maxdsh1) * (downheight) /
                                (maxush1 - maxdsh1));
            }
            mdata.setElementAt(od, i);
          }
    }

    private String formatTime(int historyminute) {
    	
    	int temph = 0;
        int min = 0;
        min = historyminute;
        // Minutes below 120 are counted from 09:30. For example, 45 becomes 75, giving hour 9 + 1
        // and "10:15". The afternoon's 120 to 239 are counted from 13:00: 150 gives "13:30".
        if (min < 120) {
            min = 30 + min;
        }
        temph = min / 60;
        int h = 9;
       
        if (historyminute < 120) {
            h = 9 + temph;
        }
        else {
            h = temph + 11;
        }

        // Keeps the minutes within the hour before zero padding both parts to two digits.
        min = min % 60;
        String hour = "";
        String minute = "";
        if (h >= 10) {
            hour = String.valueOf(h);
        }
        else {
            hour = "0" + String.valueOf(h);
        }

        if (min >= 10) {
            minute = String.valueOf(min);
        }
        else {
            minute = "0" + String.valueOf(min);
        }

        return hour + ":" + minute;
    }

    /**
     * Builds a detail text for the cursor sample, then sets m_iCount to -1 so the next two paint
     * passes draw.
     */
    private void showDetail() {
        String msg = "没有数据！";

        if (mdata != null) {
            try {
                MinlineData m = ( (MinlineData) mdata.elementAt(index));
                msg = "时刻：" + formatTime(m.minute) + "\n" + "价格：" +
                    Tool.formatData(m.currPrice) + "\n成交量：" +
                    m.volume;
            }
            catch (Exception ex) {}
        }

        this.m_iCount = -1;
        System.gc();
    }

    /**
     * Moves the cursor to the tapped minute and repaints the affected columns.
     *
     * @param x int
     * @param y int
     */
    protected void pointerPressed(int x, int y) {
        m_iCount = 0;
        System.gc();
        // A tap before the samples have arrived does nothing.
        if (mdata == null || !isInRect(x, y)) {
            return;
        }

        // Three repaints in order: the old column without the cursor, the new column with it, then
        // the readout strip. m_iCount is reset before each and serviceRepaints runs after each,
        // because iPaintFlag changes between them and pending repaints could otherwise merge into
        // one pass.
        preIndex = index;
        index = getIndex(x);
        if (preIndex == index) {
            return;
        }
        movearrow = true;
        bPainting = true;
        iPaintFlag = PAINT_PREINDEX;
        this.repaint(getOffset(preIndex), topline, 1, buttomline - topline);
        this.serviceRepaints();

        m_iCount = 0;
        iPaintFlag = PAINT_INDEX;
        this.repaint(getOffset(index), topline, 1, buttomline - topline);
        this.serviceRepaints();

        m_iCount = 0;
        // The strip from y 10 to 19 holds the readout row drawn at baseline 18.
        this.repaint(left, 10, right - left, 10);
        this.serviceRepaints();

        movearrow = false;
    }

    protected void pointerReleased(int x, int y) {
        if (!isInRect(x, y)) {
            return;
        }
    }

    /**
     * Fills mdata with 240 generated samples, one per trading minute, with rising prices and
     * volumes; no coordinates are computed.
     */
    protected void createData() {
        mdata = new Vector();
        for (int i = 0; i < 240; i++) {
            MinlineData m = new MinlineData();
            m.minute = i;
            m.currPrice = 123 + i * 10;
            m.volume = 456 + i;
            mdata.addElement(m);
        }
    }

    /**
     * Bounds are inclusive and cover the whole chart frame, price and volume areas alike.
     */
    protected boolean isInRect(int x, int y) {
        if (x < left || x > right || y < topline || y > buttomline) {
            return false;
        }
        return true;
    }

    /**
     * Turns a pixel column into a sample index, clamped to the last sample; for example, left 0,
     * 240 samples and x 300 give 239. Callers check isInRect first, so x is never below left.
     */
    protected int getIndex(int x) {
        int size = mdata.size();
        if (x - left >= size) {
            return size - 1;
        }
        else {
            return x - left;
        }
    }

    protected int getOffset(int index) {
        return index + left;
    }

    /**
     * Each call opens a new input screen that returns to this canvas.
     */
    public void InputSymbol() {
        InputSymbol i = new InputSymbol();
        i.setPreScreen(this);
        ObraNo.getMIDlet().display.setCurrent(i);
    }

    public void setCurSymbol(String cursymbol) {
        this.curSymbol = cursymbol;
    }


    protected void keyPressed(int keyCode) {
        m_iCount = 0;
        // Ignores keys while a cursor move's repaints have not finished.
        if (bPainting) {
            return;
        }
        if (keyCode == getKeyCode(LEFT)) {
            // The cursor stops at the first sample.
            if (index > 0) {
                preIndex = index;
                index--;
                movearrow = true;
                bPainting = true;
                iPaintFlag = PAINT_PREINDEX;
                this.repaint(getOffset(preIndex), topline, 1,
                             buttomline - topline);
                this.serviceRepaints();

                m_iCount = 0;
                iPaintFlag = PAINT_INDEX;
                this.repaint(getOffset(index), topline, 1, buttomline - topline);
                this.serviceRepaints();

                m_iCount = 0;
                this.repaint(left, 10, right - left, 10);
                this.serviceRepaints();
                movearrow = false;
            }
            else {
                System.out.println("left!");
            }
        }
        if (keyCode == getKeyCode(RIGHT)) {
            // The cursor stops at the last sample, and does not move before any data has arrived.
            if (mdata != null && index < mdata.size() - 1) {
                preIndex = index;
                index++;
                movearrow = true;
                bPainting = true;
                iPaintFlag = PAINT_PREINDEX;
                this.repaint(getOffset(preIndex), topline, 1,
                             buttomline - topline);
                this.serviceRepaints();

                m_iCount = 0;
                iPaintFlag = PAINT_INDEX;
                this.repaint(getOffset(index), topline, 1, buttomline - topline);
                this.serviceRepaints();

                m_iCount = 0;
                this.repaint(left, 10, right - left, 10);
                this.serviceRepaints();
                movearrow = false;
            }
            else {
                System.out.println("right!");
            }
        }
    }
}
