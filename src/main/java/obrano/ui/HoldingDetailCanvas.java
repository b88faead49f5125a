/*
 * Shows one holding as a two-column list of option names and values, such as code, alert status,
 * price, change, amount, market value and profit figures. reqdata asks DataStore for a quote on
 * the holding's symbol. When propertyChange receives the "quote" key, it copies the change, price
 * and name into the holding and rebuilds the list through setData. Since the holding object is the
 * one the parent list shows, those updates also appear after BACK, when the parent's list is
 * rebuilt.
 */
package obrano.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import obrano.data.DataStore;
import obrano.data.Holding;
import obrano.data.QuoteData;
import obrano.util.Listener;

public class HoldingDetailCanvas extends showListCanvas implements CommandListener,Listener
{
	/**
	 * One shared detail canvas. On reuse, getInstance replaces its title, parent and holding.
	 */
	private static HoldingDetailCanvas self = null;
	private Holding data = null;
	private HoldingCanvas parent = null;
	
	public static HoldingDetailCanvas getInstance(HoldingCanvas parent, String title, Holding data)
	{
		if(null == self)
		{
			self = new HoldingDetailCanvas(parent, title, data);
		}
		else
		{
			self.setTitle(title);
			self.parent = parent;
			self.data = data;
		}
		return self;
	}
	
	private HoldingDetailCanvas(HoldingCanvas parent, String title, Holding data)
	{
		super(title);
		this.parent = parent;
		this.data = data;
		addCommand(new Command("返回", Command.BACK, 1));
		setCommandListener(this);
	}
	
	public void setData(Holding data)
	{
		ListModel mdl = getDataModel();
		if(null == mdl)
			mdl = new ListModel();
		// An existing model is cleared and refilled, so each quote rebuilds both columns.
		mdl.getData().removeAllElements();

		Vector v = new Vector();
		v.addElement("代码");
		v.addElement("股票名称");
		v.addElement("预警价");
		v.addElement("价格");
		v.addElement("涨跌");
		v.addElement("持有量");
		v.addElement("市值");
		v.addElement("日盈亏");
		v.addElement("总盈亏");
		try{mdl.addColumn("选项", ListModel.columnString, true, v);}catch(Exception e2){e2.printStackTrace();}

		v.removeAllElements();
		v.addElement(data.symbol.substring(2,8));
		v.addElement(data.name);
		long price = data.getLastestPrice();
		// The alert shows "not reached" while the price lies strictly between the low and high
		// prices, or is zero, as before a quote arrives. For example, with low 1000 and high 1500,
		// a price of 1500 shows "reached".
		if(( price > data.lowPrice && price < data.highPrice) || 0 == price)
			v.addElement("未到达");
		else
			v.addElement("已到达");
		// 当前价格
		v.addElement(floatToString(price/100, price%100));
		price = data.getChange();
		// 涨跌
		v.addElement(floatToString(price/100, price%100));
		// 持有量
		long amount = data.getAmount();
		v.addElement(String.valueOf((int)amount));
		// 市值
		price = data.getLastestPrice();
		amount = data.getAmount();
		price = price * amount;
		v.addElement(floatToString(price/100, price%100));
		// 当日盈亏
		price = data.getDailyPL();
		v.addElement(floatToString(price/100, price%100));
		// 总盈亏
		price = data.getTotalPL();
		v.addElement(floatToString(price/100, price%100));
		try{mdl.addColumn("选项值", ListModel.columnString, true, v);}catch(Exception e2){e2.printStackTrace();}

		setDataModel(mdl);
		mdl.fireDataChanged();
	}

	public void commandAction(Command c, Displayable d)
	{
		switch(c.getCommandType())
		{
		case Command.BACK:
			ObraNo.getMIDlet().display.setCurrent(parent);
			break;
		}
		// Runs after every command, so the holding list is rebuilt with whatever the quote
		// changed.
		try{parent.initData();}catch(Exception e){e.printStackTrace();}
	}
	
	public void reqdata()
	{
		try
		{
			DataProgress progress = DataProgress.showProgress(this, "持仓明细", "正在取数据...");
			DataStore.getInstance().registerListener(progress);
			DataStore.getInstance().reqQuote(data.symbol);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public void setCurSymbol(String symbol)
	{
	
	}
	
	public void propertyChange(Object s,Object o, String key)
	{
		if(key.equals("quote"))
		{
			QuoteData qd = (QuoteData) s;
			// Change is the current price minus the previous close, in the same hundredths as
			// prices: 1250 and 1200 give 50.
			data.setChange(qd.current - qd.lastclose);
			data.setLastestPrice(qd.current);
			data.name = qd.name;
			setData(data);
		}
	}
}
