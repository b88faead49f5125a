/*
 * Singleton list screen that walks the news in three levels, from channels to the categories of a
 * channel to the titles of a category, and then opens an article. currentWin holds the level, with
 * -1 before any data, 0 for channels, 1 for categories and 2 for titles. reqdata asks DataStore
 * for the next level and advances currentWin at once, and propertyChange later fills the list
 * through setData, which also keeps the received vector for that level. itemSelected reuses a kept
 * lower level when its first item belongs to the chosen parent, and Back steps up through the kept
 * vectors or returns to the parent screen.
 */
package obrano.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import obrano.data.DataStore;
import obrano.data.NewsCategory;
import obrano.data.NewsChannel;
import obrano.data.NewsTitle;
import obrano.util.Listener;

public class NewsCanvas extends ListCanvas implements CommandListener, Listener {
    private Displayable parent = null;
    private Vector channel = null;
    private Vector category = null;
    private Vector title = null;
    /**
     * Level now shown, which also decides what setData, reqdata and Back do.
     */
    private int currentWin = -1;

    private NewsContentForm newsText = null;
    private static NewsCanvas self = null;

    public static NewsCanvas getInstance(Displayable parent, String title) {
        if (null == self) {
            self = new NewsCanvas(parent, title);
        }
        else {
            self.parent = parent;
        }
        self.setTitle(title);
        // Resetting to -1 makes the next reqdata start again from the channel list.
        self.currentWin = -1;
        return self;
    }

    private NewsCanvas(Displayable parent, String title) {
        super(title);

        this.addCommand(new Command("返回", Command.BACK, 1));
        this.addCommand(new Command("选择", Command.OK, 1));
        this.setCommandListener(this);
        this.parent = parent;
    }

    public void setData(Vector ve) throws Exception {
        if (null == ve) {
            return;
        }
        ListModel model = this.getDataModel();
        if (null == model) {
            model = new ListModel();
        }
        // Old rows are removed before the one column for the new level is added.
        model.getData().removeAllElements();
        int total = ve.size();
        Vector data = new Vector();
        // The level decides which field is listed and which field keeps the vector for Back and
        // reuse; at level -1 no column is added.
        switch (currentWin) {
        case 0:
            for (int i = 0; i < total; i++) {
                data.addElement( ( (NewsChannel) ve.elementAt(i)).name);
            }
            model.addColumn("新闻频道", ListModel.columnString, false, data);
            channel = ve;
            break;
        case 1:
            for (int i = 0; i < total; i++) {
                data.addElement( ( (NewsCategory) ve.elementAt(i)).name);
            }
            model.addColumn("新闻类别", ListModel.columnString, false, data);
            category = ve;
            break;
        case 2:
            for (int i = 0; i < total; i++) {
                data.addElement( ( (NewsTitle) ve.elementAt(i)).title);
            }
            model.addColumn("新闻标题", ListModel.columnString, false, data);
            title = ve;
            break;
        }
        this.setDataModel(model);

        model.fireDataChanged();
    }

    public void setCurSymbol(String curSymbol) {
    }

    public void itemSelected(int index) {
        boolean send = true;
        switch (currentWin) {
        case 0:
            if (category != null && channel != null && category.size() > 0) {
                NewsChannel tt = (NewsChannel) channel.elementAt(index);
                // The kept categories are reused only when the first one belongs to the chosen
                // channel; otherwise they are requested again.
                if ( ( (NewsCategory) category.elementAt(0)).channelId == tt.id) {
                    send = false;
                    try {
                        // currentWin is raised before setData, because setData picks the column
                        // and the kept field by level.
                        currentWin++;
                        setData(category);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case 1:
            if (title != null && category != null && title.size() > 0) {
                NewsCategory cat = (NewsCategory) category.elementAt(index);
                if ( ( (NewsTitle) title.elementAt(0)).categoryId == cat.id) {
                    send = false;
                    try {
                        currentWin++;
                        setData(title);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (send) {
            reqdata();
        }
    }

    public void commandAction(Command c, Displayable d) {
        int type = c.getCommandType();
        if (Command.BACK == type) {
            // At the channel level, or before any data, Back leaves this screen.
            if (currentWin <= 0) {
                ObraNo.getMIDlet().display.setCurrent(parent);
            }
            else {
                currentWin--;
                try {
                    switch (currentWin) {
                    case 0:
                        setData(channel);
                        break;
                    case 1:
                        setData(category);
                        break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (Command.OK == type) {
            int selected = getCurrentIndex();
            // Only a row inside the list is acted on.
            if (selected >= 0 && selected < getDataModel().getRowCount()) {
                itemSelected(selected);
            }
        }
    }

    public void reqdata() {
        try {
            Listener l = DataProgress.showProgress(this, "新闻浏览", "正在取数据...");
            DataStore.getInstance().registerListener(l);

            switch (currentWin) {
            // currentWin is raised when the request is sent, so the reply arrives with the level
            // already set to the one it fills.
            case -1:
                DataStore.getInstance().reqNewsChannel();
                currentWin++;
                break;
            case 0:
                NewsChannel cha = (NewsChannel) channel.elementAt(this.getCurrentIndex());
                DataStore.getInstance().reqNewsCategory(cha);
                currentWin++;
                break;
            case 1:
                NewsCategory cat = (NewsCategory) category.elementAt(this.getCurrentIndex());
                DataStore.getInstance().reqNewsTitle(cat);
                currentWin++;
                break;
            case 2:
                // At the title level the article screen is opened and asked for the content; the
                // level does not change.
                newsText = NewsContentForm.getInstance(this,
                    (NewsTitle) title.elementAt(this.getCurrentIndex()), "还未取得");
                newsText.reqdata();
                break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void propertyChange(Object oldValue, Object newValue, String key) {
        // A reply without data leaves the list as it is.
        if (null == oldValue) {
            return;
        }
        try {
            // Replies at level -1 are ignored.
            switch (currentWin) {
            case 0:
            case 1:
            case 2:
                setData((Vector) oldValue);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
