/*
 * MIDlet that owns the display and a GridCanvas home screen, and switches the display among the
 * program's screens. Several navigation methods fetch or build a screen, make it current and then
 * ask it to load data. Other screens reach this instance through getMIDlet to change the display
 * or to re-enter tradeProcess. The trade object and the pending password screen are kept here
 * between calls, so the trading flow can be entered again and again and resumes at the step it
 * reached.
 */
package obrano.ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import obrano.data.CNfsTrade_GTJA;
import obrano.data.Login;

public class ObraNo extends MIDlet implements CommandListener{
	public Display display = null;
	Form form = null;
	public GridCanvas grid = null;
	public CNfsTrade_GTJA trade = null; 
	public InputTradePass tradePass = null; 
	/**
	 * Set only by the first instance built; later constructions leave it unchanged, so getMIDlet
	 * always returns that first one.
	 */
	private static ObraNo self = null;

	public ObraNo() {
		display = Display.getDisplay(this);
		form = new Form("丰帆理财");
		grid = new GridCanvas(this);
		initMainForm();
		if(self == null) self = this;
	}

	public static ObraNo getMIDlet() {
		return self;
	}

	public void startApp() throws MIDletStateChangeException {
		// pauseApp lets the display go, so each start takes it again.
		display = Display.getDisplay(this);
		display.setCurrent(grid);
	}

	public void pauseApp() {
		// The navigation methods all use display, so after a pause they need startApp to run again
		// before they are called.
		display = null;
		form = null;
	}

	/**
	 * Holdings and login data are saved before notifyDestroyed; a failure in the message box is
	 * only printed, so the saves still run.
	 */
	public void destroyApp(boolean unconditional) {
		try {
			TextMessage.messageBox(grid,"即将退出","正在保存数据...",0);
			System.out.println("exit....");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HoldingCanvas.saveHoldings();
		Login.saveData();
		notifyDestroyed();
	}

	/**
	 * Back always returns to the grid, whatever screen sent it. OK is acted on only for the
	 * ranking form from sortProcess, which is recognised by its title. Exit shuts down through
	 * destroyApp.
	 */
	public void commandAction(Command c, Displayable d) {
		int cmdtype = c.getCommandType();
		String dTitle = d.getTitle();
		switch (cmdtype) {
			case Command.BACK:
				display.setCurrent(grid);
				break;
			case Command.OK:
				if(dTitle.equals("排名选择")) {
					Form tmpForm = (Form) d;
					ChoiceGroup tmpgroup = (ChoiceGroup) tmpForm.get(0);
					int index = tmpgroup.getSelectedIndex();

					// The market choice is shifted by 4 before it goes to SortCanvas, so 上证A
					// (index 0) is sent as 4 and 深证B (3) as 7. The label lookup still uses the
					// unshifted index.
					index += 4;
					System.out.println("index:" + (index - 4));
					String title = tmpgroup.getString(index - 4);

					tmpgroup = (ChoiceGroup) tmpForm.get(1);
					int index2 = tmpgroup.getSelectedIndex();
					System.out.println("index:" + index2);

					String title2 = tmpgroup.getString(index2);

					try {
						// The screen title joins both labels, e.g. 上证A--涨幅.
						SortCanvas tmp = SortCanvas.getInstance(grid,
								title + "--" + title2, index, index2, 10);
						display.setCurrent(tmp);
						tmp.reqdata();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case Command.EXIT:
				destroyApp(true);
				break;
		}
	}

	public void mainProcess() {
		display.setCurrent(grid);
	}

	protected void holdingProcess() {
		try {
			HoldingCanvas holding = HoldingCanvas.getInstance("个人理财");
			display.setCurrent(holding);
			holding.reqdata();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void indexProcess() {
		try {
			IndexCanvas index = IndexCanvas.getInstance(grid, "大盘指数");
			display.setCurrent(index);
			index.reqdata();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void quoteProcess(String stock) {
		try {
			QuoteCanvas quote = QuoteCanvas.getInstance(grid, "实时行情", stock);
			display.setCurrent(quote);
			quote.reqdata();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void minuteProcess(String stock) {
		Minute min = new Minute();
		display.setCurrent(min);
		min.reqdata();
	}

	void klineProcess(String stock) {
		Kline kline = new Kline();
		display.setCurrent(kline);
		kline.reqdata();
	}

	void newsProcess() {
		NewsCanvas news = NewsCanvas.getInstance(grid, "新闻");

		display.setCurrent(news);
		news.reqdata();
	}

	void sortProcess() {
		// Item order matters: commandAction reads the market group as item 0 and the ranking type
		// as item 1.
		Form sort = new Form("排名选择");
		sort.addCommand(new Command("确定", Command.OK, 1));
		sort.addCommand(new Command("返回", Command.BACK, 1));

		ChoiceGroup cm = new ChoiceGroup("市场",Choice.EXCLUSIVE);
		cm.append("上证A", null);
		cm.append("上证B", null);
		cm.append("深证A", null);
		cm.append("深证B", null);
		sort.append(cm);
		cm = new ChoiceGroup("排名类型",Choice.EXCLUSIVE);
		cm.append("涨幅", null);
		cm.append("跌幅", null);
		cm.append("振幅", null);
		cm.append("委比前20", null);
		cm.append("委比后20", null);
		cm.append("成交金额", null);
		sort.append(cm);

		sort.setCommandListener(this);
		display.setCurrent(sort);
	}

	/**
	 * Each call moves the trading flow on by one step, based on stored state. With no department
	 * set, the settings canvas opens. With no password logon and no password screen yet, the
	 * password screen opens. Otherwise the client key decides between asking for a key and showing
	 * the trade canvas.
	 */
	void tradeProcess() {
		// The trade object is created and loaded once, then reused on later calls.
		if (null == trade) {
			trade = new CNfsTrade_GTJA();
			trade.LoadSettings();
		}
		if (0 == trade.iDepartID) {
			TradeSetCanvas tsc = TradeSetCanvas.getInstance(grid, "交易参数设置", trade);
			display.setCurrent(tsc);
			tsc.reqdata(); // 刷新券商列表
		} else {
			// The method returns here, so a later call, with tradePass now set, goes past this
			// step.
			if(!trade.bPasswordlogon && tradePass == null) {
				tradePass = new InputTradePass(grid,"交易密码输入","请输入正确的交易密码");
				display.setCurrent(tradePass);
				return;
			}
			if(!trade.iNfsKey.clientKeyReady()) {
				TradeCanvas tradeCanvas = TradeCanvas.getInstance(grid, "股票交易",trade);
				display.setCurrent(tradeCanvas);
				tradeCanvas.reqkey();
			}else {
				// Without a password logon, the password held by the input screen is handed to
				// trade and the screen is released. If the logon flag is still unset, a later call
				// asks for the password again.
				if(!trade.bPasswordlogon) {
					trade.SetLogonPassword(tradePass.getPass());
					tradePass = null;
					TradeCanvas tradeCanvas = TradeCanvas.getInstance(grid,"股票交易",trade);
					display.setCurrent(tradeCanvas);
					tradeCanvas.reqdata();
				}else {
					TradeCanvas tradeCanvas = TradeCanvas.getInstance(grid,"股票交易",trade);
					display.setCurrent(tradeCanvas);
				}
			}
		}
	}

	void aboutProcess() {
		AboutCanvas about = new AboutCanvas("关于丰帆理财");
		display.setCurrent(about);
	}

	void settingProcess() {
		SettingForm setting = new SettingForm("参数设置");
		display.setCurrent(setting);
	}

	protected void initMainForm() {}
}
