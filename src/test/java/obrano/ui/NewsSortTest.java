/*
 * Drives the news and ranking screens of a logged-in app through the emulator and checks each
 * screen's rows. Every step waits on a canvas's data model before asserting, because the data
 * arrives after the key press. The news test walks from the top list to an article and back, one
 * 返回 per level. The ranking test reads a rise ranking, then a fall ranking, then opens a quote
 * from the list.
 */
package obrano.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** 新闻 and 排名 against the stand-in, logged in as a new user. */
public class NewsSortTest {
	/**
	 * Shared by both tests; logIn sets it once before either test runs.
	 */
	static ObraNo app;

	@BeforeClass
	public static void logIn() throws Exception {
		app = Emulator.loggedIn();
	}

	/**
	 * Blocks until the model exists and holds exactly rows rows, paints the list so its drawing
	 * code runs, then returns the top-left cell.
	 */
	static Object firstRow(ListCanvas list, int rows) throws Exception {
		// The null check comes first because the canvas may not have a model yet when the wait
		// starts.
		Emulator.waitFor(rows + " rows", () -> list.getDataModel() != null && list.getDataModel().getRowCount() == rows);
		Emulator.paint(list);
		return list.getDataModel().getValueAt(0, 0);
	}

	@Test
	public void downToATextAndBackUpOneLevelAtATime() throws Exception {
		NewsCanvas news = NewsCanvas.getInstance(app.grid, "新闻");
		app.newsProcess();
		assertEquals("财经要闻  ", firstRow(news, 2));
		Emulator.press(news, "选择");
		Emulator.waitFor("the categories", () -> news.getDataModel().getValueAt(0, 0).equals("宏观经济  "));
		Emulator.press(news, "选择");
		firstRow(news, 3);
		// Moves the selection to the second of the three rows, so the next 选择 opens that row's
		// article.
		news.keyPressed(news.getKeyCode(Canvas.DOWN));
		Emulator.press(news, "选择");
		NewsContentForm text = (NewsContentForm) Emulator.shows(NewsContentForm.class);
		Emulator.waitFor("the text", () -> text.getString().startsWith("统计部门发布数据显示"));
		assertTrue(text.getTitle().startsWith("前十一个月社会消费品零售总额稳步增长"));
		// an article longer than the box's first 1024 characters is shown whole
		String article = new String(new char[1500]).replace('\0', '文');
		// Hands the article to the form under the "news" property, with null as the second
		// argument.
		text.propertyChange(article, null, "news");
		assertEquals(article, text.getString());

		Emulator.press(text, "返回");
		Emulator.shows(NewsCanvas.class);
		// Back from the article, the list still holds the three rows it showed before.
		assertEquals(3, news.getDataModel().getRowCount());
		Emulator.press(news, "返回");
		// After the next 返回, the list shows the previous level again, with 金融市场 in the second row.
		assertEquals("金融市场  ", news.getDataModel().getValueAt(1, 0));
		Emulator.press(news, "返回");
		assertEquals(2, news.getDataModel().getRowCount());
		Emulator.press(news, "返回");
		// The fourth 返回 leaves the news screens for the main grid.
		Emulator.shows(GridCanvas.class);
	}

	/** The ranked figures of 深证A by the given type, from the 排名选择 form. */
	static SortCanvas rank(int type) throws Exception {
		Form form = (Form) Emulator.shows(Form.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
		((ChoiceGroup) form.get(1)).setSelectedIndex(type, true);
		SortCanvas sort = SortCanvas.getInstance(app.grid, "", 6, type, 10);
		// With a fresh empty model, firstRow waits for this ranking's three rows and cannot pass
		// on the previous ranking's rows.
		sort.setDataModel(new ListModel());
		Emulator.press(form, "确定");
		firstRow(sort, 3);
		return sort;
	}

	static double figure(SortCanvas sort, int row) {
		// Column 3 holds the ranked figure as text.
		return Double.parseDouble((String) sort.getDataModel().getValueAt(row, 3));
	}

	@Test
	public void riseAndFallOfOneMarketThenAQuote() throws Exception {
		app.sortProcess();
		SortCanvas sort = rank(0);
		String[] rise = new String[3];
		for (int i = 0; i < 3; i++) {
			rise[i] = (String) sort.getDataModel().getValueAt(i, 0);
			assertTrue(rise[i].startsWith("00"));
			if (i > 0)
				assertTrue(figure(sort, i - 1) >= figure(sort, i));
		}
		Emulator.press(sort, "其它排名...");
		// The fall ranking must list the same three codes in reverse order.
		sort = rank(1);
		for (int i = 0; i < 3; i++)
			assertEquals(rise[2 - i], sort.getDataModel().getValueAt(i, 0));

		QuoteCanvas quote = QuoteCanvas.getInstance(sort, "实时行情", null);
		quote.setData(null);
		Emulator.press(sort, "行情");
		Emulator.waitFor("the quote", () -> quote.getDataModel().getColumnCount() == 3);
		// The fall ranking's top row is rise[2], and the quote table carries that code at row 1,
		// column 1.
		assertEquals(rise[2], quote.getDataModel().getValueAt(1, 1));
	}
}
