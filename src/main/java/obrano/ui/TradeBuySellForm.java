/*
 * Order-entry form for a buy or sell, opened over a TradeCanvas and filled from the account and
 * fund rows already held in the trade object. On OK the fields are checked; if they pass, control
 * returns to the parent canvas, which posts the order. Any other command just returns to the
 * parent.
 */
package obrano.ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obrano.data.CNfsTrade_GTJA;

public class TradeBuySellForm extends Form implements CommandListener {

	private TradeCanvas parent = null;
	private CNfsTrade_GTJA trade = null;

	public TradeBuySellForm(TradeCanvas c, String title, CNfsTrade_GTJA t) {
		super(title);
		addCommand(new Command("确定", Command.OK, 1));
		addCommand(new Command("取消", Command.CANCEL, 1));
		setCommandListener(this);

		parent = c;
		trade = t;
		
		// The items end up as 0 account, 1 fund account, 2 buy/sell, 3 code, 4 price, 5 quantity.
		// checkParameter reads items 3, 4 and 5 by these positions.
		append(selectStockAccount());
		append(selectMoneyType());
		ChoiceGroup choice = new ChoiceGroup("方式",Choice.EXCLUSIVE);
		choice.append("买入",null);
		choice.append("卖出",null);
		append(choice);
		append(new TextField("股票代码", null, 6, TextField.NUMERIC));
		append(new TextField("价格", null, 15, TextField.ANY));
		append(new TextField("数量", null, 10, TextField.NUMERIC));
	}
	
	public void commandAction(Command c, Displayable d) {
		if(Command.OK == c.getCommandType()) {
			if(!checkParameter())return;
			ObraNo.getMIDlet().display.setCurrent(parent);
			parent.postTradeBuySell();
		}else {
			ObraNo.getMIDlet().display.setCurrent(parent);		
		}
	}

	private ChoiceGroup selectStockAccount() {
		ChoiceGroup choice = new ChoiceGroup("选择股东账号",Choice.EXCLUSIVE);
		// One entry per row up to rows_407, labelled as account(exchange).
		for(int i=0;i<trade.rows_407;i++ ) {
			choice.append(trade.ilpReply_407[i].stock_account + "(" + trade.ilpReply_407[i].exchange_name +")",null);
		}
		return choice;
	}

	private ChoiceGroup selectMoneyType() {
		ChoiceGroup choice = new ChoiceGroup("选择资金账号",Choice.EXCLUSIVE);
		for(int i=0;i<trade.rows_200;i++ ) {
			choice.append(getMoneyType(trade.ilpReply_200[i].money_type),null);
		}
		return choice;
	}

	/**
	 * Maps a currency code: "0" to 人民币, "1" to 美元, and any other value to 港币.
	 */
	private String getMoneyType(String type) {
		if(type.equals("0")) return "人民币";
		if(type.equals("1")) return "美元";
		return "港币";
	}

	/**
	 * A failed check shows a message box over this form and returns false, so commandAction stays
	 * on the form.
	 */
	private boolean checkParameter() {
		try {
			if(((TextField)get(3)).getString().length() !=6) {
				TextMessage.messageBox(this,"注意","请输入正确的股票代码",TextMessage.OK);
				return false;
			}
			if(((TextField)get(5)).getString().length()== 0) {
				TextMessage.messageBox(this,"注意","请输入交易股票数量",TextMessage.OK);
				return false;
			}
			String price = ((TextField)get(4)).getString();
			int priceLen = price.length();
			if(0 == priceLen) {
				TextMessage.messageBox(this,"注意","请输入交易股票价格",TextMessage.OK);
				return false;
			}
			char tchar;
			boolean hasPoint = false,bError = false;
			// Accepts only digits with at most one point: "12.50" passes, while "1.2.5" and "-3"
			// fail.
			for(int i=0;i<priceLen;i++) {
				tchar = price.charAt(i);
				if('.' == tchar && !hasPoint) {
					hasPoint = true;
				}else if('.' == tchar && hasPoint) {
					bError = true;
					break;
				}else if(tchar < '0' || tchar > '9') {
					bError = true;
					break;
				}
			}
			if(bError) {
				TextMessage.messageBox(this,"注意","请输入正确的交易股票价格",TextMessage.OK);
				return false;
			}
		
		}catch(Exception e) {
			return true;
		}
		return true;
	}
}
