package obrano.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import obrano.data.Login;

public class SettingTest {

	private static int loginRecords() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("LOGIN", true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	@Test
	public void badPortIsRefusedAndGoodValuesAreSavedAndReadBack() throws Exception {
		ObraNo app = Emulator.start();
		app.settingProcess();
		SettingForm form = (SettingForm) Emulator.shows(SettingForm.class);
		TextField ip = (TextField) form.get(0), port = (TextField) form.get(1);

		// the numeric field takes no letters; a sign gets past it and the form refuses it
		try {
			port.setString("90a2");
			fail("letters accepted by the port field");
		} catch (IllegalArgumentException expected) {
		}
		ip.setString("127.0.0.1");
		port.setString("-902");
		Emulator.press(form, "确定");
		assertEquals("端口设置错误", Emulator.message());
		assertEquals(0, loginRecords());
		Emulator.press(Emulator.current(), "确定");
		Emulator.shows(SettingForm.class);

		// 返回 leaves for the main menu and saves nothing
		Emulator.press(form, "返回");
		Emulator.shows(GridCanvas.class);
		assertEquals(0, loginRecords());
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(app.grid.getKeyCode(Canvas.DOWN));

		app.settingProcess();
		form = (SettingForm) Emulator.shows(SettingForm.class);
		ip = (TextField) form.get(0);
		port = (TextField) form.get(1);
		ip.setString("127.0.0.1");
		port.setString("19003");
		Emulator.press(form, "确定");
		Emulator.shows(GridCanvas.class);
		assertEquals(1, loginRecords());

		// a new start reads the LOGIN store
		java.lang.reflect.Field self = Login.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
		assertEquals("127.0.0.1", Login.getInstance().GetServerIP());
		assertEquals("19003", Login.getInstance().GetPort());

		// a record from when the port took four characters is read with its port, and saving
		// still works after it
		Login.getInstance().SetPort("9004");
		byte[] rec = new byte[256];
		int n = Login.getInstance().toByte(rec);
		System.arraycopy(rec, n - 4, rec, n - 5, 4);
		RecordStore.deleteRecordStore("LOGIN");
		RecordStore rs = RecordStore.openRecordStore("LOGIN", true);
		rs.addRecord(rec, 0, n - 1);
		rs.closeRecordStore();
		self.set(null, null);
		assertEquals("9004", Login.getInstance().GetPort());
		Login.saveData();
		rs = RecordStore.openRecordStore("LOGIN", true);
		assertEquals(n, rs.getRecordSize(rs.enumerateRecords(null, null, false).nextRecordId()));
		rs.closeRecordStore();
	}
}
