package obrano.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import obrano.data.DataStore;
import obrano.data.Login;

public class LoginTest {

	@Test
	public void newUserRegistersIsRefusedAWrongPasswordThenLogsIn() throws Exception {
		ObraNo app = Emulator.start();
		Emulator.serve();

		// no UID yet: the phone form, then the server registers the phone and texts a password
		app.indexProcess();
		InputPhone phone = (InputPhone) Emulator.shows(InputPhone.class);
		((TextField) phone.get(0)).setString("13900002222");
		Emulator.press(phone, "确认");
		String pass = Emulator.smsPassword("13900002222");
		Emulator.showsMessage("请重新连接并输入从短信接收到的密码.");
		assertEquals(16, Login.getInstance().GetUID().trim().length());
		assertTrue(pass.length() <= 6);

		// reconnecting asks for the password; a wrong one is refused
		app.indexProcess();
		InputPass form = (InputPass) Emulator.shows(InputPass.class);
		((TextField) form.get(0)).setString(pass.equals("000000") ? "111111" : "000000");
		Emulator.press(form, "确认");
		Thread.sleep(1500);
		assertFalse(DataStore.getInstance().isConnected());

		// the right one, through 设置: logged in, with billing's warning (unpaid) shown and taking
		// the code's own path: the request that opened the connection is not sent again
		app.settingProcess();
		SettingForm setting = (SettingForm) Emulator.shows(SettingForm.class);
		((TextField) setting.get(3)).setString(pass);
		Emulator.press(setting, "确定");
		IndexCanvas index = IndexCanvas.getInstance(app.grid, "大盘指数");
		app.indexProcess();
		Emulator.waitFor("the login", () -> DataStore.getInstance().isConnected());
		Emulator.showsMessage("账户快过期,请续费");
		assertNull(index.getDataModel());

		// a key or a tap on the empty list does nothing; 刷新 brings the index list
		Emulator.press(Emulator.current(), "确定");
		Emulator.shows(IndexCanvas.class);
		index.keyPressed(index.getKeyCode(Canvas.FIRE));
		index.pointerPressed(120, 100);
		Emulator.press(index, "刷新");
		Emulator.waitFor("the indices", () -> index.getDataModel() != null);
		assertEquals(2, index.getDataModel().getRowCount());
		assertEquals("上证指数 ", index.getDataModel().getValueAt(0, 0));
	}
}
