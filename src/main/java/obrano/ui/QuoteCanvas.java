/*
 * Shows a real-time quote for one stock as a three-column list: field labels, their values and, on
 * the six order-book rows, the volumes. One shared instance comes from getInstance, which records
 * the screen to return to and the symbol. reqdata then either asks for a symbol on an InputSymbol
 * screen, or shows a progress screen and asks DataStore for the quote. A "quote" property change
 * carries a QuoteData that setData turns into rows, and once a quote is held the "分时" and "K线"
 * commands open those screens for its symbol.
 */
package obrano.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import obrano.data.DataStore;
import obrano.data.QuoteData;
import obrano.util.Listener;

public class QuoteCanvas extends ListCanvas implements CommandListener, Listener {

	/**
	 * The one instance shared by every caller of getInstance; it keeps its model, symbol and quote
	 * between uses.
	 */
	private static QuoteCanvas self = null;

	/**
	 * Symbol requested by reqdata; null or empty makes reqdata open the symbol input screen
	 * instead.
	 */
	private String symbol = null;

	private String name = null;

	private Displayable parent = null;

	/**
	 * Last quote passed to setData; while it is null the "分时" and "K线" commands do nothing.
	 */
	private QuoteData quoteData = null;

	/**
	 * Creates the instance on the first call and only retitles it later. A null symbol keeps the
	 * previous one, so the screen can reopen on the last stock; a non-null symbol is trimmed.
	 */
	public static QuoteCanvas getInstance(Displayable parent, String title, String symbol) throws Exception {
		if (null == parent)
			throw (new IOException("parent can't be null"));

		if (null == self) {
			self = new QuoteCanvas(parent, title);
		} else {
			self.setTitle(title);
		}

		if (symbol != null)
			self.symbol = symbol.trim();

		self.parent = parent;

		return self;
	}

	private QuoteCanvas(Displayable parent, String title) {
		super(title);
		this.addCommand(new Command("返回", Command.BACK, 1));
		this.addCommand(new Command("分时", Command.SCREEN, 2));
		this.addCommand(new Command("K线", Command.SCREEN, 3));
		this.addCommand(new Command("换股票", Command.SCREEN, 1));

		this.setCommandListener(this);
		this.parent = parent;

		try {
			// Builds the label column alone so the screen has rows before any quote arrives.
			setData(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void itemSelected(int index) {
	}

	public void setData(QuoteData quoteData) throws Exception {
		ListModel model = getDataModel();
		if (null == model)
			model = new ListModel();

		this.quoteData = quoteData;

		// Clears the reused model so repeated calls replace the columns rather than append to
		// them.
		model.getData().removeAllElements();

		Vector vector = new Vector(6);

		vector.addElement("时间");
		vector.addElement("代码");
		vector.addElement("名称");
		vector.addElement("昨收");
		vector.addElement("今开");
		vector.addElement("最新");
		vector.addElement("成交额");
		vector.addElement("日高");
		vector.addElement("日低");
		vector.addElement("年高");
		vector.addElement("年低");
		vector.addElement("卖三");
		vector.addElement("卖二");
		vector.addElement("卖一");
		vector.addElement("买一");
		vector.addElement("买二");
		vector.addElement("买三");

		// The label column and both value columns list the same 17 rows in the same order, so a
		// row added to one list must be added to the others.
		model.addColumn("选项", ListModel.columnString, true, vector);

		if (quoteData != null) {
			vector.removeAllElements();
			// Keeps the date from its fifth character on and the first four characters of the
			// time; shorter strings throw StringIndexOutOfBoundsException to the caller.
			vector.addElement(quoteData.date.substring(4) + " " + quoteData.time.substring(0, 4));

			// Keeps characters 2 to 7, so "ab123456" shows as "123456"; the symbol needs at least
			// eight characters.
			vector.addElement(quoteData.symbol.substring(2, 8));
			vector.addElement(quoteData.name);
			vector.addElement(floatToString(quoteData.lastclose));
			vector.addElement(floatToString(quoteData.open));
			vector.addElement(floatToString(quoteData.current));
			vector.addElement(floatToString(quoteData.volume));
			vector.addElement(floatToString(quoteData.high));
			vector.addElement(floatToString(quoteData.low));
			vector.addElement(floatToString(quoteData.yearHigh));
			vector.addElement(floatToString(quoteData.yearLow));
			// Sell levels run from the third down to the first and buy levels up from the first,
			// so the best prices meet in the middle; each array needs at least three entries.
			vector.addElement(floatToString(quoteData.sellPrice[2]));
			vector.addElement(floatToString(quoteData.sellPrice[1]));
			vector.addElement(floatToString(quoteData.sellPrice[0]));
			vector.addElement(floatToString(quoteData.buyPrice[0]));
			vector.addElement(floatToString(quoteData.buyPrice[1]));
			vector.addElement(floatToString(quoteData.buyPrice[2]));

			model.addColumn("选项值", ListModel.columnString, true, vector);

			vector.removeAllElements();
			// Eleven blank cells match the rows above the order book, so each volume lands on the
			// row of its price.
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement("");
			vector.addElement(String.valueOf(quoteData.sellVolume[2]));
			vector.addElement(String.valueOf(quoteData.sellVolume[1]));
			vector.addElement(String.valueOf(quoteData.sellVolume[0]));
			vector.addElement(String.valueOf(quoteData.buyVolume[0]));
			vector.addElement(String.valueOf(quoteData.buyVolume[1]));
			vector.addElement(String.valueOf(quoteData.buyVolume[2]));

			model.addColumn("买卖量", ListModel.columnString, true, vector);
		}

		setDataModel(model);

		model.fireDataChanged();
	}

	public void commandAction(Command cmd, Displayable s) {
		int cmdType = cmd.getCommandType();
		String cmdLabel = cmd.getLabel();

		if (Command.BACK == cmdType) {
			// BACK returns to the parent given to the most recent getInstance call.
			ObraNo.getMIDlet().display.setCurrent(parent);

		}

		if (Command.SCREEN == cmdType) {
			Minute minute = null;

			Kline kline = null;

			if (cmdLabel.equals("分时") && quoteData != null) {
				minute = Minute.getInstance();
				minute.setCurSymbol(quoteData.symbol);
				ObraNo.getMIDlet().display.setCurrent(minute);

				minute.reqdata();

			} else if (cmdLabel.equals("K线") && quoteData != null) {
				kline = Kline.getInstance();
				kline.setCurSymbol(quoteData.symbol);
				ObraNo.getMIDlet().display.setCurrent(kline);

				kline.reqdata();

			} else if (cmdLabel.equals("换股票")) {
				InputSymbol();
			}
		}
	}

	public void reqdata() {
		if (symbol == null || symbol.length() == 0) {
			InputSymbol();
			return;
		}

		try {
			// The progress screen, not this canvas, is registered here as the DataStore listener.
			DataProgress prg = DataProgress.showProgress(this, "实时行情", "正在取数据...");
			DataStore.getInstance().registerListener(prg);
			DataStore.getInstance().reqQuote(symbol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void propertyChange(Object newValue, Object oldValue, String propertyName) {
		// Only "quote" is acted on; "error" and any other name leave the screen unchanged.
		if (propertyName.equals("quote")) {
			QuoteData quoteData = (QuoteData) newValue;

			try {
				setData(quoteData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (propertyName.equals("error")) {
		}
	}

	public void setCurSymbol(String symbol) {
		// Unlike getInstance, stores the symbol without trimming it.
		this.symbol = symbol;
	}

	public void InputSymbol() {
		// A new input screen is built on each call, with this canvas as the screen it returns to.
		InputSymbol inputSymbol = new InputSymbol();
		inputSymbol.setPreScreen(this);
		ObraNo.getMIDlet().display.setCurrent(inputSymbol);
	}
}
