package obrano.ui;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import obrano.data.DataStore;
import obrano.data.Holding;

/** 理财 against the stand-in, logged in as a new user. */
public class HoldingTest {

	static void set(Form f, int item, String text) {
		((TextField) f.get(item)).setString(text);
	}

	static void record(HoldingCanvas list, String command, String price, String amount) throws Exception {
		Emulator.press(list, command);
		Form form = (Form) Emulator.shows(Form.class);
		set(form, 1, price);
		set(form, 2, amount);
		Emulator.press(form, "确定");
		Emulator.shows(HoldingCanvas.class);
	}

	@Test
	public void addRecordDetailRefreshAndKeep() throws Exception {
		ObraNo app = Emulator.loggedIn();
		app.holdingProcess();
		HoldingCanvas list = (HoldingCanvas) Emulator.shows(HoldingCanvas.class);

		// 新增股票: a high alert price below the low one is refused
		Emulator.press(list, "新增股票");
		AddHoldingForm add = (AddHoldingForm) Emulator.shows(AddHoldingForm.class);
		set(add, 0, "600000");
		set(add, 1, "9");
		set(add, 2, "12");
		Emulator.press(add, "确定");
		assertEquals("请输入正确的预警价", Emulator.message());
		set(add, 1, "12");
		set(add, 2, "9");
		Emulator.press(add, "确定");
		Emulator.shows(HoldingCanvas.class);
		assertEquals(1, list.getDataModel().getRowCount());
		Emulator.paint(list);

		// 记录买入 twice: amount and average cost; 记录卖出 takes shares off
		record(list, "记录买入", "10.00", "300");
		record(list, "记录买入", "12.00", "100");
		Holding h = (Holding) ((Vector) Emulator.field(null, HoldingCanvas.class, "holdings")).elementAt(0);
		assertEquals(400, h.getAmount());
		assertEquals(1050, h.getCostPrice());
		record(list, "记录卖出", "11.00", "100");
		assertEquals(300, h.getAmount());

		// 明细 fetches the quote: name and price
		Emulator.press(list, "明细");
		HoldingDetailCanvas detail = (HoldingDetailCanvas) Emulator.shows(HoldingDetailCanvas.class);
		Emulator.waitFor("the detail", () -> detail.getDataModel() != null);
		assertEquals("浦发银行", detail.getDataModel().getValueAt(1, 1));
		long price = h.getLastestPrice();
		assertTrue(price > 0);
		// 总盈亏: what the shares gained over their cost
		assertEquals(300 * (price - h.getCostPrice()), h.getTotalPL());
		Emulator.press(detail, "返回");

		// 刷新: the prices of all holdings in one request
		h.setLastestPrice(0);
		Emulator.press(list, "刷新");
		Emulator.waitFor("the prices", () -> h.getLastestPrice() != 0);
		assertEquals(price, h.getLastestPrice());
		assertEquals(ListCanvas.floatToString(price * 300), list.getDataModel().getValueAt(0, 4));

		// 返回 saves; a new start reads the HOLDING store
		Emulator.press(list, "返回");
		java.lang.reflect.Field f = HoldingCanvas.class.getDeclaredField("holdings");
		f.setAccessible(true);
		f.set(null, null);
		HoldingCanvas.loadHoldings();
		Holding back = (Holding) ((Vector) f.get(null)).elementAt(0);
		assertEquals("TD600000", back.symbol);
		assertEquals(300, back.getAmount());
		assertEquals("浦发银行", back.name);

		// a dropped connection, as the reader marks it: 理财 logs in afresh and shows billing's
		// warning; 刷新 then fills the prices
		DataStore.getInstance().setConnected(false);
		back.setLastestPrice(0);
		app.holdingProcess();
		Emulator.showsMessage("账户快过期,请续费");
		Emulator.press(Emulator.current(), "确定");
		Emulator.press(Emulator.shows(HoldingCanvas.class), "刷新");
		Emulator.waitFor("the prices", () -> back.getLastestPrice() != 0);

		// 记录卖出 of every share
		record(list, "记录卖出", "11.00", "300");
		assertEquals(0, back.getAmount());
	}
}
