/*
 * Shows the main menu as a 3x3 grid of icons and labels between a title band and a bottom logo,
 * with the focused cell outlined. Keys, touches and the OK command all move or read focusItem (0
 * to 8, row-major), and processItemChoice maps it to the MIDlet method that opens that screen.
 * paint recomputes gridWidth and gridHeight on each call and the pointer handlers reuse them, so
 * touches resolve against the last painted layout. Before the first paint both are 0, so the range
 * checks fail and a touch maps to no cell.
 */
package obrano.ui;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GridCanvas extends Canvas implements CommandListener
{
    /**
     * images and texts are indexed by the same cell number as the HOLDING..ABOUT constants, so all
     * three must keep the same order and have nine entries.
     */
    private String[] images = {"/holding.png", 
        "/zhishu.png", "/hangq.png","/jishu.png", "/news.png", 
        "/sort.png", 
        "/option.png", 
        "/jiaoyi.png", "/about.png"};
    
    private String[] texts = {"\u7406\u8d22", "\u5927\u76d8", "\u884c\u60c5", "K\u7ebf", "\u65b0\u95fb", "\u6392\u540d", "\u8bbe\u7f6e", "\u4ea4\u6613",
        "\u5173\u4e8e"};
    
    /**
     * These are cell indices in row-major order: row is item/3 and column is item%3.
     */
    public final int HOLDING = 0;
    public final int INDEX = 1;
    public final int QUOTE = 2;
    public final int KLINE = 3;
    public final int NEWS = 4;
    public final int SORT = 5;
    public final int SETTING = 6;
    public final int TRADE = 7;
    public final int ABOUT = 8;
    
    private String logoImage = "/logo3.png";
    private int width = UIConstant.screenWidth;
    private int height = UIConstant.screenHeight;
    private int gridWidth = 0;
    private int gridHeight = 0;
    private Command exitCommand = new Command("\u9000\u51fa", Command.EXIT, 1);
    private Command okCommand = new Command("\u9009\u62e9", Command.OK, 2);
    private ObraNo midlet = null;
    private String title = "\u4e30\u5e06\u7406\u8d22";
    private int titleHeight = UIConstant.titleHeight;
    /**
     * This is the top-left corner of the grid, using the same 5-pixel margin below the title that
     * paint and the pointer handlers use.
     */
    private int focusX = 5;
    private int focusY = titleHeight + 5;
    private int focusItem = 0;
    
    public GridCanvas(ObraNo midlet)
    {
        this.addCommand(exitCommand);
        this.addCommand(okCommand);
        this.setCommandListener(this);
        this.midlet = midlet;
    }
    
    public void commandAction(Command c, Displayable s)
    {
        int type = c.getCommandType();
        String label = c.getLabel();

        // Both the type and the label must match, so another command of the same type with a
        // different label is ignored.
        if(type == Command.EXIT && label.equals("\u9000\u51fa"))
        {
            midlet.destroyApp(true);
        }
        if(type == Command.OK && label.equals("\u9009\u62e9"))
        {
            processItemChoice(focusItem);
        }
    }

    protected void keyPressed(int keyCode)
    {
        int op = this.getGameAction(keyCode);
        boolean shouldrepaint = false;

        switch(op)
        {
        // UP moves back a row only from items 3 to 8, and DOWN only from items 0 to 5. LEFT and
        // RIGHT step through the linear order, so RIGHT from item 2 moves to item 3 at the start
        // of the next row.
        case UP:
            if(focusItem > 2)
            {
            shouldrepaint = true;
            focusItem -= 3;
            }
            break;
        case DOWN:
            if(focusItem < 6)
            {
            shouldrepaint = true;
            focusItem += 3;
            }
            break;
        case LEFT:
            if(focusItem > 0)
            {
            shouldrepaint = true;
            focusItem--;
            }
            break;
        case RIGHT:
            if(focusItem < 8)
            {
            shouldrepaint = true;
            focusItem++;
            }
            break;
        case FIRE:
            processItemChoice(focusItem);
            break;
        default:
            break;
        }

        if(shouldrepaint)
        {
            this.repaint();
        }
    }

    /**
     * A press only moves the focus, while a release also opens the cell. Example: with gridWidth
     * 78, gridHeight 85 and titleHeight 20, a touch at (100, 120) gives offsetX 95 and column 1,
     * offsetY 95 and row 1, so item 4.
     */
    protected void pointerPressed(int x, int y)
    {
        int i = -1;
        int j = -1;
        int offsetX = x - 5;
        int offsetY = y-titleHeight-5;
        
        // map the touch point to a cell of the 3x3 grid; a touch outside the grid, in the title
        // band or right of the third column, maps to no cell
        if(offsetY >= 0 && offsetY < 3*gridHeight)
        {
        	i = offsetY/gridHeight;
        }
        if(offsetX >= 0 && offsetX < 3*gridWidth)
        {
        	j = offsetX/gridWidth;
        }
        if(j >= 0 && i >= 0)
        {
            focusItem = i*3+j;
            this.repaint();
        }
    }
    
    /**
     * The mapping is recomputed from the release point, so a press on one cell and a release on
     * another opens the cell under the release.
     */
    protected void pointerReleased(int x, int y)
    {
        int i = -1;
        int j = -1;
        int offsetX = x - 5;
        int offsetY = y-titleHeight-5;
        
        if(offsetY >= 0 && offsetY < 3*gridHeight)
        {
        	i = offsetY/gridHeight;
        }
        if(offsetX >= 0 && offsetX < 3*gridWidth)
        {
        	j = offsetX/gridWidth;
        }
        if(j >= 0 && i >= 0)
        {
            focusItem = i*3+j;
            this.repaint();
            processItemChoice(focusItem);
        }
    }
    
    /**
     * Quote and K-line are opened with a null argument. Every caller shown passes a value from 0
     * to 8, so the default branch is reached only for other values.
     */
    protected void processItemChoice(int item)
    {
        switch(item)
        {
        case HOLDING:
            System.out.println("Holding Process");
            midlet.holdingProcess();
            break;
        case INDEX:
            System.out.println("Index Process");
            midlet.indexProcess();
            break;
        case QUOTE:
            System.out.println("Quote Process");
            midlet.quoteProcess(null);
            break;
        case KLINE:
            System.out.println("KLine Process");
            midlet.klineProcess(null);
            break;
        case NEWS:
            System.out.println("News Process");
            midlet.newsProcess();
            break;
        case SORT:
            System.out.println("Sort Process");
            midlet.sortProcess();
            break;
        case SETTING:
            System.out.println("Setting Process");
            midlet.settingProcess();
            break;
        case TRADE:
            System.out.println("Trade Process");
            midlet.tradeProcess();
            break;
        case ABOUT:
            System.out.println("About Process");
            midlet.aboutProcess();
            break;
        default:
            System.out.println("Error Command");
        }
    }
    
    protected void paint(Graphics g)
    {
        g.setColor(UIConstant.white);
        g.fillRect(0, 0, width, height);

        g.setColor(UIConstant.gray);
        g.fillRect(0, 0, width, 20); 
        Font font = Font.getFont(Font.FACE_SYSTEM, 
            Font.STYLE_BOLD, Font.SIZE_MEDIUM); 
        g.setColor(UIConstant.titleColor);
        g.setFont(font);
        // The title is centred horizontally by its string width and vertically within titleHeight.
        g.drawString(title, (width-font.stringWidth(title))/2, (titleHeight-font.getHeight())/2 , 
            Graphics.TOP|Graphics.LEFT);

        Image img = null;
        
        try
        {
            // The logo is reloaded on every paint. If loading fails, img stays null, no logo is
            // drawn and the grid takes the whole height below the title.
            img = Image.createImage(logoImage);
        }
        catch(IOException e)
        {
            System.out.println("Exception:"+e.getMessage());
            e.printStackTrace();
        }
        if(img != null)
        {
            g.drawImage(img, (width-img.getWidth())/2,
                height-img.getHeight(), Graphics.TOP|Graphics.LEFT);
        }

        // The geometry is recomputed on every paint. Example: width 240 gives gridWidth 78. Height
        // 320, titleHeight 20 and a 40-pixel logo give gridHeight (320-20-40-5)/3 = 85. Without the
        // logo the grid takes its space too.
        gridWidth = (width-5)/3;
        gridHeight = (height-titleHeight-(img == null ? 0 : img.getHeight())-5)/3;
        // x and y start at the centre of the first cell. Each icon is centred there, and its label
        // is centred by string width just below the icon's lower edge.
        int x = 5+gridWidth/2;
        int y = titleHeight+5+gridHeight/2;

        for(int i = 1; i < 4; i++)
        {
            for(int j = 1; j < 4; j++)
            {
                try
                {
                    // A missing icon skips both the icon and its label for that cell, but x still
                    // advances, so the other cells keep their places.
                    Image im = Image.createImage(images[(i-1)*3+j-1]);
                    g.drawImage(im, x, y, Graphics.HCENTER|Graphics.VCENTER);
                    g.drawString(texts[(i-1)*3+j-1], 
                        x-font.stringWidth(texts[(i-1)*3+j-1])/2,
                        y+im.getHeight()/2, 
                        Graphics.TOP|Graphics.LEFT);
                }
		catch(IOException e)
                {
                    System.out.println("Exception:"+e.getMessage());
                    e.printStackTrace();                    
                }
                x += gridWidth;
            }
            y += gridHeight;
            // x goes back to the first column's centre before the next row is drawn.
            x = 5+gridWidth/2;
        }
        
        g.setColor(UIConstant.black);
        // The outline is a full cell rectangle placed column times gridWidth and row times
        // gridHeight from the grid origin.
        int row = focusItem/3;
        g.drawRect(focusX+(focusItem%3)*gridWidth, 
            focusY+row*gridHeight, gridWidth, gridHeight);
    }
}
