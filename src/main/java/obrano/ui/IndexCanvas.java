/*
 * Shows market indexes as a four-column list (name, price, change, amount) through one shared
 * canvas returned by getInstance. reqdata opens a progress dialog, registers that dialog with
 * DataStore and asks for index data. When propertyChange later receives the "index" property, the
 * Vector is kept and setData rebuilds the list model from it. The commands take the selected row's
 * symbol and open the quote screen, or pass it to Minute or Kline and ask them to load data.
 */
package obrano.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import obrano.data.DataStore;
import obrano.data.IndexData;
import obrano.util.Listener;

public class IndexCanvas extends ListCanvas
    implements CommandListener, Listener {

  private Displayable parent = null;
  /**
   * The one shared instance; on reuse only the title changes, and the parent from the first call
   * is kept.
   */
  private static IndexCanvas self = null;
  /**
   * Last Vector received under "index", null until data arrives; list row n shows element n, so
   * the command handlers read the symbol by row index.
   */
  private Vector indexData = null;

  /**
   * A null parent throws IOException even when the instance already exists; after the first call,
   * a non-null parent argument is ignored.
   */
  public static IndexCanvas getInstance(Displayable parent, String title) throws Exception {
    if (null == parent) {
      throw new IOException("parent can't be null");
    }

    if (null == self) {
      self = new IndexCanvas(parent, title);
    }
    else {
      self.setTitle(title);
    }
    return self;
  }

  private IndexCanvas(Displayable parent, String title) {
    super(title);

    this.setCommandListener(this);
    this.addCommand(new Command("返回", Command.BACK, 1));
    this.addCommand(new Command("分时", Command.SCREEN, 2));
    this.addCommand(new Command("K线", Command.SCREEN, 2));
    this.addCommand(new Command("行情", Command.SCREEN, 2));
    this.addCommand(new Command("刷新", Command.SCREEN, 1));
    this.parent = parent;
  }

  /**
   * Does nothing before data arrives or for an out-of-range row; otherwise the quote screen is
   * made current first and then asked for its data.
   */
  public void itemSelected(int n) {
    if (null == indexData) return;

    if (n >= 0 && n < indexData.size()) {
      String symbol = ( (IndexData) indexData.elementAt(n)).symbol;
      try {
        QuoteCanvas quoteCanvas = QuoteCanvas.getInstance(this, "实时行情", symbol);
        ObraNo.getMIDlet().display.setCurrent(quoteCanvas);
        quoteCanvas.reqdata();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The current row is read once up front; SCREEN commands are told apart by label text, so these
   * strings must match the labels added in the constructor.
   */
  public void commandAction(Command c, Displayable d) {
    int type = c.getCommandType();
    String label = c.getLabel();
    int n = this.getCurrentIndex();

    if (Command.BACK == type) {
      ObraNo.getMIDlet().display.setCurrent(parent);
    }
    else if (Command.SCREEN == type) {
      if (label.equals("行情")) {
        itemSelected(n);
      }
      else if (label.equals("刷新")) {
        reqdata();
      }
      else if (label.equals("分时")) {
        if (n >= 0 && n < indexData.size()) {
          String symbol = ( (IndexData) indexData.elementAt(n)).symbol;
          Minute minute = Minute.getInstance();
          minute.setCurSymbol(symbol);
          minute.reqdata();
        }
      }
      else if (label.equals("K线")) {
        if (n >= 0 && n < indexData.size()) {
          String symbol = ( (IndexData) indexData.elementAt(n)).symbol;
          Kline kline = Kline.getInstance();
          kline.setCurSymbol(symbol);
          kline.reqdata();
        }
      }
    }
  }

  public void setCurSymbol(String symbol) {
  }

  //读取完数据后调用此函数
  public void setData(Vector idx) {
    // The existing model is reused when present, and its data vector is emptied before the four
    // addColumn calls below fill it again.
    ListModel tmpModel = this.getDataModel();
    if (null == tmpModel) {
      tmpModel = new ListModel();
    }
    tmpModel.getData().removeAllElements();

    // The capacity of 7 is only a starting size; each Vector grows to as many entries as idx has.
    Vector name = new Vector(7);
    Vector newPrice = new Vector(7);
    Vector diff = new Vector(7);
    Vector vol = new Vector(7);
    int len = idx.size();
    for (int i = 0; i < len; i++) {
      IndexData ig = (IndexData) idx.elementAt(i);
      name.addElement(ig.name);
      newPrice.addElement(ListCanvas.floatToString(ig.price));
      // The change is the current price minus the last close: for example, 3050.5 − 3000.0 gives
      // 50.5 before formatting.
      diff.addElement(ListCanvas.floatToString(ig.price - ig.LastClose));
      vol.addElement(ListCanvas.floatToString(ig.volume));
    }
    // If an addColumn call throws, the error is only printed, and the model is still set and fired
    // below with whatever columns were added.
    try {
      tmpModel.addColumn("名称", ListModel.columnString, true, name);
      tmpModel.addColumn("价格", ListModel.columnString, true, newPrice);
      tmpModel.addColumn("涨跌", ListModel.columnString, true, diff);
      tmpModel.addColumn("成交额", ListModel.columnString, true, vol);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    this.setDataModel(tmpModel);
    tmpModel.fireDataChanged();
  }

  public void propertyChange(Object newValue, Object modelObject, String propertyName) {
    // Only the "index" property is handled; any other name is ignored.
    if (propertyName.equals("index")) {
      indexData = ( (Vector) newValue);
      setData(indexData);
    }
  }

  public void reqdata() {
    try {
      // The progress dialog, not this canvas, is registered as the DataStore listener for this
      // request.
      DataProgress dataProgress = DataProgress.showProgress(this, "大盘指数", "正在取数据...");
      DataStore.getInstance().registerListener(dataProgress);
      DataStore.getInstance().reqIndex();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A refresh issues a fresh data request, with its progress dialog.
   */
  protected void refresh() {
    reqdata();
  }
}
