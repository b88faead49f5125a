/*
 * Shows the user's stock holdings as a five-column list (name, code, price, amount, market value)
 * and lets them add, delete, buy, sell, inspect and refresh them. The holdings live in a static
 * Vector that is loaded once from the "HOLDING" record store and written back in full by
 * saveHoldings when the user leaves this canvas with BACK. Each list row is kept aligned with the
 * holding at the same Vector index, so adding and deleting touch both. Buy and sell open a Form
 * whose OK is handled in commandAction. Refresh asks DataStore for prices, and propertyChange
 * writes them into the holdings and rebuilds the list through initData.
 */
package obrano.ui;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import obrano.data.DataStore;
import obrano.data.Holding;
import obrano.util.Listener;

public class HoldingCanvas extends ListCanvas implements CommandListener,Listener
{
	private Command ok = new Command("确定", Command.OK, 2);
	private Command back = new Command("返回", Command.BACK, 1);
	private Command detail = new Command("明细", Command.SCREEN, 2);
	private Command quote = new Command("实时行情", Command.SCREEN, 2);
	private Command addStock = new Command("新增股票", Command.SCREEN, 2);
	private Command delStock = new Command("删除股票", Command.SCREEN, 2);
	private Command recordBuy = new Command("记录买入", Command.SCREEN, 2);
	private Command recordSell = new Command("记录卖出", Command.SCREEN, 2);
	private Command refresh = new Command("刷新", Command.SCREEN, 2);
	/**
	 * Single shared canvas: getInstance creates it on the first call and afterwards only changes
	 * its title.
	 */
	private static HoldingCanvas self = null;
	/**
	 * Shared by every caller through the static methods. Null means not loaded yet, while an empty
	 * Vector means it was loaded and holds no stocks.
	 */
	private static Vector holdings = null;

	public static HoldingCanvas getInstance(String title)
	{
		if(null == self)
		{
			self = new HoldingCanvas(title);
		}
		else
		{
			self.setTitle(title);
		}
		return self;
	}

	protected static void loadHoldings()
	{
		if( null == holdings )
		{
			holdings = new Vector();
			try
			{
				// Passing true creates the store if it is absent, so a first run yields an empty
				// list and no exception.
				RecordStore rs = RecordStore.openRecordStore("HOLDING", true);
				RecordEnumeration re = rs.enumerateRecords(null,null,false);
				while (re.hasNextElement())
				{
					byte[] tmp = re.nextRecord();
					// A record with no data comes back as null and is skipped, so it never becomes
					// a Holding.
					if( null == tmp)
						continue;
					Holding p = new Holding();
					p.constructFromBytes(tmp,0);
					holdings.addElement(p);
				}
				// On failure the exception is only printed, and holdings keeps whatever records
				// were read before it.
				rs.closeRecordStore();
			}
			catch(Exception e){e.printStackTrace();}
		}
	}
	
	public static void saveHoldings()
	{
		// If nothing was ever loaded there is nothing to save, and returning here keeps the stored
		// records from being wiped.
		if( null == holdings )
			return;
		int dataSize = 256;
		// One 256-byte buffer is reused for every record. toByte reports how many bytes it filled,
		// and only that many are stored.
		byte[] tmp = new byte[dataSize];
		int n = holdings.size();
		try
		{
			try
			{
				// The store is dropped and recreated so its records match the Vector exactly, with
				// deleted holdings gone. A missing store on the first save is not an error.
				RecordStore.deleteRecordStore("HOLDING");
			}
			catch(RecordStoreNotFoundException ex)
			{
			}
			RecordStore rs = RecordStore.openRecordStore("HOLDING", true);
			for( int i=0; i<n; i++)
			{
				Holding p = (Holding)holdings.elementAt(i);
				// A null name is replaced by eight spaces before serializing, and the in-memory
				// holding keeps that change too.
				if( null == p.name)
					p.name = "        ";
				int size = p.toByte(tmp);
				rs.addRecord(tmp,0,size);
			}
			rs.closeRecordStore();
		}
		catch(Exception e){e.printStackTrace();}		
	}
	
	private HoldingCanvas(String title)
	{
		super(title);
		addCommand(back);
		addCommand(refresh);
		addCommand(detail);
		addCommand(quote);
		addCommand(addStock);
		addCommand(delStock);
		addCommand(recordBuy);
		addCommand(recordSell);
		setCommandListener(this);
		if(null == holdings)
			loadHoldings();
		// Builds the list from the loaded holdings. A failure is printed and leaves the canvas
		// without data.
		try{initData();}catch(Exception e){e.printStackTrace();}
	}
	
	public void itemSelected(int index)
	{
		// Selecting a row opens the same detail view as the detail command.
		try{holdingDetail();}catch(Exception e){e.printStackTrace();}
	}
	
	public void addHolding(Holding h)
	{
		// The holding is added only if no existing one has the same symbol, so choosing a stock
		// twice is ignored.
		boolean bFound = false;
		int n = holdings.size();
		for( int i=0;i<n; i++)
		{
			Holding p = (Holding) holdings.elementAt(i);
			if(p.symbol.equals(h.symbol))
			{
				bFound = true;
				break;
			}
		}
		if(false==bFound)
		{
			holdings.addElement(h);
			addData(h);
		}
	}
	
	protected void initData() throws Exception
	{
		ListModel mdl;
	
		mdl = getDataModel();
		if(null == mdl)
			mdl = new ListModel();

		// Existing rows are cleared before the columns are added again, so repeated calls rebuild
		// the list rather than duplicate it.
		mdl.getData().removeAllElements();

		Vector vCodes = new Vector();
		Vector vNames = new Vector();
		Vector vPrices = new Vector();
		Vector vAmounts = new Vector();
		Vector vValues = new Vector();

		int n = holdings.size();
		long totalMarketValue = 0;
		for( int i=0; i<n; i++)
		{
			Holding hold = (Holding) holdings.elementAt(i);
			// Characters 2 to 7 of the symbol form the six-character code that is shown, so every
			// symbol must be at least 8 characters long.
			vCodes.addElement(hold.symbol.substring(2,8));
			vNames.addElement(hold.name);
			// Prices are kept in hundredths: 1250 is split into whole part 12 and remainder 50 for
			// display.
			long p = hold.getLastestPrice();
			vPrices.addElement(floatToString((int)(p/100),(int)(p%100)));
			vAmounts.addElement(new Integer((int)(hold.getAmount())));
			// Market value in hundredths is price times amount. For example, 1250 times 300 gives
			// 375000, which is formatted from 3750 and 0.
			p = p * hold.getAmount();
			vValues.addElement(floatToString((int)(p/100),(int)(p%100)));
		}

		// Column order here (name, code, price, amount, value) is the order that addData and the
		// OK handlers rely on when they read columns 0 to 4 by index.
		mdl.addColumn("股票名称", ListModel.columnString, true, vNames);
		mdl.addColumn("股票代码", ListModel.columnString, true, vCodes);
		mdl.addColumn("价格", ListModel.columnString, true, vPrices);
		mdl.addColumn("持有量", ListModel.columnInt, true, vAmounts);
		mdl.addColumn("市值", ListModel.columnString, true, vValues);

		setDataModel(mdl);
		mdl.fireDataChanged();
	}
	
	protected void addData(Holding hold)
	{
		ListModel mdl = getDataModel();
		Vector vNames = mdl.getColumnData(0).columndata;
		Vector vCodes = mdl.getColumnData(1).columndata;
		Vector vPrices = mdl.getColumnData(2).columndata;
		Vector vAmounts = mdl.getColumnData(3).columndata;
		Vector vValues = mdl.getColumnData(4).columndata;

		// A newly added holding has no price or amount yet, so it shows zero placeholders until
		// the next rebuild.
		vCodes.addElement(hold.symbol.substring(2,8));
		vNames.addElement(hold.name);
		vPrices.addElement("0.00");
		vAmounts.addElement("0");
		vValues.addElement("0.00");
		mdl.fireDataChanged();
	}
	
	protected void delData(int row)
	{
		ListModel mdl = getDataModel();
		// The model row and the Vector element are removed together so row indexes keep matching
		// holdings.
		mdl.removeRow(row);
		holdings.removeElementAt(row);
	}

	public void commandAction(Command c, Displayable d)
	{
		// Commands are routed first by type. Within a type, they are routed by the displayable's
		// runtime class name and title, or by label for SCREEN commands.
		int command = c.getCommandType();
		String cn = d.getClass().getName();
		String title = d.getTitle();
		System.out.println(title);
		switch(command)
		{
		case Command.OK:
			// Only an instance of exactly Form matches this class name. The title then tells the
			// buy form from the sell form.
			if(cn.equals("javax.microedition.lcdui.Form"))
			{
				if(title.equals("买入股票"))
				{
					Form form = (Form)d;
					boolean bSuc = false;
					// Form items 0 to 2 are the code, price and quantity fields, in the order
					// buyStock and sellStock append them.
					String szCode = ((TextField)form.get(0)).getString();
					String szPrice = ((TextField)form.get(1)).getString();
					String szQuantity = ((TextField)form.get(2)).getString();
					bSuc = checkBuyStock(szCode, szPrice, szQuantity);
					if( false == bSuc)
					{
						try
						{
							TextMessage.messageBox(form, "注意", "输入的数据不正确", TextMessage.OK);
						}
						catch(Exception ex){ex.printStackTrace();}
						// Returning here keeps the form on screen so the input can be corrected.
						return;
					}
					else
					{
						// The current index still refers to the row that was selected when the
						// form opened, since the canvas was hidden in the meantime.
						int idx = getCurrentIndex();
						Holding hold = (Holding) holdings.elementAt(idx);
						// strToLong yields hundredths, so the quantity is divided by 100 to get
						// shares: "300" becomes 30000, then 300. The price stays in hundredths, so
						// "12.5" becomes 1250.
						long amount = strToLong(szQuantity);
						long price = strToLong(szPrice);
						hold.addAmount(amount/100,price);
						ListModel mdl = getDataModel();
						int row,col;
						row = idx;
						col = 3;
						// Only the amount (column 3) and market value (column 4) cells are
						// rewritten, rather than rebuilding the whole list.
						mdl.setValueAt(row,col,new Integer((int) hold.getAmount()));
						col = 4;
						mdl.setValueAt(row,col,floatToString(hold.getAmount()*hold.getLastestPrice()));
						mdl.fireDataChanged();
					}
				}
				else if(title.equals("卖出股票"))
				{
					Form form = (Form)d;
					boolean bSuc = false;
					String szCode = ((TextField)form.get(0)).getString();
					String szPrice = ((TextField)form.get(1)).getString();
					String szQuantity = ((TextField)form.get(2)).getString();
					{
						bSuc = checkBuyStock(szCode, szPrice, szQuantity);
					}
					if( false == bSuc)
					{
						try
						{
							TextMessage.messageBox(form, "注意", "输入的数据不正确", TextMessage.OK);
						}
						catch(Exception ex){ex.printStackTrace();}
						return;
					}
					else
					{
						int idx = getCurrentIndex();
						Holding hold = (Holding) holdings.elementAt(idx);
						long amount = strToLong(szQuantity);
						long price = strToLong(szPrice);
						// The quantity is negated before scaling so the same addAmount call lowers
						// the holding: "200" gives -20000, then -200 shares.
						hold.addAmount(-1*amount/100,price);
						ListModel mdl = getDataModel();
						int row,col;
						row = idx;
						col = 3;
						mdl.setValueAt(row,col,new Integer((int) hold.getAmount()));
						col = 4;
						mdl.setValueAt(row,col,floatToString(hold.getAmount()*hold.getLastestPrice()));
						mdl.fireDataChanged();
					}
				}
				
				
			}
			// A completed OK, or an OK from anything other than these forms, returns to this
			// canvas.
			ObraNo.getMIDlet().display.setCurrent(this);
			break;
		case Command.BACK:
			// BACK on the canvas itself returns to the main screen and persists the holdings. BACK
			// on a form only comes back here.
			if( cn.equals("obrano.ui.HoldingCanvas"))
			{
				ObraNo.getMIDlet().mainProcess();
				saveHoldings();
			}
			else
				ObraNo.getMIDlet().display.setCurrent(this);
			break;
		case Command.SCREEN:
			{
				String label = c.getLabel();
				if(label.equals("明细"))
				{
					try{holdingDetail();}catch(Exception e){e.printStackTrace();}
				}
				else if(label.equals("刷新"))
					refresh();
				else if(label.equals("实时行情"))
					quote();
				else if(label.equals("新增股票"))
					addHolding();
				else if(label.equals("删除股票"))
					delHolding();
				else if(label.equals("记录买入"))
					buyStock();
				else if(label.equals("记录卖出"))
					sellStock();
			}
			break;
		default:
			break;
		}
	}
	
	protected void holdingDetail() throws Exception 
	{
		int row = getCurrentIndex();
		// A negative index, or one past the end, means no row is selected, so nothing opens.
		if( row < 0 || row > holdings.size()-1)
			return;
		// The detail canvas is a shared instance that is handed the selected holding each time. It
		// is shown before its data request starts.
		HoldingDetailCanvas c = HoldingDetailCanvas.getInstance(this, "股票明细", (Holding)holdings.elementAt(row));
		ObraNo.getMIDlet().display.setCurrent(c);
		c.reqdata();
	}
	
	private boolean addHolding()
	{		
		AddHoldingForm form = new AddHoldingForm(this, "添加股票");
		ObraNo.getMIDlet().display.setCurrent(form);
		return true;
	}
	
	protected boolean delHolding()
	{
		int row = getCurrentIndex();
		if( row < 0 || row > holdings.size()-1)
			return false;
		delData(row);
		return true;
	}
	
	protected void buyStock()
	{
		// Returns without a form when holdings were never loaded or no valid row is selected.
		if(null==holdings)
			return;			
		int row = getCurrentIndex();
		if( row < 0 || row > holdings.size()-1)
			return;
		Holding h = (Holding)holdings.elementAt(row);
		Form form = new Form("买入股票");
		// The code field is read-only and prefilled, and the price is prefilled with the latest
		// price. The field order must stay as commandAction reads it.
		form.append(new TextField("股票代码", h.symbol.substring(2,8), 6, TextField.UNEDITABLE|TextField.NUMERIC));
		form.append(new TextField("买入价格", floatToString(h.getLastestPrice()), 8,TextField.DECIMAL));
		form.append(new TextField("数量(股)", null, 8, TextField.NUMERIC));
		DateField date = new DateField("时间", DateField.DATE_TIME);
		date.setDate(new Date());
		form.append(date);
		form.append(new TextField("备注", null, 100, TextField.ANY));
		// Both commands come back to this canvas's commandAction, which recognizes this form by
		// its title.
		form.addCommand(back);
		form.addCommand(ok);
		form.setCommandListener(this);
		ObraNo.getMIDlet().display.setCurrent(form);
	}
	
	protected void sellStock()
	{
		if(null==holdings)
			return;			
		int row = getCurrentIndex();
		if( row < 0 || row > holdings.size()-1)
			return;
		Holding h = (Holding)holdings.elementAt(row);
		// Same layout as the buy form. Only the title and price label differ, and the title is
		// what commandAction checks.
		Form form = new Form("卖出股票");
		form.append(new TextField("股票代码", h.symbol.substring(2,8), 6, TextField.UNEDITABLE|TextField.NUMERIC));
		form.append(new TextField("卖出价格", floatToString(h.getLastestPrice()), 8,TextField.DECIMAL));
		form.append(new TextField("数量(股)", null, 8, TextField.NUMERIC));
		DateField date = new DateField("时间", DateField.DATE_TIME);
		date.setDate(new Date());
		form.append(date);
		form.append(new TextField("备注", null, 100, TextField.ANY));
		form.addCommand(back);
		form.addCommand(ok);
		form.setCommandListener(this);
		ObraNo.getMIDlet().display.setCurrent(form);
	}
	
	protected void refresh()
	{
		reqdata();
	}
	
	protected void quote()
	{
		int row = getCurrentIndex();
		if( row < 0 || row >= holdings.size())
			return;
		Holding hold = (Holding) holdings.elementAt(row);
		String symbol = hold.symbol;
		// Opens the shared quote view for the selected holding's symbol and starts its data
		// request.
		try{QuoteCanvas.getInstance(this, "实时行情", symbol).reqdata();}
		catch(Exception e){e.printStackTrace();}
	}
	
	protected boolean checkBuyStock(String szCode, String szPrice, String szQuantity)
	{
		return true;
	}
	
	// Parses a decimal string into hundredths; stops at the first non-digit
	public static long strToLong(String s)
	{
		// ret accumulates digits while decpos counts the digits read after a point.
		long ret = 0;
		int decpos = 0;
		boolean decimal = false;
		for(int i=0; i<s.length(); i++)
		{
		
			char ch = s.charAt(i);
			int digit = 0;
			// A point only switches to decimal mode. A second point is skipped the same way.
			if('.' == ch)
			{
				decimal = true;
				continue;
			}
			switch(ch)
			{
			case '0':digit = 0;break;
			case '1':digit = 1;break;
			case '2':digit = 2;break;
			case '3':digit = 3;break;
			case '4':digit = 4;break;
			case '5':digit = 5;break;
			case '6':digit = 6;break;
			case '7':digit = 7;break;
			case '8':digit = 8;break;
			case '9':digit = 9;break;
			default:
				digit = -1;
				break;
			}
			// Parsing stops at the first character that is neither a digit nor a point, so "1a2"
			// reads as 1 and "-5" as 0.
			if(digit < 0)
				break;
			if(decimal)
				decpos++;
			// A third decimal digit ends parsing without being used, which truncates: "12.345"
			// returns 1234.
			if(decpos>=3)
				return ret;
			ret = ret*10 + digit;
		}
		// The result is scaled to hundredths by the number of decimal digits read: "7" gives 700,
		// "12.5" gives 125 then 1250, and "12.50" gives 1250 directly.
		if(!decimal || 0 == decpos)
			ret = ret * 100;
		else if(1 == decpos)
			ret = ret * 10;
		
		return ret;
	}
	
	public void propertyChange(Object s,Object o, String key)
	{
		System.out.println("key in change:" +key);
		Hashtable quotes = (Hashtable)s;
		// The source is taken as a Hashtable from symbol to price string. With no holdings or no
		// table, prices stay unchanged.
		int count = holdings.size();
		if( count  == 0 || null == quotes)
			return;
		ListModel mdl = getDataModel();
		for(int i=0; i<count; i++)
		{
			Holding hold = (Holding)holdings.elementAt(i);
			String szPrice = (String) quotes.get(hold.symbol);
			System.out.println("symbol:" + hold.symbol + "price:" + szPrice);
			// The parsed value is divided by 100 once more, so a string "1250" parses to 125000
			// and is stored as 1250.
			long price = strToLong(szPrice)/100;
			System.out.println("price:" + price);
			hold.setLastestPrice(price);
		}
		// Every row is rebuilt so the new prices and market values appear.
		try{initData();}catch(Exception e){e.printStackTrace();}
	}
	
	public void reqdata()
	{
		Vector codes = new Vector(5);
		if( holdings == null )
			return;
		int n = holdings.size();
		if( 0 == n)
			return;
		for( int i=0; i<n; i++ )
		{
			codes.addElement(((Holding)holdings.elementAt(i)).symbol);
		}
		try
		{
			// A progress screen is shown and registered with DataStore, and then one request
			// covers every held symbol.
			DataProgress progress = DataProgress.showProgress(this, "持仓刷新", "正在取数据...");
			DataStore.getInstance().registerListener(progress);
			DataStore.getInstance().reqMultiPrice(codes);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public void setCurSymbol(String symbol)
	{
	
	}
}
