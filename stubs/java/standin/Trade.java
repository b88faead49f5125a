package standin;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The trade side: brokers and sales departments (cmd 28), client key pairs (cmd 32) and the trade
 * channel (cmd 26): an RSA key exchange, then AES-encrypted commands on the accounts of
 * stubs/data/accounts.txt. Orders and deals last as long as the server runs.
 */
class Trade {
	static final BigInteger E = BigInteger.valueOf(65537);
	/** Plain text of a reply: its cipher text must fit the client's 1024-byte buffer. */
	static final int MAX_PLAIN = 1008;

	/** Per connection: the client's public key and the two AES keys. */
	static class Session {
		BigInteger clientE, clientN;
		byte[] keyC, keyS;
	}

	static class Account {
		String fund, password, branch, name;
		Map<String, Long> money = new LinkedHashMap<>(), frozen = new LinkedHashMap<>();
		/** exchange type, stock account */
		List<String[]> stockAccounts = new ArrayList<>();
		List<Position> positions = new ArrayList<>();
	}

	static class Position {
		String exchange, code;
		long amount, frozen, cost;
	}

	static class Order {
		int no;
		Account account;
		String exchange, stockAccount, code, name, bs, time, status = "2";
		long price, amount, filled, fillPrice;
	}

	private final SecureRandom rnd = new SecureRandom();
	private final Market market;
	private final List<String[]> brokers = new ArrayList<>(), departments = new ArrayList<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	/** The server's own key pair: p, q, n, d. */
	private final BigInteger[] server = keyPair();

	Trade(File dir, Market market) throws IOException {
		this.market = market;
		for (String line : Market.lines(new File(dir, "brokers.txt"))) {
			String[] f = line.split(" ");
			(f[0].equals("B") ? brokers : departments).add(Arrays.copyOfRange(f, 1, f.length));
		}
		Account a = null;
		for (String line : Market.lines(new File(dir, "accounts.txt"))) {
			String[] f = line.split(" ");
			switch (f[0]) {
			case "A":
				a = new Account();
				a.fund = f[1];
				a.password = f[2];
				a.branch = f[3];
				a.name = f[4];
				accounts.put(a.fund, a);
				break;
			case "M":
				a.money.put(f[1], (long) Market.money(f[2]));
				a.frozen.put(f[1], 0L);
				break;
			case "S":
				a.stockAccounts.add(new String[] { f[1], f[2] });
				break;
			default:
				Position p = new Position();
				p.exchange = f[1];
				p.code = f[2];
				p.amount = Long.parseLong(f[3]);
				p.cost = Market.money(f[4]);
				a.positions.add(p);
			}
		}
	}

	/** A 256-bit RSA key pair (p and q of 128 bits, e 65537): p, q, n, d. */
	BigInteger[] keyPair() {
		while (true) {
			BigInteger p = BigInteger.probablePrime(128, rnd), q = BigInteger.probablePrime(128, rnd);
			BigInteger n = p.multiply(q), phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
			if (n.bitLength() == 256 && phi.gcd(E).equals(BigInteger.ONE))
				return new BigInteger[] { p, q, n, E.modInverse(phi) };
		}
	}

	/** Big-endian bytes of v, len of them. */
	static byte[] be(BigInteger v, int len) {
		byte[] b = v.toByteArray(), out = new byte[len];
		int n = Math.min(len, b.length);
		System.arraycopy(b, b.length - n, out, len - n, n);
		return out;
	}

	/** Little-endian bytes of v, len of them (the client's words, least significant first). */
	static byte[] le(BigInteger v, int len) {
		byte[] b = be(v, len);
		for (int i = 0; i < len / 2; i++) {
			byte t = b[i];
			b[i] = b[len - 1 - i];
			b[len - 1 - i] = t;
		}
		return b;
	}

	static BigInteger fromLE(byte[] b, int off, int len) {
		return new BigInteger(1, le(new BigInteger(1, Arrays.copyOfRange(b, off, off + len)), len));
	}

	/** cmd 32: a fresh key pair for the client: p, q, e, m, most significant word first. */
	byte[] clientKey() throws IOException {
		BigInteger[] k = keyPair();
		Buf b = new Buf();
		b.write(be(k[0], 16));
		b.write(be(k[1], 16));
		b.writeInt(E.intValue());
		b.write(be(k[2], 32));
		return b.bytes();
	}

	/** cmd 28: 203, type; 1 lists the brokers, 2 the departments of a broker in an area code. */
	byte[] brokers(byte[] body) throws IOException {
		int type = body[4];
		List<String[]> list = new ArrayList<>();
		if (type == 1)
			list.addAll(brokers);
		else
			for (String[] d : departments)
				if (Integer.parseInt(d[1]) == StandIn.readInt(body, 5) && Integer.parseInt(d[2]) == StandIn.readInt(body, 9))
					list.add(new String[] { d[0], d[4], d[3] });
		Buf b = new Buf();
		b.writeInt(203);
		b.writeByte(type);
		b.writeInt(list.size());
		for (String[] e : list) {
			b.writeInt(Integer.parseInt(e[0]));
			byte[] name = e[1].getBytes(Buf.UCS2);
			b.writeInt(name.length);
			b.write(name);
			if (type == 2) {
				b.writeInt(e[2].length());
				b.plain(e[2], e[2].length());
			}
		}
		return b.bytes();
	}

	/**
	 * cmd 26: label, broker, department, sub-department, server, then key stage 0 (the client's
	 * public key), key stage 1 (its AES key under ours) or, once keyed, a command under its AES key.
	 */
	byte[] handle(byte[] body, Session s) throws IOException {
		int label = StandIn.readInt(body, 0);
		if (label == 201) {
			s.clientE = BigInteger.valueOf(StandIn.readInt(body, 24) & 0xffffffffL);
			s.clientN = BigInteger.ZERO;
			for (int i = 7; i >= 0; i--)
				s.clientN = s.clientN.shiftLeft(32).or(BigInteger.valueOf(StandIn.readInt(body, 28 + 4 * i) & 0xffffffffL));
			Buf key = new Buf().intLE(E.intValue());
			key.write(le(server[2], 32));
			return keyReply(label, 1, key.bytes());
		}
		int msgId = Short.reverseBytes((short) ((body[28] << 8) | (body[29] & 0xff)));
		if (msgId == 1006 && body[30] == 2) {
			if (s.clientN == null)
				return plainError("请先交换密钥");
			s.keyC = Arrays.copyOf(le(fromLE(body, 35, 32).modPow(server[3], server[2]), 32), 16);
			s.keyS = new byte[16];
			rnd.nextBytes(s.keyS);
			s.keyS[15] = 0x0f;
			return keyReply(label, 2, le(fromLE(s.keyS, 0, 16).modPow(s.clientE, s.clientN), 32));
		}
		if (s.keyC == null)
			return plainError("密钥已过期，请重新登录！");
		byte[] plain;
		try {
			plain = aes(Cipher.DECRYPT_MODE, s.keyC, Arrays.copyOfRange(body, 30, body.length));
		} catch (GeneralSecurityException e) {
			return plainError("密钥已过期，请重新登录！");
		}
		String[] f = new String(plain, 3, plain.length - 3, Buf.GB).split("##", -1);
		Reply r;
		synchronized (this) {
			r = command(msgId, f);
		}
		byte[] text = r.plain();
		byte[] cipher;
		try {
			cipher = aes(Cipher.ENCRYPT_MODE, s.keyS, text);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		Buf b = new Buf();
		b.writeInt(label);
		b.writeInt(cipher.length + 6);
		b.intLE(text.length);
		b.writeShort(Short.reverseBytes((short) msgId));
		b.write(cipher);
		return b.bytes();
	}

	static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c.doFinal(data);
	}

	/** MsgID 1006: TaskID, then the count of key bytes and the key, little-endian. */
	private static byte[] keyReply(int label, int task, byte[] key) throws IOException {
		Buf b = new Buf();
		b.writeInt(label);
		b.writeInt(6 + 5 + key.length);
		b.intLE(5 + key.length);
		b.writeShort(Short.reverseBytes((short) 1006));
		b.writeByte(task);
		b.intLE(key.length);
		b.write(key);
		return b.bytes();
	}

	/** Label 0: an error outside the encrypted channel. */
	private static byte[] plainError(String text) throws IOException {
		byte[] t = text.getBytes(Buf.GB);
		Buf b = new Buf();
		b.writeInt(0);
		b.writeInt(t.length);
		b.write(t);
		return b.bytes();
	}

	/** A reply's fields: error_no, error_info, then rows of cols fields, as many as fit. */
	static class Reply {
		String no = "0", info = "成功";
		int cols;
		List<String[]> rows = new ArrayList<>();

		Reply(int cols) {
			this.cols = cols;
		}

		static Reply error(String no, String info) {
			Reply r = new Reply(0);
			r.no = no;
			r.info = info;
			return r;
		}

		/** Adds a row if it fits and the asked count allows; false once full. */
		boolean add(int max, String... row) {
			if (rows.size() >= max)
				return false;
			rows.add(row);
			if (plain().length <= MAX_PLAIN)
				return true;
			rows.remove(rows.size() - 1);
			return false;
		}

		byte[] plain() {
			StringBuilder sb = new StringBuilder("####GB2312##");
			sb.append(no).append("##").append(info).append("##").append(rows.size()).append("##").append(cols).append("##");
			for (String[] row : rows)
				for (String v : row)
					sb.append(v).append("##");
			byte[] text = sb.toString().getBytes(Buf.GB), out = new byte[text.length + 1];
			out[0] = 2;
			System.arraycopy(text, 0, out, 1, text.length);
			return out;
		}
	}

	static String yuan(long thousandths) {
		return String.format("%.2f", thousandths / 1000.0);
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The money type of an exchange: 0 人民币 for A shares, 1 美元 上海B股, 2 港币 深圳B股. */
	static String moneyType(String exchange) {
		return exchange.equals("D") ? "1" : exchange.equals("H") ? "2" : "0";
	}

	static String exchangeName(String exchange) {
		switch (exchange) {
		case "1":
			return "上海A股";
		case "2":
			return "深圳A股";
		case "D":
			return "上海B股";
		default:
			return "深圳B股";
		}
	}

	/** The market's symbol for a code on an exchange, if it trades there. */
	Market.Security security(String exchange, String code) {
		String prefix = exchange.equals("1") ? "SH6" : exchange.equals("D") ? "SH9" : exchange.equals("2") ? "SZ0" : "SZ2";
		Market.Security s = market.securities.get(prefix.substring(0, 2) + code);
		return s != null && !s.index && s.symbol.startsWith(prefix) ? s : null;
	}

	/** Exchange, stock account and code filters: an empty one takes all; an account goes with its exchange. */
	static boolean matches(String exchange, String account, String code, String[] f, int at) {
		return (f[at].isEmpty() || f[at].equals(exchange)) && (f[at].isEmpty() || f[at + 1].isEmpty() || f[at + 1].equals(account))
				&& (f[at + 2].isEmpty() || f[at + 2].equals(code));
	}

	String stockAccount(Account a, String exchange) {
		for (String[] s : a.stockAccounts)
			if (s[0].equals(exchange))
				return s[1];
		return "";
	}

	Reply command(int msgId, String[] f) {
		if (msgId == 1000)
			return logon(f);
		Account a = accounts.get(f[3]);
		if (a == null || !a.password.equals(f[4]))
			return Reply.error("-61", "资金账号或密码错误");
		Reply r;
		int start, max = 10;
		switch (msgId) {
		case 1008:
			r = new Reply(5);
			max = number(f[7], 10);
			start = number(f[8], 0);
			for (int i = 0, n = 0; i < a.stockAccounts.size(); i++) {
				String[] s = a.stockAccounts.get(i);
				if ((f[5].isEmpty() || f[5].equals(s[0])) && ++n > start
						&& !r.add(max, String.valueOf(n), s[0], exchangeName(s[0]), s[1], i == 0 ? "1" : "0"))
					break;
			}
			return r;
		case 1005:
			r = new Reply(6);
			for (String type : a.money.keySet()) {
				if (!f[5].isEmpty() && !f[5].equals(type))
					continue;
				long money = a.money.get(type), assets = money;
				for (Position p : a.positions)
					if (moneyType(p.exchange).equals(type))
						assets += security(p.exchange, p.code).current() * p.amount;
				String enable = yuan(money - a.frozen.get(type));
				r.add(max, type, yuan(money), enable, enable, "0.00", yuan(assets));
			}
			return r;
		case 1007:
			r = new Reply(12);
			max = number(f[9], 10);
			start = number(f[10], 0);
			int n = 0;
			for (Position p : a.positions) {
				String account = stockAccount(a, p.exchange);
				if (!matches(p.exchange, account, p.code, f, 5) || ++n <= start)
					continue;
				Market.Security s = security(p.exchange, p.code);
				long last = s.current();
				if (!r.add(max, String.valueOf(n), p.exchange, account, p.code, s.name, String.valueOf(p.amount),
						String.valueOf(p.amount - p.frozen), yuan(last), yuan(p.cost), yuan((last - p.cost) * p.amount), "1",
						yuan(last * p.amount)))
					break;
			}
			return r;
		case 1003:
		case 1004:
			boolean deals = msgId == 1004;
			r = new Reply(deals ? 17 : 15);
			max = number(f[9], 10);
			start = number(f[deals ? 11 : 10], 0);
			n = 0;
			for (Order o : orders) {
				if (o.account != a || (deals && o.filled == 0) || !matches(o.exchange, o.stockAccount, o.code, f, 5) || ++n <= start)
					continue;
				String pos = String.valueOf(n), no = String.valueOf(o.no);
				boolean fits = deals
						? r.add(max, no, String.valueOf(market.today), o.exchange, o.stockAccount, o.code, o.name, o.bs,
								yuan(o.fillPrice), String.valueOf(o.filled), o.time, "0", "0", "", "1", "", no, pos)
						: r.add(max, no, o.exchange, o.stockAccount, o.code, o.name, o.bs, yuan(o.price), String.valueOf(o.amount),
								String.valueOf(o.filled), yuan(o.fillPrice), o.time, o.status,
								o.status.equals("2") ? "已报" : o.status.equals("8") ? "已成" : "已撤", "", pos);
				if (!fits)
					break;
			}
			return r;
		case 1001:
			return order(a, f);
		case 1002:
			for (Order o : orders)
				if (o.account == a && String.valueOf(o.no).equals(f[5]) && o.status.equals("2")) {
					o.status = "6";
					if (o.bs.equals("1"))
						a.frozen.put(moneyType(o.exchange), a.frozen.get(moneyType(o.exchange)) - o.price * o.amount);
					else
						position(a, o.exchange, o.code).frozen -= o.amount;
					r = new Reply(1);
					r.add(1, f[5]);
					return r;
				}
			return Reply.error("-66", "委托不存在或已不能撤单");
		default:
			return Reply.error("-51", "不支持的功能");
		}
	}

	/** 1000: the account (by fund account or one of its stock accounts) in the chosen department. */
	private Reply logon(String[] f) {
		Account a = null;
		for (Account c : accounts.values())
			for (String[] s : c.stockAccounts)
				if (c.fund.equals(f[5]) || s[1].equals(f[5]))
					a = c;
		if (a == null || !a.branch.equals(f[1]))
			return Reply.error("-62", "本营业部无此账号");
		if (!a.password.equals(f[6]))
			return Reply.error("-61", "交易密码错误");
		Reply r = new Reply(7);
		for (String[] s : a.stockAccounts)
			r.add(10, a.branch, a.fund, a.name, a.fund, moneyType(s[0]), s[0], s[1]);
		return r;
	}

	Position position(Account a, String exchange, String code) {
		for (Position p : a.positions)
			if (p.exchange.equals(exchange) && p.code.equals(code))
				return p;
		return null;
	}

	/**
	 * 1001: a buy needs the money and a sell the sellable shares. It fills at once, at the current
	 * price, when the limit reaches it; else it stays pending with its money or shares frozen.
	 */
	private Reply order(Account a, String[] f) {
		String exchange = f[7], code = f[8], money = moneyType(exchange);
		if (!f[5].equals(stockAccount(a, exchange)))
			return Reply.error("-63", "股东账号错误");
		Market.Security s = security(exchange, code);
		if (s == null)
			return Reply.error("-63", "股票代码错误");
		long price, amount;
		try {
			price = Market.money(f[9]);
			amount = Long.parseLong(f[10]);
		} catch (NumberFormatException e) {
			price = amount = 0;
		}
		if (price <= 0 || amount <= 0)
			return Reply.error("-67", "委托价格或数量错误");
		boolean buy = f[6].equals("1");
		Position p = position(a, exchange, code);
		long current = s.current();
		if (buy && a.money.getOrDefault(money, 0L) - a.frozen.getOrDefault(money, 0L) < price * amount)
			return Reply.error("-64", "可用资金不足");
		if (!buy && (p == null || p.amount - p.frozen < amount))
			return Reply.error("-65", "可卖股份不足");
		Order o = new Order();
		o.no = orders.size() + 1;
		o.account = a;
		o.exchange = exchange;
		o.stockAccount = f[5];
		o.code = code;
		o.name = s.name;
		o.bs = buy ? "1" : "2";
		o.price = price;
		o.amount = amount;
		o.time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
		orders.add(o);
		if (buy ? price >= current : price <= current) {
			o.status = "8";
			o.filled = amount;
			o.fillPrice = current;
			a.money.put(money, a.money.get(money) + (buy ? -1 : 1) * current * amount);
			if (p == null) {
				p = new Position();
				p.exchange = exchange;
				p.code = code;
				a.positions.add(p);
			}
			if (buy)
				p.cost = (p.cost * p.amount + current * amount) / (p.amount + amount);
			p.amount += buy ? amount : -amount;
			if (p.amount == 0)
				a.positions.remove(p);
		} else if (buy) {
			a.frozen.put(money, a.frozen.get(money) + price * amount);
		} else {
			p.frozen += amount;
		}
		Reply r = new Reply(1);
		r.add(1, String.valueOf(o.no));
		return r;
	}
}
