/*
 * Singleton read-only text box that shows one news article. getInstance reuses the single instance
 * and resets its return screen, title, initial text and NewsTitle; reqdata then asks DataStore for
 * that title's content through a progress listener, and propertyChange puts the returned string
 * into the box. Back returns to the screen given in the last getInstance call.
 */
package obrano.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import obrano.data.DataStore;
import obrano.data.NewsTitle;
import obrano.util.Listener;

/**
 * Singleton read-only text screen for one news article, its size raised to fit a longer one.
 */
public class NewsContentForm extends TextBox implements CommandListener, Listener {
    private static NewsContentForm self = null;
    private Displayable parent = null;
    private NewsTitle tt = null;

    public static NewsContentForm getInstance(Displayable parent,
                                              NewsTitle title,
                                              String content) {
        if (null == self) {
            // The first call fixes the size limit at 1024 characters, so the initial content
            // passed must fit it; later calls only change the title and text.
            self = new NewsContentForm(title.title, content);
        }

        self.parent = parent;
        self.setTitle(title.title);
        self.setString(content);
        self.tt = title;
        return self;
    }

    private NewsContentForm(String title, String text) {
        super(title, text, 1024, TextField.UNEDITABLE);
        this.addCommand(new Command("返回", Command.BACK, 1));
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (Command.BACK == c.getCommandType()) {
            ObraNo.getMIDlet().display.setCurrent(parent);
        }
    }

    public void reqdata() {
        // Nothing is requested until getInstance has set a title.
        if (null == tt) {
            return;
        }
        try {
            Listener l = DataProgress.showProgress(this, "新闻浏览", "正在取数据...");
            // The progress listener is registered before the request so it is in place for the
            // reply.
            DataStore.getInstance().registerListener(l);

            DataStore.getInstance().reqNewsContent(tt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void propertyChange(Object oldValue, Object newValue, String key) {
        if (null == oldValue) {
            return;
        }
        // TextBox.setString throws IllegalArgumentException for text longer than the maximum, so
        // the maximum is raised first.
        this.setMaxSize(Math.max(getMaxSize(), ((String) oldValue).length()));
        this.setString( (String) oldValue);
    }

    public void setCurSymbol(String curSymbol) {
    }
}
