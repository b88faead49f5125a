/*
 * Lists a stock ranking (code, name, price, percentage change) fetched from DataStore and opens
 * the quote screen for a chosen row. getInstance sets up one shared instance with a market, an
 * option and a row count. reqdata shows a progress screen and asks DataStore for the ranking, and
 * a "paiming" property change carries a Vector of PaimingData that setData turns into columns. Row
 * indexes match positions in that Vector, which is how itemSelected finds the stock.
 */
package obrano.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import obrano.data.DataStore;
import obrano.data.PaimingData;
import obrano.util.Listener;

/**
 * 排名
 */

public class SortCanvas extends ListCanvas implements CommandListener, Listener {

	/**
	 * Shared by every caller of getInstance.
	 */
	private static SortCanvas self = null;

	private int marketId = 0;

	private int optionId = 0;

	private int count = 0;

	/**
	 * Set only by the constructor, so BACK returns to the parent of the first getInstance call;
	 * later parents are only checked for null.
	 */
	private Displayable parent = null;

	/**
	 * Rankings last shown; list row i is element i.
	 */
	private Vector sortData = null;

	/**
	 * The three ranking parameters and the title are replaced on every call.
	 */
	public static SortCanvas getInstance(Displayable parent, String title, int marketId, int optionId, int count) throws Exception {

		if (null == parent)
			throw new IOException("parent can't be null");

		if (null == self) {
			self = new SortCanvas(parent, title);
		}

		self.marketId = marketId;
		self.optionId = optionId;
		self.count = count;
		self.setTitle(title);

		return self;
	}

	private SortCanvas(Displayable parent, String title) {

		super(title);
		setCommandListener(this);
		addCommand(new Command("返回", Command.BACK, 1));
		addCommand(new Command("其它排名...", Command.SCREEN, 2));
		addCommand(new Command("行情", Command.SCREEN, 2));
		addCommand(new Command("刷新", Command.SCREEN, 2));
		this.parent = parent;
	}

	public void setData(Vector data) throws Exception {
		// A null Vector is ignored and the rows already shown stay.
		if (null == data)
			return;

		ListModel model = getDataModel();
		if (null == model)
			model = new ListModel();

		model.getData().removeAllElements();

		this.sortData = data;

		Vector symbols = new Vector();
		Vector names = new Vector();
		Vector prices = new Vector();
		Vector datas = new Vector();

		int count = data.size();

		for (int i = 0; i < count; i++) {
			PaimingData paimingData = (PaimingData) data.elementAt(i);

			// Shows characters 2 to 7 of each symbol, which needs at least eight characters.
			symbols.addElement(paimingData.symbol.substring(2, 8));
			names.addElement(paimingData.name);
			prices.addElement(floatToString(paimingData.price));
			datas.addElement(floatToString(paimingData.data));
		}

		model.addColumn("股票代码", ListModel.columnString, true, symbols);
		model.addColumn("股票名称", ListModel.columnString, true, names);
		model.addColumn("价格", ListModel.columnString, true, prices);
		model.addColumn("幅度(%)", ListModel.columnString, true, datas);

		setDataModel(model);

		model.fireDataChanged();
	}

	public void itemSelected(int index) {
		ListModel model = getDataModel();
		if (null != model && null != sortData) {
			int count = model.getRowCount();

			// The index is checked against the model's row count, which equals the size of
			// sortData after setData.
			if (index >= 0 && index < count) {
				PaimingData paimingData = (PaimingData) sortData.elementAt(index);
				try {
					// The quote screen gets this canvas as the screen to return to.
					QuoteCanvas quoteCanvas = QuoteCanvas.getInstance(this, "实时行情", paimingData.symbol);

					ObraNo.getMIDlet().display.setCurrent(quoteCanvas);

					quoteCanvas.reqdata();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public void commandAction(Command cmd, Displayable s) {

		int cmdType = cmd.getCommandType();
		String cmdLabel = cmd.getLabel();

		switch (cmdType) {
		case Command.SCREEN: {
			if (cmdLabel.equals("其它排名..."))
				ObraNo.getMIDlet().sortProcess();
			else if (cmdLabel.equals(""))
				refresh();
			else if (cmdLabel.equals("行情")) // 行情
				itemSelected(getCurrentIndex());
			else if (cmdLabel.equals("刷新")) // 刷新
				refresh();

			break;
		}

		case Command.BACK: {
			ObraNo.getMIDlet().display.setCurrent(parent);
		}

		default:
			break;
		}

	}

	protected void refresh() {
		reqdata();
	}

	public void propertyChange(Object newValue, Object oldValue, String propertyName) {
		if (propertyName.equals("paiming")) {
			Vector vData = (Vector) newValue;

			try {
				setData(vData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setCurSymbol(String symbol) {

	}

	public void reqdata() {
		try {
			DataProgress prg = DataProgress.showProgress(this, "股市排名", "正在取数据...");
			DataStore.getInstance().registerListener(prg);

			// The arguments go in the order count, option, market, the reverse of their order in
			// getInstance.
			DataStore.getInstance().reqPaiming(count, optionId, marketId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
