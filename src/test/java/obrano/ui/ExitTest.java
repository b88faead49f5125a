/*
 * Adds a holding and a server address, presses 退出 on the main grid, then reopens the HOLDING and
 * LOGIN record stores to check what exit wrote.
 */
package obrano.ui;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import obrano.data.Holding;
import obrano.data.Login;

/** Apart from the other tests: the MIDlet ends here. */
public class ExitTest {

	@Test
	public void exitSavesHoldingsAndLogin() throws Exception {
		ObraNo app = Emulator.start();
		Holding h = new Holding();
		h.name = "浦发银行";
		h.symbol = "SH600000";
		h.addAmount(300, 1250);
		HoldingCanvas.getInstance("个人理财").addHolding(h);
		Login.getInstance().SetServerIP("127.0.0.1");

		Emulator.press(app.grid, "退出");

		// false stops the store from being created here, so openRecordStore throws if exit did not
		// save it.
		RecordStore rs = RecordStore.openRecordStore("HOLDING", false);
		Holding back = new Holding();
		back.constructFromBytes(rs.enumerateRecords(null, null, false).nextRecord(), 0);
		assertEquals("SH600000", back.symbol);
		assertEquals(300, back.getAmount());
		assertEquals(1250, back.getCostPrice());
		rs = RecordStore.openRecordStore("LOGIN", false);
		byte[] login = rs.enumerateRecords(null, null, false).nextRecord();
		// The server address is read from 16 bytes at offset 47 of the login record, with padding
		// trimmed.
		assertEquals("127.0.0.1", new String(login, 47, 16).trim());
	}
}
