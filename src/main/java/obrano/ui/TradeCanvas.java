/*
 * Runs a securities-trading session from one shared list screen. Its commands set a command type
 * and request fields on a shared CNfsTrade_GTJA object, then pass it to DataStore through reqdata
 * or reqkey while a progress screen listens for the reply. Replies return through propertyChange,
 * which checks the error code, advances the key exchange, sends an account query right after logon
 * and otherwise shows the reply rows through setData. The forms and lists built here (cancel
 * number, query method, fund choice, row detail) send their OK and CANCEL commands back to
 * commandAction. There, the OK priority tells which of them raised the command, and the trade
 * object, menuForm and buySellForm carry state from one step to the next.
 */
package obrano.ui;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obrano.data.CNfsTrade;
import obrano.data.CNfsTrade_GTJA;
import obrano.data.CNfsTrade_GTJA.TNFSTradeCmdType;
import obrano.data.DataStore;
import obrano.util.Listener;

/**
 * Single shared screen: CommandListener handles its own menu and every child form's commands, and
 * Listener receives DataStore replies.
 */
public class TradeCanvas extends ListCanvas implements CommandListener, Listener{
	/**
	 * Sole instance, created on the first getInstance call and reused afterwards.
	 */
	private static TradeCanvas self = null;
	
	/**
	 * Request and reply object; callers set its fields before each reqdata. It is replaced on
	 * every getInstance call and cleared on BACK.
	 */
	private CNfsTrade_GTJA trade = null;
	/**
	 * Stored only by the constructor, so a parent passed to later getInstance calls is not kept;
	 * cleared on BACK.
	 */
	private Displayable parent = null;

	/**
	 * Query-method form; query(1) reads its items by fixed position, and it is dropped once the
	 * query is sent.
	 */
	private Form menuForm = null;
	/**
	 * Order-entry form; postTradeBuySell reads items 0 to 5 by position, then drops it.
	 */
	private Form buySellForm = null;
	
	
	/**
	 * Creates the screen once, then always stores the given trade, even when it returns null; null
	 * comes back when either parent or trade is null.
	 */
	public static TradeCanvas getInstance(Displayable parent, String title, CNfsTrade_GTJA trade){
		if(null == self){
			self = new TradeCanvas(parent, title);
		}
		self.trade = trade;
		if(null != parent && null != trade)
			return self;
		else
			return null;
	}
	
	/**
	 * The SCREEN priorities 1 to 10 are the keys commandAction switches on, so changing a priority
	 * changes which action a menu item runs.
	 */
	private TradeCanvas(Displayable parent, String title){
		super(title);
		this.parent = parent;
		addCommand(new Command("返回", Command.BACK, 1));
		addCommand(new Command("登录", Command.SCREEN, 1));
		addCommand(new Command("详细描述", Command.SCREEN, 2));
		addCommand(new Command("委托交易", Command.SCREEN, 3));
		addCommand(new Command("委托撤单", Command.SCREEN, 4));
		addCommand(new Command("查询委托", Command.SCREEN, 5));
		addCommand(new Command("查询成交", Command.SCREEN, 6));
		addCommand(new Command("查询股票", Command.SCREEN, 7));
		addCommand(new Command("查询资金", Command.SCREEN, 8));
		addCommand(new Command("查询账号", Command.SCREEN, 9));
		addCommand(new Command("修改交易设置", Command.SCREEN, 10));
		setCommandListener(this);
	}
	
	/**
	 * Dispatches first on command type, then on priority. OK priorities identify the child screen:
	 * 4 for the detail list, 1 for an account list, 2 for the fund list, 3 for the cancel form and
	 * 5 for the query form.
	 */
	public void commandAction(Command c, Displayable m) {
		int cType = c.getCommandType();
		int cPriority = c.getPriority();
		
		if(Command.BACK == cType){
			ObraNo.getMIDlet().mainProcess();
			parent = null;
			trade = null;
			return;
		}else if(Command.OK == cType){
			switch(cPriority){
			// OK from the detail list built by moreList returns to this screen without sending
			// anything.
			case 4: ObraNo.getMIDlet().display.setCurrent(this);
					break;
			// The selected list row indexes ilpReply_407 directly, so the account list must be
			// built in reply row order. The current command is then sent again with the chosen
			// account.
			case 1:
				showListCanvas list = (showListCanvas)m;
				int selIndex = list.getCurrentIndex();
				if(selIndex < 0) return;
				trade.exchange_type = trade.ilpReply_407[selIndex].exchange_type;
				trade.stock_account = trade.ilpReply_407[selIndex].stock_account;
				reqdata();
				break;
				
			// OK from the fund list built by selectFundAccount copies the chosen fund row and
			// sends the command that was set before the list opened.
			case 2:
				showListCanvas fundlist = (showListCanvas)m;
				selIndex = fundlist.getCurrentIndex();
				if(selIndex < 0) return;
				trade.op_branch_no = trade.ilpReply_200[selIndex].branch_no;
				trade.fund_account = trade.ilpReply_200[selIndex].fund_account;
				trade.Money_type   = trade.ilpReply_200[selIndex].money_type;
	            trade.exchange_type = trade.ilpReply_200[selIndex].exchange_type;
				trade.stock_account = trade.ilpReply_200[selIndex].stock_account;
				reqdata();
				break;
				
			// Item 0 of the cancel form is the number field; the cancel command was already set by
			// menu case 4.
			case 3:
				String entrustNo = ((TextField)((Form)m).get(0)).getString();
				trade.Entrust_no = entrustNo;
				reqdata();
				break;

			// Choice indices 0, 1 and 2 mean all, by account and by stock, as built in
			// queryTypeSelect.
			case 5:
				Form form = (Form)m;
				int type = ((ChoiceGroup)form.get(0)).getSelectedIndex();
				// The first OK on the method form either queries at once or appends the fields
				// that choice needs, and the next OK queries once the fields are there; by stock
				// after by account adds only the code. Items must end up in the order query(1)
				// reads: account choice at 1, stock code at 2.
				if(form.size() > 1 && (type != 2 || form.size() > 2)){
					query(1);
				}
				else{
					if(type == 0){
						query(1);
					}else{
						if(type == 1){
							form.append(selectStockAccount());
						}else if(type == 2){
							if(form.size() == 1)
								form.append(selectStockAccount());
							form.append(new TextField("股票代码", null, 6, TextField.NUMERIC));
						}else{
							query(1);
						}
					}
				}
				break;
			}
		}else if(Command.CANCEL == cType){
			// CANCEL from any child form or list only returns to this screen; the command type set
			// before it stays on the trade object.
			ObraNo.getMIDlet().display.setCurrent(this);
		}else if(Command.SCREEN == cType){
			// Until logon succeeds, only logon (1) and settings (10) run; every other item shows a
			// notice instead.
			if(trade.bPasswordlogon == false && cPriority != 10 && cPriority != 1){
				try {
					TextMessage.messageBox(this, "注意", "请先登录交易服务器", TextMessage.OK);
				} catch (Exception e) {
				}
				return;
			}
			switch (cPriority) {
			case 10:// 交易参数设置
				// The settings screen is shown first and only then asked for its data.
				TradeSetCanvas setupCanvas = TradeSetCanvas.getInstance( this, "交易参数设置", trade);
				ObraNo.getMIDlet().display.setCurrent(setupCanvas);
				setupCanvas.reqdata();
				break;
			case 9:// 查询账号
				// Account query with paging fields reset: direction "1", 10 rows, blank position.
				// These are the same values propertyChange sets after logon.
				trade.Query_direction = "1";
				trade.Request_num = "10";
				trade.Position_str = "";
				trade.exchange_type = "";
				trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Search_StockAccount);
				reqdata();
				break;
			case 8:
				// selectFundAccount returns 0 when it filled the fund fields itself from row 0;
				// otherwise a list is on screen and the send waits for its OK (case 2).
				trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Search_Fund);
					if(selectFundAccount() == 0)
						reqdata();
				break;
			case 7:
				// Cases 7, 6 and 5 set the command and paging fields, then only open the
				// query-method form; the request is sent later by query(1).
				trade.Query_mode = "1";
				trade.Query_direction = "1";
				trade.Request_num = "10";
				trade.Position_str = "";
				trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Search_StockCode);
				query(0);
				break;
				
			case 6:
				trade.Query_mode = "1";
				trade.Query_direction = "1";
				trade.Request_num = "10";
				trade.Position_str = "";
				trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Search_Bargain);
				query(0);
				break;

			case 5:
				trade.Query_direction = "1";
				trade.Request_num = "10";
				trade.Position_str = "";
				trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Search_Entrust);
				query(0);
				break;
			case 4:
				// The command type is set before the form opens, so the form's OK (case 3) sends a
				// cancel.
				trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Retract_Entrust);
				getEntrustNo();
				break;
			case 3:
				// postTradeBuySell reads the form this opens.
				tradeBuySell();
				break;

			case 1:
				trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Logon);
				reqdata();
				break;
			case 2:
				// Shows the detail of the highlighted row for the last reply type.
				moreList();
				break;
			}
		}
	}
	
	/**
	 * Reads the order form by position. Items 0 and 1 are choices whose indexes map straight to
	 * rows of ilpReply_407 and ilpReply_200, so those choices must list rows in reply order. Item
	 * 2 is the direction, and items 3 to 5 are code, price and amount.
	 */
	public void postTradeBuySell(){
		//股东账号
		int index = ((ChoiceGroup)buySellForm.get(0)).getSelectedIndex();
		trade.exchange_type = trade.ilpReply_407[index].exchange_type;
		trade.stock_account = trade.ilpReply_407[index].stock_account;
		//资金账号
		index = ((ChoiceGroup)buySellForm.get(1)).getSelectedIndex();
		trade.op_branch_no  = trade.ilpReply_200[index].branch_no;
	    trade.fund_account = trade.ilpReply_200[index].fund_account;
		trade.Money_type   = trade.ilpReply_200[index].money_type;
	    //操作类型
		index = ((ChoiceGroup)buySellForm.get(2)).getSelectedIndex();
		// Direction index 0 sends "1" (shown as buy in the entrust detail); any other index sends
		// "2".
		if(index == 0)
			trade.entrust_bs = "1";
		else
			trade.entrust_bs = "2";
		//股票代码
		String s = ((TextField)buySellForm.get(3)).getString();
		trade.stock_code = s;
		//委托价格
		s = ((TextField)buySellForm.get(4)).getString();
		s = formatPrice(s);
		trade.entrust_price = s;
		//委托数量
		s = ((TextField)buySellForm.get(5)).getString();
		trade.entrust_amount = s;
		
		// Dropped before sending, so the next tradeBuySell builds a fresh form.
		buySellForm = null;
		
		//发出委托
		trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_BuySell);
		reqdata();
	}

	/**
	 * Returns the price string unchanged, so the price goes out as typed.
	 */
	private String formatPrice(String price){
		return price;
	}
	
	/**
	 * While not logged on, any command type the caller set is replaced by logon. The progress
	 * screen is registered before the request so that it receives the reply; failures are only
	 * printed.
	 */
	public void reqdata() {
		if(trade.bPasswordlogon == false){
			trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Logon);
		}
		
		try {
			DataProgress dataShow = DataProgress.showProgress(this,"证券交易","正在取数据...");
			DataStore.getInstance().registerListener(dataShow);
			DataStore.getInstance().reqTrade(trade);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as reqdata, but asks DataStore for key exchange; that reply arrives in
	 * propertyChange under the key "trade_key".
	 */
	public void reqkey() {
		try {
			DataProgress dataShow = DataProgress.showProgress(this,"证券交易","正在与交易服务器交换数据...");
			DataStore.getInstance().registerListener(dataShow);
			DataStore.getInstance().reqTradeKey(trade);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void tradeBuySell(){
		//进入委托买卖操作
		buySellForm = new TradeBuySellForm(this, "股票委托买卖", trade);
		ObraNo.getMIDlet().display.setCurrent(buySellForm);
	}

	/**
	 * A "trade_key" reply marks the client key ready and hands control to the MIDlet's trade
	 * process. Any other reply is dropped after an error message. Otherwise it may start the next
	 * key step, chain an account query after logon so that rows_407 is filled for later account
	 * choices, or render the reply.
	 */
	public void propertyChange(Object src, Object oldV, String key) {
		System.out.println("propertychange in trade canvas Key:" + key);
		if(key.equals("trade_key")){
			trade.iNfsKey.setClientKeyReady();
			ObraNo.getMIDlet().tradeProcess();
		}else{
			//检查出错信息
			int err = ShowTradeErrorInfo();
			if( err == 0){
				if(isKeyGetting() == true){
					return;
				}
				if(trade.iTradetype == TNFSTradeCmdType.TRADE_Logon){
					trade.Query_direction = "1";
					trade.Request_num = "10";
					trade.Position_str = "";
					trade.exchange_type = "";
					trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Search_StockAccount);
					reqdata();
				}else 
					setData();
			}
		}
	}
	
	/**
	 * Steps the key type PUK, then AES, then OK, sending one request per step and returning true
	 * so that the caller stops. Trace: PUK reply sets AES and resends logon. The AES reply sets OK
	 * and resends, and reqdata still forces logon because bPasswordlogon is false. The next reply
	 * reaches default, marks the session logged on and returns false.
	 */
	private boolean isKeyGetting(){
		CNfsTrade nfs = trade.iNfsKey;
		switch(nfs.iKeyType){
		case CNfsTrade.ENCRPT_KEY_PUK:
			nfs.iKeyType = CNfsTrade.ENCRPT_KEY_AES;
            trade.SetTradeCmdType(TNFSTradeCmdType.TRADE_Logon);
            reqdata();
            return true;  	
		case CNfsTrade.ENCRPT_KEY_AES:
			nfs.iKeyType = CNfsTrade.ENCRPT_KEY_OK;
			reqdata();
			return true; 		
		default:
			trade.bPasswordlogon = true;
			return false;
		}		
	}
	
	/**
	 * The detail view uses the screen's current index, not the index passed in.
	 */
	public void itemSelected(int iIndex) {
		moreList();
	}
	
	public void setCurSymbol(String symbol) {
	}
	
	/**
	 * "0" maps to RMB and "1" to US dollars; any other code, unknown ones included, maps to HK
	 * dollars. A null code throws NullPointerException from equals.
	 */
	private String getMoneyType(String money_type){
		if(money_type.equals("0"))
			return "人民币";
		else if(money_type.equals("1"))
			return "美元";
		else 
			return "港币";
	}
	/**
	 * The number field must stay at index 0 for OK case 3. Both commands use priority 3, so OK
	 * routes to that case.
	 */
	private void getEntrustNo(){
		Form form = new Form("委托撤单");
		form.append(new TextField("撤单号", null, 10, TextField.NUMERIC));
		form.append("请输入您要撤单的委托号");
		
		form.addCommand(new Command("取消",Command.CANCEL,3));
		form.addCommand(new Command("确定",Command.OK,3));
		
		form.setCommandListener(this);
		ObraNo.getMIDlet().display.setCurrent(form);
	}
	/**
	 * One entry per ilpReply_407 row in row order, so the selected index is the row index that
	 * commandAction and query(1) look up.
	 */
	private ChoiceGroup selectStockAccount(){
		ChoiceGroup group = new ChoiceGroup("选择股东账号", Choice.EXCLUSIVE);
		for(int i=0; i<trade.rows_407; i++){
			String str = trade.ilpReply_407[i].stock_account + "(" + trade.ilpReply_407[i].exchange_name + ")";
			group.append(str, null);
		}
		return group;
	}
	/**
	 * One entry per fund row in row order, labelled only by currency.
	 */
	private ChoiceGroup selectMoneyType( ){
		ChoiceGroup group = new ChoiceGroup("选择资金账号", Choice.EXCLUSIVE);
		for(int i=0; i<trade.rows_200; i++){
			String str = getMoneyType(trade.ilpReply_200[i].money_type);
			group.append(str, null);
		}
		return group;
	}
	/**
	 * A list is shown only when there is more than one fund row and no exchange type is set yet.
	 * It returns rows_200 (always above 1 on that path) so that the caller waits for the list's
	 * OK. Otherwise it copies row 0 and returns 0.
	 */
	public int selectFundAccount(){
		if(trade.rows_200 > 1 && trade.exchange_type.length() == 0){
			showListCanvas list = new showListCanvas("请选择资金账号：");
			ListModel model = list.getDataModel();
			if(null == model) model = new ListModel();
			model.getData().removeAllElements();
			
			Vector moneytypes = new Vector();
			for(int i=0; i < trade.rows_200; i++){
				String moneyType = getMoneyType(trade.ilpReply_200[i].money_type);
				moneytypes.addElement(moneyType);
			}//end for
			try {
				// A single currency column; OK priority 2 leads to case 2 in commandAction, which
				// uses the same row index.
				model.addColumn("币种", ListModel.columnString, false, moneytypes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.setDataModel(model);
			list.addCommand(new Command("取消",Command.CANCEL,2));
			list.addCommand(new Command("确定",Command.OK,2));
			list.setCommandListener(this);

			ObraNo.getMIDlet().display.setCurrent(list);
			return trade.rows_200;
		}else{
			trade.op_branch_no = trade.ilpReply_200[0].branch_no;
			trade.fund_account = trade.ilpReply_200[0].fund_account;
			trade.Money_type   = trade.ilpReply_200[0].money_type;
		    trade.exchange_type = trade.ilpReply_200[0].exchange_type;
			trade.stock_account = trade.ilpReply_200[0].stock_account;
		}
		return 0;
	}

	/**
	 * Fills two parallel vectors, row labels and values, with column titles that depend on the
	 * last command type. An empty reply becomes one row with a no-records message. An unlisted
	 * type leaves both titles null and both columns empty.
	 */
	private void setData() {
		String name1 = null;
		String name2 = null;
		ListModel model = this.getDataModel();
	    		
		if(null == model) model = new ListModel();
	    model.getData().removeAllElements();
	    Vector name=new Vector();
		Vector value=new Vector();

		switch(trade.iTradetype){
        case TNFSTradeCmdType.TRADE_Logon:
        this.setTitle("交易状态");
        name1 = "选项";name2 = "描述";
		name.addElement("状态");	//选项
		value.addElement("已登录");	//细节
		name.addElement("营业部");
		value.addElement(trade.op_branch_no);
		name.addElement("币种");
		value.addElement(getMoneyType(trade.Money_type));
		// Logon success is recorded here, and also in isKeyGetting, which unlocks the rest of the
		// menu.
		trade.bPasswordlogon = true;			
        // Logon time in milliseconds since the epoch.
        trade.iNfsKey.LogonTime = Calendar.getInstance().getTime().getTime();
			break;
        case TNFSTradeCmdType.TRADE_Search_StockAccount:
        this.setTitle("查询账号");
        name1 = "市场类型";name2 = "帐号";
        if(trade.rows_407 == 0){
        	name.addElement("查询");
        	value.addElement("无账号记录");
        	break;
        }
        for(int i=0;i<trade.rows_407;i++)
        {				
        	name.addElement(trade.ilpReply_407[i].exchange_name);
        	value.addElement(trade.ilpReply_407[i].stock_account);
        }		
			break;
		case TNFSTradeCmdType.TRADE_Search_StockCode:
		this.setTitle("查询股票");
		name1 = "股票代码";name2 = "持仓";
        if(trade.rows_403 == 0){
        	name.addElement("查询");
        	value.addElement("无股票记录");
        	break;
        }
        String str;
		for(int i=0;i<trade.rows_403;i++)
        {
			//得到持仓量的单位说明
			if(trade.ilpReply_403[i].hand_flag.equals("0")){
				str = "手";
			}else{
				str = "股";
			}
			name.addElement(trade.ilpReply_403[i].stock_code);
        	value.addElement(String.valueOf(trade.ilpReply_403[i].current_amount) + str);
        }		
			break;
        case TNFSTradeCmdType.TRADE_Search_Entrust:
        this.setTitle("查询委托");
        name1 = "股票代码";name2 = "委托号";
        if(trade.rows_401 == 0){
        	name.addElement("查询");
        	value.addElement("无委托记录");
        	break;
        }
        for(int i=0;i<trade.rows_401;i++)
        {
        	name.addElement(trade.ilpReply_401[i].stock_code);
        	value.addElement(trade.ilpReply_401[i].Entrust_no);
        }
			break;
		case TNFSTradeCmdType.TRADE_Search_Fund:
		this.setTitle("查询资金");
		name1 = "币种"; name2 = "金额";
        if(trade.rows_405 == 0){
        	name.addElement("查询");
        	value.addElement("无资金记录");
        	break;
        }
        for(int i=0;i<trade.rows_405;i++)
        {
        	name.addElement(getMoneyType(trade.ilpReply_405[i].Money_type));
        	value.addElement(trade.ilpReply_405[i].Enable_balance);
        }			
			break;    
		case TNFSTradeCmdType.TRADE_Search_Bargain:
		this.setTitle("查询成交");
		name1 = "股票代码";name2 = "成交数量";
        if(trade.rows_402 == 0){
        	name.addElement("查询");
        	value.addElement("无成交记录");
        	break;
        }
        for(int i=0;i<trade.rows_402;i++)
        {
        	name.addElement(trade.ilpReply_402[i].stock_code);
       	    value.addElement(trade.ilpReply_402[i].Business_amount);
        }	
			break;
		case TNFSTradeCmdType.TRADE_BuySell:
		this.setTitle("委托交易");
		name1 = "股票代码";name2 = "委托号";
		name.addElement(trade.stock_code);
        	value.addElement(trade.Entrust_no);
			break;
		case TNFSTradeCmdType.TRADE_Retract_Entrust:
			this.setTitle("委托撤单");
			name1 = "委托号";name2 = "描述";
			name.addElement(trade.Entrust_no);
        	value.addElement("撤单请求已提交");
				break;
		default:
			break;
		}        
	    // Each case adds labels and values in pairs, so the two columns always have the same
	    // length.
	    try {
			model.addColumn(name1, ListModel.columnString, false, name);
			model.addColumn(name2, ListModel.columnString, false, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    this.setDataModel(model);
	    model.fireDataChanged();
		return;
	}

	
	/**
	 * Checks that the screen has data and a row is highlighted, then builds a two-column label and
	 * value list for that row. Each case checks the row against its own reply count; if the row is
	 * out of range, the detail list is empty. The titles are set on this screen, not on the new
	 * list.
	 */
	public void moreList() {
		showListCanvas list = new showListCanvas("明细");
		int iRow = 0;
		ListModel model = this.getDataModel();
		iRow = this.getCurrentIndex();
		try{
			if(null == model){
				TextMessage.messageBox(this, "注意", "没有数据！", TextMessage.OK);
				return;
			}else{
				if(iRow < 0 || iRow > model.getRowCount()) {
				    TextMessage.messageBox(this, "注意", "没有数据！", TextMessage.OK);
				    return;
				}
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}
		String str = "";
		model = list.getDataModel();
		if(null == model) model = new ListModel();
		model.getData().removeAllElements();
	    Vector name=new Vector();
		Vector value=new Vector();
		switch(trade.iTradetype){
		case TNFSTradeCmdType.TRADE_Search_StockAccount:
			this.setTitle("查询账号 详情");
			if( iRow >= trade.rows_407 ){
				break;
			}
			name.addElement("市场类型");
			// Exchange codes are shown through Get_Exchange_Type; unknown codes show as 未标.
			value.addElement(Get_Exchange_Type(trade.ilpReply_407[iRow].exchange_type));
			name.addElement("市场名称");			
			value.addElement(trade.ilpReply_407[iRow].exchange_name);
			name.addElement("股东代码");
			value.addElement(trade.ilpReply_407[iRow].stock_account);
			break;
		case TNFSTradeCmdType.TRADE_Search_StockCode:
			this.setTitle("查询股票 详情");
			if( iRow >= trade.rows_403 ){
				break;
			}
			name.addElement("市场类型");
			value.addElement(Get_Exchange_Type(trade.ilpReply_403[iRow].exchange_type));
			name.addElement("股东代码");
			value.addElement(trade.ilpReply_403[iRow].stock_account);
			name.addElement("股票代码");
			value.addElement(trade.ilpReply_403[iRow].stock_code);
			name.addElement("股票名称");
			value.addElement(trade.ilpReply_403[iRow].Stock_name);
			//得到持仓量的单位说明
			if(trade.ilpReply_403[iRow].hand_flag.equals("0")){
				str = "手";
			}else{
				str = "股";
			}
			name.addElement("持仓总量");
			value.addElement(String.valueOf(trade.ilpReply_403[iRow].current_amount) + str);
			
			name.addElement("可卖股票");
			value.addElement(String.valueOf(trade.ilpReply_403[iRow].enable_amount) + str);
			
			name.addElement("最新价格");
			value.addElement(trade.ilpReply_403[iRow].last_price);
			name.addElement("成本价格");
			value.addElement(trade.ilpReply_403[iRow].cost_price);
			name.addElement("买卖盈亏");
			value.addElement(trade.ilpReply_403[iRow].income_balance);
			name.addElement("市值");
			value.addElement(trade.ilpReply_403[iRow].market_value);
			break;
		case TNFSTradeCmdType.TRADE_Search_Entrust:
			this.setTitle("查询委托 详情");
			if( iRow >= trade.rows_401 ){
				break;
			}
			name.addElement("合同编号");
			value.addElement(trade.ilpReply_401[iRow].Entrust_no);
			name.addElement("市场类型");
			value.addElement(Get_Exchange_Type(trade.ilpReply_401[iRow].exchange_type));
			name.addElement("股东代码");
			value.addElement(trade.ilpReply_401[iRow].stock_account);
			name.addElement("股票代码");
			value.addElement(trade.ilpReply_401[iRow].stock_code);
			name.addElement("股票名称");
			value.addElement(trade.ilpReply_401[iRow].Stock_name);
			name.addElement("买卖方向");
			// "1" shows as buy; any other code shows as sell.
			if(trade.ilpReply_401[iRow].entrust_bs.equals("1")){
				value.addElement("买入");
			}else
				value.addElement("卖出");
			name.addElement("委托价格");
			value.addElement(trade.ilpReply_401[iRow].entrust_price);
			name.addElement("委托数量");
			value.addElement(trade.ilpReply_401[iRow].entrust_amount);
			name.addElement("成交数量");
			value.addElement(trade.ilpReply_401[iRow].Business_amount);
			name.addElement("成交价格");
			value.addElement(trade.ilpReply_401[iRow].Business_price);

			name.addElement("申报时间");
			value.addElement(trade.ilpReply_401[iRow].Report_time);
			name.addElement("委托状态");
			value.addElement(Get_Entrust_status(trade.ilpReply_401[iRow].Entrust_status));
			name.addElement("状态名称");
			value.addElement(trade.ilpReply_401[iRow].Entrust_name);
			name.addElement("废单原因");
			value.addElement(trade.ilpReply_401[iRow].Cancel_info);
			break;
		case TNFSTradeCmdType.TRADE_Search_Fund:
			this.setTitle("查询资金 详情");
			if( iRow >= trade.rows_405 ){
				break;
			}
			name.addElement("币种类型");
			value.addElement(trade.ilpReply_405[iRow].Money_type);
			name.addElement("资金余额");
			value.addElement(trade.ilpReply_405[iRow].Current_balance);
			name.addElement("可用资金");
			value.addElement(trade.ilpReply_405[iRow].Enable_balance);
			name.addElement("可取资金");
			value.addElement(trade.ilpReply_405[iRow].Fetch_balance);
			name.addElement("预计利息");
			value.addElement(trade.ilpReply_405[iRow].Interest);			
			name.addElement("资产总值");
			value.addElement(trade.ilpReply_405[iRow].Asset_balance);

			break;
		case TNFSTradeCmdType.TRADE_Search_Bargain:
			this.setTitle("查询成交 详情");
			if( iRow >= trade.rows_402 ){
				break;
			}
			name.addElement("流水号");
			value.addElement(trade.ilpReply_402[iRow].Serial_no);
			name.addElement("成交日期");
			value.addElement(trade.ilpReply_402[iRow].Business_date);
			name.addElement("市场类型");
			value.addElement(Get_Exchange_Type(trade.ilpReply_402[iRow].exchange_type));
			name.addElement("股东代码");
			value.addElement(trade.ilpReply_402[iRow].stock_account);
			name.addElement("股票代码");
			value.addElement(trade.ilpReply_402[iRow].stock_code);
			name.addElement("股票名称");
			value.addElement(trade.ilpReply_402[iRow].Stock_name);
			name.addElement("买卖方向");
			if(trade.ilpReply_402[iRow].entrust_bs.equals("1"))
				value.addElement("买入");
			else
				value.addElement("卖出");
			name.addElement("成交价格");
			value.addElement(trade.ilpReply_402[iRow].Business_price);
			name.addElement("成交数量");
			value.addElement(trade.ilpReply_402[iRow].Business_amount);
			name.addElement("成交时间");
			value.addElement(trade.ilpReply_402[iRow].Business_time);			
			name.addElement("成交状态");
			// Status "0" means filled, "2" means rejected, and any other value shows as confirmed.
			if(trade.ilpReply_402[iRow].Business_status.equals("0"))
				value.addElement("成交");
			else if(trade.ilpReply_402[iRow].Business_status.equals("2"))
				value.addElement("废单");
			else
				value.addElement("确认");
			name.addElement("交易类型");
			// Type "0" means buy or sell; any other value means a cancel.
			if(trade.ilpReply_402[iRow].Business_type.equals("0"))
				value.addElement("买卖");
			else
				value.addElement("撤单");

			name.addElement("废单原因");
			value.addElement(trade.ilpReply_402[iRow].Cancel_info);

			name.addElement("合同编号");
			value.addElement(trade.ilpReply_402[iRow].Entrust_no);
			break;
		}

		try {
			model.addColumn("选项", ListModel.columnString, false, name);
			model.addColumn("选项值", ListModel.columnString, false, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		list.setDataModel(model);
		// OK priority 4 leads commandAction back to this screen.
		list.addCommand(new Command("返回",Command.OK,4));
		list.setCommandListener(this);

		ObraNo.getMIDlet().display.setCurrent(list);
		return;
	}
	
	/**
	 * Maps exchange codes to market names; an unmatched code returns 未标.
	 */
	private String Get_Exchange_Type(String iExchange_Type){
		if(iExchange_Type.equals("1"))
			return "上海A股";
		if(iExchange_Type.equals("2"))
			return "深圳A股";
		if(iExchange_Type.equals("8"))
		    return "创业版";
		if(iExchange_Type.equals("D"))
			return "上海B股";
		if(iExchange_Type.equals("H"))
			return "深圳B股";
		if(iExchange_Type.equals("9"))
			return "转让(RMB)";
		if(iExchange_Type.equals("A"))
			return "转让(US)";
		if(iExchange_Type.equals("B"))
			return "转让(HK)";
		return "未标";
	}
	
	/**
	 * Codes 3 and 4 share one label, as do 6 and 7; "1" and any unlisted code return 未知.
	 */
	private String Get_Entrust_status(String iStatus){
		if(iStatus.equals("0"))
			return "未报";
		if(iStatus.equals("2"))
			return "已报";
		if(iStatus.equals("3"))
			return "待撤";
		if(iStatus.equals("4"))
			return "待撤";
		if(iStatus.equals("5"))
			return "部撤";
		if(iStatus.equals("6"))
			return "已撤";
		if(iStatus.equals("7"))
			return "已撤";
		if(iStatus.equals("8"))
			return "已成";
		if(iStatus.equals("9"))
			return "已废";
		return "未知";
	}
	
	/**
	 * Builds a new form each time with the method choice at index 0. Its commands use priority 5,
	 * so OK reaches case 5 in commandAction, which appends the extra items.
	 */
	private void queryTypeSelect(){
		menuForm = new Form("请选择查询方式");
		ChoiceGroup group = new ChoiceGroup("查询方式", Choice.EXCLUSIVE);
		group.append("全部", null);
		group.append("指定帐号", null);
		group.append("指定股票", null);
		
		menuForm.addCommand(new Command("取消",Command.CANCEL,5));
		menuForm.addCommand(new Command("确定",Command.OK,5));
		menuForm.append(group);
		menuForm.setCommandListener(this);
		ObraNo.getMIDlet().display.setCurrent(menuForm);
		return;
	}
	
	/**
	 * Type 0 opens the method form. Any other type reads the finished form and sends the request.
	 * "All" clears only stock_code, so the exchange type and account from an earlier query stay on
	 * the trade object.
	 */
	private void query(int type){
		if(0 == type)
			queryTypeSelect();
		else{
			//取出用户选择得查询方式
			int queryType = ((ChoiceGroup)menuForm.get(0)).getSelectedIndex();
			int selIndex = 0;
			String str = null;
			switch(queryType){
			case 0:
				trade.stock_code = "";
				break;
			case 2:
				//取出股票代码
				str = ((TextField)menuForm.get(2)).getString();
				// The code must be exactly 6 characters; on any other length the form stays open
				// so the user can correct it.
				if(str.length() != 6){
					try {
						TextMessage.messageBox(menuForm, "注意", "请输入正确得股票代码!", TextMessage.OK);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				trade.stock_code = str;
				// 指定股票时同样需要股东账号
			case 1:
				//取出股东账号
				selIndex = ((ChoiceGroup)menuForm.get(1)).getSelectedIndex();
				trade.exchange_type = trade.ilpReply_407[selIndex].exchange_type;
				trade.stock_account = trade.ilpReply_407[selIndex].stock_account;
				break;
			}

			// Dropped so that the next query builds a new form; commandAction case 5 relies on a
			// fresh form starting at size 1.
			menuForm = null;

			ObraNo.getMIDlet().display.setCurrent(this);
			reqdata();
		}
		return;
	}

	/***
	 * 检查交易返回的ERROR，如果出错则弹出提示框并返回1，
	 * 没有错误则返回0
	 */
	private int ShowTradeErrorInfo(){
		// Only codes below -50 count as errors; for -50 itself or any higher code it returns 0 and
		// the reply is processed. Error number "-2001" also resets the trade object before the
		// message is shown.
		if(trade.Get_ErrorCode() < -50) {
			
				//股东代码错误
				if(trade.error_no.trim().equals("-2001"))
					trade.Reset();
			
			try {	                
                    TextMessage.messageBox(this ,"注意",trade.error_info, TextMessage.OK);
			} catch (Exception e) {	
				e.printStackTrace();
			}
			System.out.println("error info,err code:" + trade.Get_ErrorCode());
			System.out.println("error msg:" + trade.error_info);
			return 1;
		}
		return 0;
	}

}
