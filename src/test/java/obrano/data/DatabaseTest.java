/*
 * Checks that Database keeps Chinese text and a 64-byte record through add, update and delete;
 * after these, only the renamed record is left.
 */
package obrano.data;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import obrano.ui.Emulator;

public class DatabaseTest {

	@Test
	public void chineseAndLongRecordsAreUpdatedAndDeleted() throws Exception {
		Emulator.start();
		Database db = new Database();
		db.open("records");
		// stored as "@2@" and 61 characters: 64 bytes, the length's low byte an '@'
		String longOne = "0123456789012345678901234567890123456789012345678901234567890";
		db.add("浦发银行");
		db.add(longOne);
		db.update("浦发银行", "招商银行");
		db.delete(longOne);
		Vector records = db.enumerateRecords();
		assertEquals(1, records.size());
		assertEquals("招商银行", records.elementAt(0));
		db.close();
	}
}
