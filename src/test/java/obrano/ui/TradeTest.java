package obrano.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import obrano.data.CNfsTrade_GTJA;

/** 交易 against the stand-in, as a new user meets it. */
public class TradeTest {
	ObraNo app;
	TradeCanvas canvas;

	static void type(Form f, int item, String text) {
		((TextField) f.get(item)).setString(text);
	}

	static ListModel rows(ListCanvas list, int n) throws Exception {
		Emulator.waitFor(n + " rows", () -> list.getDataModel() != null && list.getDataModel().getRowCount() == n);
		Emulator.paint(list);
		return list.getDataModel();
	}

	/** Runs a TradeCanvas command and waits for the list it shows. */
	ListModel command(String label, String title) throws Exception {
		canvas.setTitle("");
		Emulator.press(canvas, label);
		if (label.startsWith("查询") && !label.equals("查询资金"))
			Emulator.press(Emulator.shows(Form.class), "确定");
		Emulator.waitFor(title, () -> title.equals(canvas.getTitle()));
		return canvas.getDataModel();
	}

	/** 委托交易: opens a new order form. */
	Form orderForm() throws Exception {
		Emulator.press(canvas, "委托交易");
		Form form = (Form) Emulator.field(canvas, TradeCanvas.class, "buySellForm");
		Emulator.waitFor("the order form", () -> Emulator.current() == form);
		return form;
	}

	/** 委托交易: account and money rows 0, buy or sell. */
	void order(boolean buy, String code, String price, String amount) throws Exception {
		Form form = orderForm();
		((ChoiceGroup) form.get(2)).setSelectedIndex(buy ? 0 : 1, true);
		type(form, 3, code);
		type(form, 4, price);
		type(form, 5, amount);
		Emulator.press(form, "确定");
	}

	void password(String pass) throws Exception {
		InputTradePass form = (InputTradePass) Emulator.shows(InputTradePass.class);
		type(form, 0, pass);
		Emulator.press(form, "确认");
	}

	@Test
	public void setUpLogInTradeQueryAndCancel() throws Exception {
		app = Emulator.loggedIn();

		// no settings: broker, area code, department, the parameter form
		app.tradeProcess();
		TradeSetCanvas set = (TradeSetCanvas) Emulator.shows(TradeSetCanvas.class);
		assertEquals("丰华证券", rows(set, 2).getValueAt(0, 0));
		Emulator.press(set, "确定");
		InputZone zone = (InputZone) Emulator.shows(InputZone.class);
		type(zone, 0, "21");
		Emulator.press(zone, "确认");
		assertEquals("区号输入错误", Emulator.message());
		Emulator.press(Emulator.current(), "确定");
		type(zone, 0, "021");
		Emulator.press(zone, "确认");
		Emulator.waitFor("the departments", () -> set.getDataModel().getColumnCount() == 2);
		assertEquals("上海浦东营业部", rows(set, 2).getValueAt(0, 0));
		Emulator.press(set, "确定");
		Form params = (Form) Emulator.shows(Form.class);
		type(params, 3, "880012345");
		Emulator.press(params, "确定");
		CNfsTrade_GTJA saved = new CNfsTrade_GTJA();
		saved.LoadSettings();
		assertEquals("丰华证券", saved.iStockjobber);
		assertEquals("上海浦东营业部", saved.iSalesdepartment);
		assertEquals("0101", saved.op_branch_no);

		// the trade password: empty is refused; a wrong one fails at the login, after the keys
		password("");
		assertEquals("请输入正确密码", Emulator.message());
		Emulator.press(Emulator.current(), "确定");
		password("111111");
		CNfsTrade_GTJA trade = app.trade;
		Emulator.showsMessage("交易密码错误");
		assertFalse(trade.bPasswordlogon);

		// again from the main menu: logged in, the stock accounts listed
		Emulator.press(Emulator.current(), "确定");
		canvas = (TradeCanvas) Emulator.shows(TradeCanvas.class);
		Emulator.press(canvas, "返回");
		app.tradeProcess();
		password("123456");
		Emulator.waitFor("the stock accounts", () -> "查询账号".equals(canvas.getTitle()));
		assertEquals("A100012345", rows(canvas, 3).getValueAt(0, 1));

		// the order form checks the price
		Form form = orderForm();
		type(form, 3, "600000");
		type(form, 4, "1.2.3");
		type(form, 5, "100");
		Emulator.press(form, "确定");
		assertEquals("请输入正确的交易股票价格", Emulator.message());
		Emulator.press(Emulator.current(), "确定");
		Emulator.waitFor("the order form", () -> Emulator.current() == form);
		Emulator.press(form, "取消");
		Emulator.waitFor("the trade list", () -> Emulator.current() == canvas);

		// a buy at or above the price fills: 查询股票, 查询资金, 查询成交
		trade.error_info = null;
		canvas.setTitle("");
		order(true, "600000", "99.00", "100");
		Emulator.waitFor("the order", () -> "委托交易".equals(canvas.getTitle()));
		ListModel held = command("查询股票", "查询股票");
		assertEquals("600000", held.getValueAt(1, 0));
		assertEquals("100股", held.getValueAt(1, 1));
		double last = Double.parseDouble(trade.ilpReply_403[1].last_price);
		ListModel money = command("查询资金", "查询资金");
		assertEquals(200000 - 100 * last, Double.parseDouble((String) money.getValueAt(0, 1)), 0.001);
		ListModel deals = command("查询成交", "查询成交");
		assertEquals("600000", deals.getValueAt(0, 0));
		assertEquals("100", deals.getValueAt(0, 1));

		// a buy below the price waits: 查询委托 lists it, 委托撤单 cancels it
		canvas.setTitle("");
		order(true, "600000", "1.00", "100");
		Emulator.waitFor("the order", () -> "委托交易".equals(canvas.getTitle()));
		String pending = trade.Entrust_no;
		assertEquals(pending, command("查询委托", "查询委托").getValueAt(1, 1));
		assertEquals("2", trade.ilpReply_401[1].Entrust_status);
		canvas.setTitle("");
		Emulator.press(canvas, "委托撤单");
		Form cancel = (Form) Emulator.shows(Form.class);
		type(cancel, 0, pending);
		Emulator.press(cancel, "确定");
		Emulator.waitFor("the cancel", () -> "委托撤单".equals(canvas.getTitle()));
		command("查询委托", "查询委托");
		assertEquals("6", trade.ilpReply_401[1].Entrust_status);
		rows(canvas, 2).getValueAt(0, 0);
		canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		Emulator.press(canvas, "详细描述");
		ListCanvas detail = (ListCanvas) Emulator.shows(showListCanvas.class);
		assertEquals("已撤", detail.getDataModel().getValueAt(11, 1));
		Emulator.press(detail, "返回");

		// selling more than is held is refused
		order(false, "600000", "10.00", "1000");
		Emulator.showsMessage("可卖股份不足");
		Emulator.press(Emulator.current(), "确定");

		// an order on the second stock account (深圳A股) goes to that account
		canvas.setTitle("");
		Form sz = orderForm();
		((ChoiceGroup) sz.get(0)).setSelectedIndex(1, true);
		type(sz, 3, "000002");
		type(sz, 4, "99.00");
		type(sz, 5, "100");
		Emulator.press(sz, "确定");
		Emulator.waitFor("the order", () -> "委托交易".equals(canvas.getTitle()));
		assertEquals("0100012345", trade.stock_account);

		// 查询股票 by account, then by stock on the same form
		canvas.setTitle("");
		Emulator.press(canvas, "查询股票");
		Form how = (Form) Emulator.shows(Form.class);
		((ChoiceGroup) how.get(0)).setSelectedIndex(1, true);
		Emulator.press(how, "确定");
		((ChoiceGroup) how.get(0)).setSelectedIndex(2, true);
		Emulator.press(how, "确定");
		type(how, 2, "600000");
		Emulator.press(how, "确定");
		Emulator.waitFor("the shares", () -> "查询股票".equals(canvas.getTitle()));
		assertEquals("600000", trade.stock_code);

		// 修改交易设置, the department chosen by the select key: the parameter form
		Emulator.press(canvas, "修改交易设置");
		Emulator.waitFor("the brokers", () -> set.getDataModel().getColumnCount() == 1);
		Emulator.press(set, "确定");
		zone = (InputZone) Emulator.shows(InputZone.class);
		type(zone, 0, "021");
		Emulator.press(zone, "确认");
		Emulator.waitFor("the departments", () -> set.getDataModel().getColumnCount() == 2);
		rows(set, 2);
		set.keyPressed(set.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		set.keyPressed(set.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
		Emulator.waitFor("the parameter form", () -> Emulator.current() instanceof Form
				&& "交易参数设置".equals(Emulator.current().getTitle()));
		assertEquals("021", trade.iZone);
		assertEquals("0102", trade.op_branch_no);
	}
}
