/*
 * Draws a fixed information screen with a bold heading, the logo image and four lines of contact
 * text stacked from the top, and offers a Back command that returns to the main screen through the
 * MIDlet. The canvas is its own command listener, so the constructor's setCommandListener(this)
 * call is what routes the Back press to commandAction.
 */
package obrano.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AboutCanvas extends Canvas implements CommandListener
{
    public AboutCanvas(String title)
    {
        Command c = new Command("\u8fd4\u56de", Command.BACK, 1);
        this.addCommand(c);
        this.setCommandListener(this);
        
        this.setTitle(title);
    }
    
    protected void paint(Graphics g)
    {
        try
        {
            int y = 0;
            g.setColor(UIConstant.white);
            g.fillRect(0, 0, UIConstant.screenWidth, UIConstant.screenHeight);
            g.setColor(UIConstant.black);
            g.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("\u4e30\u5e06\u7406\u8d22 \u7248\u672cV1.03", 20, y+=6,Graphics.TOP|Graphics.LEFT);
            // The image is reloaded on every paint. If loading throws, the catch skips everything
            // after it, leaving only the heading on the white background.
            Image img = Image.createImage("/logo3.png");
            g.drawImage(img, 30, y+=15, Graphics.TOP|Graphics.LEFT);
            g.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.drawString("\u516c\u53f8\u4e3b\u9875:www.tradeco.example", 30, y+=(10+img.getHeight()), Graphics.TOP
                |Graphics.LEFT);
                g.drawString("\u4f20\u771f\uff1a86\uff0d010\uff0d55500100", 30, y+=20, Graphics.TOP
                |Graphics.LEFT);
                g.drawString("\u7528\u6237\u652f\u6301\u7535\u8bdd\uff1a86\uff0d010\uff0d55500101\uff0d100",
                30, y+=20, Graphics.TOP|Graphics.LEFT);
                g.drawString("\u7528\u6237\u652f\u6301\u90ae\u7bb1\uff1asupport@tradeco.example", 30, y+=20, Graphics.TOP|
                    Graphics.LEFT);            
                    y += 20;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public void commandAction(Command c, Displayable s)
    {
        // Only the command type is compared, so any BACK-type command on this canvas leads to
        // mainProcess.
        if(Command.BACK == c.getCommandType())
        {
            ObraNo.getMIDlet().mainProcess();
        }
    }
}
