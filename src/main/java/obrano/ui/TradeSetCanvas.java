/*
 * Takes the user through setting trading parameters in three stages, tracked by listType: choosing
 * a broker from a fetched list, entering a zone code and choosing a sales department, then editing
 * a settings form. reqdata fetches the list for the current stage through DataStore while a
 * progress display is shown, and propertyChange fills this list from the returned broker or
 * department data. Selecting a row, by item selection or by OK, writes the choice into the shared
 * trade object and moves to the next stage. OK on the form saves the settings and hands control
 * back to ObraNo.tradeProcess; Back abandons the flow.
 */
package obrano.ui;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obrano.data.CNfsTrade_GTJA;
import obrano.data.CSalesDepartment;
import obrano.data.CStockJobber;
import obrano.data.DataStore;
import obrano.util.Listener;

public class TradeSetCanvas extends ListCanvas implements CommandListener,Listener{

	/**
	 * A single shared canvas; getInstance resets it to the broker stage on every call, so the flow
	 * always starts over.
	 */
	private static TradeSetCanvas self = null;
	private Displayable parent = null;
	private int listType = 0; //0券商列表，1营业部列表，2参数表单
	private CStockJobber jobber = null;
	private CSalesDepartment depart = null;
	private InputZone zoneInput = null;
	/**
	 * Static and replaced on each getInstance call; the settings saved and loaded here go through
	 * this object.
	 */
	private static CNfsTrade_GTJA trade = null;

	public static TradeSetCanvas getInstance(Displayable d,String title,CNfsTrade_GTJA t) {
		if(null == self) {
			self = new TradeSetCanvas(title);
		}
		self.setTitle(title);
		self.parent = d;
		self.listType = 0;
		trade = t;

		// Reloads the stored settings into the trade object passed in, or into a new one when null
		// is passed.
		self.loadSettings();
		return self;
	}

	private TradeSetCanvas(String title) {
		super(title);
		addCommand(new Command("取消",Command.BACK,1));
		addCommand(new Command("确定",Command.OK,1));
		setCommandListener(this);
	}

	/**
	 * The argument is overwritten, and the highlighted row is used instead. A department row takes
	 * the zone and branch number and opens the parameter form, as OK does.
	 */
	public void itemSelected(int index) {
		index = getCurrentIndex();
		if(0 == listType) {
			if(index >=0 && index<jobber.getItemCount()) {
				CStockJobber.TData tmp = jobber.getItem(index);
				trade.SetStockjobber(tmp.id,tmp.name);

				if(null == depart) {
					depart = new CSalesDepartment();
				}

				depart.setStockJobberID(tmp.id);
				// Stage 1 opens the zone-code screen; the department list comes from reqdata while
				// in this stage.
				listType++;
				getZoneCode();
			}
		}else if(1 == listType) {
			if(index>=0 && index<depart.getItemCount()) {
				CSalesDepartment.TData tmp = depart.getItem(index);
				trade.iZone = zoneInput.getZone();
				trade.SetSalesdepartment(tmp.id,tmp.name);
				trade.Set_op_branch_no(tmp.code);
				listType++;
				settingForm();
			}
		}
	}
	public void commandAction(Command c, Displayable d) {
		int type = c.getCommandType();
		if(Command.OK == type) {
			System.out.println("debuga listType:"+listType);
			int index = getCurrentIndex();
			if(0 == listType) {
				if(index >=0 && index<jobber.getItemCount()) {
					CStockJobber.TData tmp = jobber.getItem(index);
					trade.SetStockjobber(tmp.id,tmp.name);

					if(null == depart) {
						depart = new CSalesDepartment();
					}
					depart.setStockJobberID(tmp.id);
					listType++;
					getZoneCode();
				}
			}else if(1 == listType) {
				// If the zone entry was canceled, the stage drops back and the same OK is handled
				// as a broker choice. The highlighted broker is taken again and a new zone screen
				// opens.
				if(zoneInput.isCanceled()) {
					listType--;
					commandAction(c,d);
					return;
				}
				trade.iZone = zoneInput.getZone();
				if(index>=0 && index<depart.getItemCount()) {
					CSalesDepartment.TData tmp = depart.getItem(index);
					trade.SetSalesdepartment(tmp.id,tmp.name);
					trade.Set_op_branch_no(tmp.code);
					listType++;
					settingForm();
				}
			}else if(2 == listType) {
				// Form items by position: 2 login type, 3 account, 4 market type, 5 station name,
				// matching the order in which settingForm appends them.
				Form tmpform = (Form) d;
				int index1 = ((ChoiceGroup)tmpform.get(2)).getSelectedIndex();

				// The login type is stored as a 1-based digit string. settingForm reverses this, so
				// "3" selects index 2.
				trade.input_content = String.valueOf(index1+1);
				TextField tmpField = (TextField)tmpform.get(3);
				trade.account_content = tmpField.getString();

				ChoiceGroup cm = (ChoiceGroup) tmpform.get(4);

				//market type
				trade.Set_marketType(cm.getSelectedIndex() + 1);

				//station name
				tmpField = (TextField) tmpform.get(5);
				trade.Set_op_station(tmpField.getString());
				// With this flag cleared, tradeProcess treats the account as not logged on by
				// password.
				trade.bPasswordlogon = false;

				saveSettings();
				// Dropping the references makes the next visit fetch fresh lists. When the canvas
				// is opened from ObraNo.tradeProcess, the same trade object is still held in
				// ObraNo.trade, which tradeProcess then checks.
				trade = null;
				jobber = null;
				depart = null;
				ObraNo.getMIDlet().tradeProcess();
			}
		}else if(Command.BACK == type) {
				trade = null;
				jobber = null;
				depart = null;
				ObraNo.getMIDlet().display.setCurrent(parent);
		}
	}

	public void reqdata() {
		try {
			if(0 == listType) {
				DataProgress progress = DataProgress.showProgress(this,"刷新券商列表","正在取数据...");
				// The progress screen is registered before the request, so it is already listening
				// when the data arrives.
				DataStore.getInstance().registerListener(progress);
				DataStore.getInstance().reqStockjobber();
			}else if(1 == listType) {
				String sZone = ((TextField)zoneInput.get(0)).getString();
				// The zone text is converted with StringstoInt over its full length and set on the
				// department query before the request.
				depart.setStockJobberZone(CNfsTrade_GTJA.StringstoInt(sZone,sZone.length()));
				DataProgress progress = DataProgress.showProgress(this,"刷新营业部列表","正在取数据...");
				DataStore.getInstance().registerListener(progress);
				DataStore.getInstance().reqSalesDepartment(depart);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setCurSymbol(String symbol) {
	}

	public void propertyChange(Object source, Object oldValue,String propertyName) {
		// Only these two property names are handled, matched exactly, including the spelling
		// srockjobber; any other name is ignored.
		if(propertyName.equals("srockjobber")) {
			jobber = (CStockJobber) source;
			setData(jobber);
		}else if(propertyName.equals("salesdepartment")) {
			depart = (CSalesDepartment) source;
			setData(depart);
		}
	}

	//输入地区码
	private void getZoneCode() {
		zoneInput = new InputZone(this);
		ObraNo.getMIDlet().display.setCurrent(zoneInput);
	}

	private void settingForm() {
		Form settingForm = new Form("交易参数设置");
		settingForm.append(new TextField("券商",trade.iStockjobber,15,TextField.UNEDITABLE));
		settingForm.append(new TextField("营业部",trade.iSalesdepartment,15,TextField.UNEDITABLE));
		ChoiceGroup cm = new ChoiceGroup("登录方式",Choice.EXCLUSIVE);
		cm.append("资金帐号",null);
		cm.append("股东代码",null);
		cm.append("交易卡号",null);
		cm.append("银行账号",null);
		cm.append("证券账号",null);
		cm.append("客户标识",null);
		// When no login type is stored, the first entry is selected.
		cm.setSelectedIndex(trade.input_content==null ? 0:trade.input_content.charAt(0) - 0x30 - 1,true);

		settingForm.append(cm);
		settingForm.append(new TextField("登录账号",trade.account_content,15,TextField.NUMERIC));


		System.out.println("market type");
		//market type
		cm = new ChoiceGroup("市场类型",Choice.EXCLUSIVE);
		cm.append("上海A股",null);
		cm.append("深圳A股",null);
		cm.append("创业板",null);
		cm.append("上海B股",null);
		cm.append("深圳B股",null);
		cm.append("股份转让市场人民币",null);
		cm.setSelectedIndex(trade.Get_marketID(),true);
		settingForm.append(cm);

		//station name
		settingForm.append(new TextField("客户标识",trade.op_station,15,TextField.ANY));

		settingForm.addCommand( new Command("取消", Command.BACK, 1));
		settingForm.addCommand( new Command("确定", Command.OK, 1));
		settingForm.setCommandListener(this);
		ObraNo.getMIDlet().display.setCurrent(settingForm);
	}

	private void saveSettings() {
		if(trade!=null)
			trade.SaveSettings();
	}

	private void loadSettings() {
		if(trade == null)
			trade = new CNfsTrade_GTJA();
		trade.LoadSettings();
	}

	/**
	 * Reuses the current model when there is one and empties its data first, so earlier rows do
	 * not remain, then adds one column of broker names.
	 */
	private void setData(CStockJobber jobber) {
		int rows = jobber.getItemCount();
		ListModel model = getDataModel();
		if(null == model)
			model = new ListModel();
		model.getData().removeAllElements(); //empty vector
		Vector column = new Vector();
		for(int i=0;i<rows;i++) {
			column.addElement(jobber.getItem(i).name);
		}
		try {
			model.addColumn("券商列表", ListModel.columnString, false, column);
		}catch(Exception e) {
			e.printStackTrace();
		}
		setDataModel(model);
		model.fireDataChanged();
	}

	/**
	 * Like the broker version, but adds a second column of department codes beside the names, one
	 * row per department in the same order.
	 */
	private void setData(CSalesDepartment depart) {
		int rows = depart.getItemCount();
		ListModel model = getDataModel();
		if(null == model)
			model = new ListModel();
		model.getData().removeAllElements();
		Vector column = new Vector();
		Vector column1 = new Vector();
		for(int i=0;i<rows;i++) {
			CSalesDepartment.TData data = depart.getItem(i);
			column.addElement(data.name);
			column1.addElement(data.code);
		}
		try {
			model.addColumn("营业部列表",ListModel.columnString,false,column);
			model.addColumn("代码",ListModel.columnString,true,column1);
		}catch(Exception e) {
			e.printStackTrace();
		}
		setDataModel(model);
		model.fireDataChanged();
	}
}
