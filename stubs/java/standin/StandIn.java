package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the quote and trade server that ObraNo talks to, which can't be had: our own code,
 * written from what obrano.data.DataStore sends and DataReader reads. Listens on 127.0.0.1 only.
 * Run: StandIn [port] (9002 unless told otherwise); market data comes from stubs/data,
 * registrations are kept in stubs/users.txt.
 */
public class StandIn {
	static final int HEAD = 15;
	/** The most body bytes one packet carries: 1024 in all with its header. */
	static final int CHUNK = 1024 - HEAD;

	final Market market;
	final Users users;
	final News news;
	final Trade trade;
	private ServerSocket server;

	public StandIn(File data, File usersFile) throws IOException {
		market = new Market(data);
		users = new Users(usersFile);
		news = new News(new File(data, "news.txt"));
		trade = new Trade(data, market);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9002;
		new StandIn(new File("stubs/data"), new File("stubs/users.txt")).start(port);
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	/** Listens on 127.0.0.1:port (0 takes a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Trade.Session session = new Trade.Session();
			while (true) {
				byte[] head = new byte[HEAD];
				in.readFully(head);
				int len = ((head[0] & 0xff) << 8) | (head[1] & 0xff);
				byte[] body = new byte[len - HEAD];
				in.readFully(body);
				byte[] reply = handle(head[2], body, session);
				if (reply != null)
					send(out, head[2], reply);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	byte[] handle(int cmd, byte[] body, Trade.Session session) throws IOException {
		switch (cmd) {
		case 0:
			return login(body);
		case 2:
			return market.quote(text(body, 0, 8));
		case 3:
			return market.minuteLine(text(body, 0, 8));
		case 5:
			return market.kline(text(body, 0, 8), body[8], readInt(body, 9));
		case 12:
			return market.indexList();
		case 15:
			return news.channels();
		case 16:
			return news.categories(readShort(body, 0));
		case 17:
			return news.titles(readShort(body, 0), readShort(body, 2), readInt(body, 4), readInt(body, 8));
		case 18:
			return news.text(readInt(body, 0), readInt(body, 4));
		case 23:
			return market.ranking(readInt(body, 0), readInt(body, 4), readInt(body, 8));
		case 26:
			return trade.handle(body, session);
		case 28:
			return trade.brokers(body);
		case 30:
			return Billing.feeResponse();
		case 31:
			return market.prices(body);
		case 32:
			return trade.clientKey();
		default:
			return null;
		}
	}

	static String text(byte[] b, int off, int len) {
		return new String(b, off, len, Buf.GB).trim();
	}

	static int readShort(byte[] b, int off) {
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	static int readInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	/**
	 * cmd 0: "A100", login (16), secret (16). A blank login registers the phone in secret: bLogin 3
	 * and the new UID. A UID with its password: bLogin 0 and billing's items. Else refused.
	 */
	private byte[] login(byte[] body) throws IOException {
		String uid = text(body, 4, 16), secret = text(body, 20, 16);
		Buf b = new Buf();
		if (uid.isEmpty()) {
			b.writeByte(3);
			b.writeByte(0);
			return b.plain(users.register(secret), 16).bytes();
		}
		if (!users.check(uid, secret)) {
			b.writeByte(1);
			b.writeByte(0);
			return b.bytes();
		}
		b.writeByte(0);
		Billing.loginItems(b);
		return b.bytes();
	}

	/** A body of more than CHUNK bytes goes in several packets, each with its header. */
	static void send(OutputStream out, int cmd, byte[] body) throws IOException {
		Buf b = new Buf();
		int pos = 0;
		do {
			int n = Math.min(CHUNK, body.length - pos);
			b.writeShort(HEAD + n);
			b.writeByte(cmd);
			b.writeInt(0);
			b.writeInt(body.length);
			b.writeInt(0);
			b.write(body, pos, n);
			pos += n;
		} while (pos < body.length);
		out.write(b.bytes());
		out.flush();
	}
}
