package obrano.ui;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import obrano.data.KlineData;
import obrano.data.MinlineData;

/** 大盘, 行情, 分时 and K线 against the stand-in, logged in as a new user. */
public class QuoteJobsTest {
	static ObraNo app;

	@BeforeClass
	public static void logIn() throws Exception {
		app = Emulator.loggedIn();
	}

	static ListModel rows(ListCanvas c, int columns) throws Exception {
		Emulator.waitFor("the table", () -> c.getDataModel() != null && c.getDataModel().getColumnCount() == columns);
		return c.getDataModel();
	}

	static QuoteCanvas quoteFor(String code, int market) throws Exception {
		app.quoteProcess(null);
		QuoteCanvas quote = QuoteCanvas.getInstance(app.grid, "实时行情", null);
		Emulator.press(quote, "换股票");
		InputSymbol input = (InputSymbol) Emulator.shows(InputSymbol.class);
		((TextField) input.get(0)).setString(code);
		Emulator.press(input, "确认");
		if (market >= 0) {
			((ChoiceGroup) input.get(2)).setSelectedIndex(market, true);
			Emulator.press(input, "确认");
		}
		return quote;
	}

	@Test
	public void indexListThenQuoteOfTheFirstRow() throws Exception {
		app.indexProcess();
		IndexCanvas index = IndexCanvas.getInstance(app.grid, "大盘指数");
		ListModel list = rows(index, 4);
		assertEquals(2, list.getRowCount());
		assertEquals("深证成指 ", list.getValueAt(1, 0));
		Emulator.paint(index);
		QuoteCanvas quote = QuoteCanvas.getInstance(index, "实时行情", null);
		quote.setData(null);
		Emulator.press(index, "行情");
		ListModel table = rows(quote, 3);
		assertEquals("000001", table.getValueAt(1, 1));
		assertEquals("上证指数", table.getValueAt(2, 1));
	}

	@Test
	public void quoteChecksTheCodeAndAsksTheMarketOfAnAmbiguousOne() throws Exception {
		QuoteCanvas quote = quoteFor("12345", -1);
		assertEquals("请正确输入股票代码", Emulator.message());
		Emulator.press(Emulator.current(), "确定");

		quote.setData(null);
		quote = quoteFor("000001", 1);
		ListModel table = rows(quote, 3);
		assertEquals(17, table.getRowCount());
		assertEquals("000001", table.getValueAt(1, 1));
		assertEquals("平安银行", table.getValueAt(2, 1));
		// the order book around the last price: 卖一 a cent above, 买一 at it
		double last = Double.parseDouble((String) table.getValueAt(5, 1));
		assertEquals(last + 0.01, Double.parseDouble((String) table.getValueAt(13, 1)), 0.001);
		assertEquals(last, Double.parseDouble((String) table.getValueAt(14, 1)), 0.001);
		assertTrue(Double.parseDouble((String) table.getValueAt(9, 1)) >= Double.parseDouble((String) table.getValueAt(7, 1)));

		// scrolled down to the last row, a tap on the row highlighted keeps it
		for (int i = 0; i < 16; i++)
			quote.keyPressed(quote.getKeyCode(Canvas.DOWN));
		Emulator.paint(quote);
		quote.pointerPressed(100, 270);
		assertEquals(16, quote.getCurrentIndex());
	}

	@Test
	public void minuteLineAndItsCursorThenDailyAndWeeklyBars() throws Exception {
		QuoteCanvas quote = quoteFor("600036", -1);
		quote.setData(null);
		ListModel table = rows(quote, 3);
		Emulator.press(quote, "分时");
		Minute minute = Minute.getInstance();
		// the cursor starts on the last of the day's 240 minutes
		Emulator.waitFor("the minute line", () -> field(minute, Minute.class, "index").equals(239));
		Vector samples = (Vector) field(minute, Minute.class, "mdata");
		assertEquals(240, samples.size());
		minute.keyPressed(minute.getKeyCode(Canvas.LEFT));
		assertEquals(238, field(minute, Minute.class, "index"));
		// the readout's time: the afternoon runs 13:00 to 14:59
		Method formatTime = Minute.class.getDeclaredMethod("formatTime", int.class);
		formatTime.setAccessible(true);
		assertEquals("13:00", formatTime.invoke(minute, ((MinlineData) samples.elementAt(120)).minute));
		assertEquals("14:59", formatTime.invoke(minute, ((MinlineData) samples.elementAt(239)).minute));
		// a tap on a chart with no samples yet does nothing
		new Minute().pointerPressed(100, 100);

		Emulator.press(minute, "切换到K线");
		Kline kline = Kline.getInstance();
		Vector daily = bars(kline);
		assertTrue(daysApart(daily) < 2);
		// today's bar: 今开, 日高, 日低 and 最新 of the quote
		KlineData today = (KlineData) daily.lastElement();
		int[] figures = { today.open, today.high, today.low, today.close };
		int[] row = { 4, 7, 8, 5 };
		for (int i = 0; i < 4; i++)
			assertEquals(table.getValueAt(row[i], 1), ListCanvas.floatToString(figures[i]));
		// 日线 is offered first; once chosen, 周线 takes its place
		Emulator.press(kline, "日线");
		bars(kline);
		Emulator.press(kline, "周线");
		Vector weekly = bars(kline);
		assertEquals(7, daysApart(weekly.subList(0, weekly.size() - 1)), 0);
	}

	@Test
	public void aMinuteWithNoTradeYetAndKlinesOfOneOrFiveBars() throws Exception {
		// prices 10.00, none yet, 10.10 on a close of 10.00: the scale runs 9.90 to 10.10
		Vector samples = new Vector();
		for (int p : new int[] { 1000, 0, 1010 }) {
			MinlineData m = new MinlineData();
			m.currPrice = p;
			m.volume = 100;
			m.lastclose = 1000;
			samples.addElement(m);
		}
		new Minute().propertyChange(samples, "浦发银行", "minline");
		assertEquals(20, ((MinlineData) samples.elementAt(2)).y);

		// one bar, and five with the KDJ panel: the cursor line is drawn on the last
		for (int n : new int[] { 1, 5 }) {
			Vector bars = new Vector();
			for (int i = 0; i < n; i++) {
				KlineData k = new KlineData();
				k.date = 20261211 + i;
				k.open = k.low = 1000 + i;
				k.close = k.high = 1010 + i;
				k.volume = 1000 + i;
				bars.addElement(k);
			}
			Kline kline = new Kline();
			kline.propertyChange(bars, "浦发银行", "kline");
			if (n == 5)
				kline.keyPressed(kline.getKeyCode(Canvas.UP));
			int[] px = new int[1];
			Emulator.paint(kline).getRGB(px, 0, 1, 3 * (n - 1) + 4, 21, 1, 1);
			assertEquals(0xffffff, px[0] & 0xffffff);
		}
	}

	static Object field(Object o, Class c, String name) {
		try {
			return Emulator.field(o, c, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Vector bars(Kline kline) throws Exception {
		Emulator.waitFor("the bars", () -> field(kline, Kline.class, "kdata") != null);
		Vector bars = (Vector) field(kline, Kline.class, "kdata");
		assertTrue(bars.size() > 24);
		return bars;
	}

	/** The mean gap in days between consecutive bars. */
	static double daysApart(java.util.List bars) {
		LocalDate first = date((KlineData) bars.get(0)), last = date((KlineData) bars.get(bars.size() - 1));
		return (double) ChronoUnit.DAYS.between(first, last) / (bars.size() - 1);
	}

	static LocalDate date(KlineData k) {
		return LocalDate.parse(String.valueOf(k.date), DateTimeFormatter.BASIC_ISO_DATE);
	}
}
