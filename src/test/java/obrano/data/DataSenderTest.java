/*
 * Tests DataSender's writer against stub connections built by to, whose input streams are null and
 * whose close does nothing. The first stub's array write blocks on a latch, so a second send
 * arrives while the first write is in progress. The second stub fails every write, so the attempts
 * can be counted.
 */
package obrano.data;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import javax.microedition.io.StreamConnection;

import org.junit.Test;

public class DataSenderTest {

	/** A connection whose output stream is the given one. */
	static StreamConnection to(OutputStream os) {
		return new StreamConnection() {
			public OutputStream openOutputStream() { return os; }
			public DataOutputStream openDataOutputStream() { return new DataOutputStream(os); }
			public InputStream openInputStream() { return null; }
			public DataInputStream openDataInputStream() { return null; }
			public void close() {}
		};
	}

	@Test
	public void aMessageSentDuringAWriteGoesNextAndAFailedWriteIsNotRepeated() throws Exception {
		CountDownLatch writing = new CountDownLatch(1), go = new CountDownLatch(1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataSender sender = new DataSender(to(new OutputStream() {
			// Single-byte writes are dropped; only the array write records bytes.
			public void write(int b) {}
			public synchronized void write(byte[] b, int off, int len) {
				writing.countDown();
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				out.write(b, off, len);
			}
		}));
		sender.start();
		sender.send(new byte[] { 1 });
		// Waits until the first message is inside write before queueing the second.
		writing.await();
		sender.send(new byte[] { 2 });
		go.countDown();
		// Polls for up to 2 seconds (40 x 50 ms) until both bytes arrive.
		for (int i = 0; i < 40 && out.size() < 2; i++)
			Thread.sleep(50);
		assertArrayEquals(new byte[] { 1, 2 }, out.toByteArray());
		sender.stopRun();

		// the peer has gone: the write fails once, and is not tried again and again
		int[] writes = { 0 };
		DataSender broken = new DataSender(to(new OutputStream() {
			// OutputStream's array write goes through write(int) byte by byte, so a one-byte
			// message counts one call per attempt.
			public void write(int b) throws IOException {
				writes[0]++;
				throw new IOException("Socket is closed by peer");
			}
		}));
		broken.start();
		broken.send(new byte[] { 3 });
		Thread.sleep(1200);
		broken.stopRun();
		assertEquals(1, writes[0]);
	}
}
