/*
 * Checks Tool's helpers: boolean round-trip, market prefix by code, signed two-decimal formatting,
 * and minute-line shrinking.
 */
package obrano.util;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import obrano.data.MinlineData;

public class ToolTest {

	@Test
	public void storedBooleansMarketsSignsAndShrunkMinutes() {
		byte[] b = new byte[2];
		// The inner call returns the next free offset, 1, which the outer call writes at.
		Tool.wrBoolV(b, Tool.wrBoolV(b, 0, true), false);
		assertTrue(Tool.rdBoolV(b, 0));
		assertFalse(Tool.rdBoolV(b, 1));

		assertEquals("SZ000858", Tool.addMarketPrefix("000858"));
		assertEquals("SH600000", Tool.addMarketPrefix("600000"));

		// -5 becomes -0.05, keeping both the sign and the leading zero.
		assertEquals("-0.05", Tool.formatData(-5L));
		assertEquals("-123.45", Tool.formatData(-12345L));

		// 24 minutes by 12: two points, the second the last 12 minutes'
		Vector minutes = new Vector();
		for (int i = 0; i < 24; i++) {
			MinlineData m = new MinlineData();
			m.minute = i;
			m.currPrice = i < 12 ? 1000 : 1100;
			m.volume = 1;
			minutes.addElement(m);
		}
		// 24 samples in groups of 12 give two points; each point takes its group's last minute and
		// price, and the sum of its volumes.
		Vector shrunk = Tool.shrinkMinline(minutes, 12);
		assertEquals(2, shrunk.size());
		MinlineData last = (MinlineData) shrunk.elementAt(1);
		assertEquals(23, last.minute);
		assertEquals(1100, last.currPrice);
		assertEquals(12, last.volume);
	}
}
