package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The market, from stubs/data: securities, a year of daily bars and today's minute ticks. Every
 * figure a reply carries is computed from these. Prices are in thousandths of a yuan, as on the
 * wire.
 */
class Market {
	/** Price steps between the order book's levels: 0.01 yuan. */
	static final int STEP = 10;

	static class Security {
		String symbol, name;
		boolean index;
		/** daily bars, oldest first: date, open, high, low, close, volume */
		List<int[]> bars = new ArrayList<>();
		int[] price = new int[0], volume = new int[0];

		String market() {
			return symbol.substring(0, 2);
		}

		int current() {
			return price[price.length - 1];
		}

		int lastClose() {
			return bars.get(bars.size() - 1)[4];
		}

		/** Today's bar from the ticks. */
		int[] today(int date) {
			int[] bar = { date, price[0], price[0], price[0], current(), 0 };
			for (int i = 0; i < price.length; i++) {
				bar[2] = Math.max(bar[2], price[i]);
				bar[3] = Math.min(bar[3], price[i]);
				bar[5] += volume[i];
			}
			return bar;
		}

		/** Today's turnover in yuan. */
		long turnover() {
			long sum = 0;
			for (int i = 0; i < price.length; i++)
				sum += (long) price[i] * volume[i];
			return sum / 1000;
		}

		/** The order book's volumes: bids from the last three ticks, asks from the three before. */
		int bidVolume(int level) {
			return volume[volume.length - 1 - level];
		}

		int askVolume(int level) {
			return volume[volume.length - 4 - level];
		}
	}

	final Map<String, Security> securities = new LinkedHashMap<>();
	final int today;

	Market(File dir) throws IOException {
		for (String line : lines(new File(dir, "securities.txt"))) {
			String[] f = line.split(" ");
			Security s = new Security();
			s.symbol = f[0];
			s.index = f[1].equals("I");
			s.name = f[2];
			securities.put(s.symbol, s);
		}
		Security s = null;
		for (String line : lines(new File(dir, "daily.txt"))) {
			String[] f = line.split(" ");
			if (f.length == 1) {
				s = securities.get(f[0]);
				continue;
			}
			s.bars.add(new int[] { Integer.parseInt(f[0]), money(f[1]), money(f[2]), money(f[3]), money(f[4]),
					Integer.parseInt(f[5]) });
		}
		List<String> ticks = lines(new File(dir, "ticks.txt"));
		today = Integer.parseInt(ticks.get(0));
		for (String line : ticks.subList(1, ticks.size())) {
			String[] f = line.split(" ");
			s = securities.get(f[0]);
			s.price = new int[f.length - 1];
			s.volume = new int[f.length - 1];
			for (int i = 1; i < f.length; i++) {
				String[] pv = f[i].split(":");
				s.price[i - 1] = money(pv[0]);
				s.volume[i - 1] = Integer.parseInt(pv[1]);
			}
		}
	}

	/** A data file's lines, less comments and blank ones. */
	static List<String> lines(File f) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.trim().isEmpty())
				out.add(line.trim());
		return out;
	}

	static int money(String yuan) {
		return (int) Math.round(Double.parseDouble(yuan) * 1000);
	}

	/** "TD" + code is resolved by the 6-digit code; anything else must match exactly. */
	Security find(String asked) {
		asked = asked.trim();
		if (asked.startsWith("TD"))
			for (Security s : securities.values())
				if (s.symbol.substring(2).equals(asked.substring(2)))
					return s;
		return securities.get(asked);
	}

	/** The stocks an index stands for: its market's. */
	List<Security> stocks(String market) {
		List<Security> out = new ArrayList<>();
		for (Security s : securities.values())
			if (!s.index && s.market().equals(market))
				out.add(s);
		return out;
	}

	long turnover(Security s) {
		if (!s.index)
			return s.turnover();
		long sum = 0;
		for (Security c : stocks(s.market()))
			sum += c.turnover();
		return sum;
	}

	/** Daily bars with today's, or weekly bars dated by each week's last day. */
	List<int[]> bars(Security s, boolean weekly) {
		List<int[]> daily = new ArrayList<>(s.bars);
		daily.add(s.today(today));
		if (!weekly)
			return daily;
		List<int[]> weeks = new ArrayList<>();
		LocalDate week = null;
		for (int[] d : daily) {
			LocalDate monday = date(d[0]).with(DayOfWeek.MONDAY);
			int[] w = weeks.isEmpty() ? null : weeks.get(weeks.size() - 1);
			if (!monday.equals(week)) {
				weeks.add(d.clone());
				week = monday;
				continue;
			}
			w[0] = d[0];
			w[2] = Math.max(w[2], d[2]);
			w[3] = Math.min(w[3], d[3]);
			w[4] = d[4];
			w[5] += d[5];
		}
		return weeks;
	}

	static LocalDate date(int yyyymmdd) {
		return LocalDate.parse(String.valueOf(yyyymmdd), DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** cmd 2: the quote; an unknown code gets the symbol and a blank name. */
	byte[] quote(String asked) throws IOException {
		Security s = find(asked);
		Buf b = new Buf();
		if (s == null)
			return b.plain(asked, 8).ucs("", 8).bytes();
		b.plain(s.symbol, 8).ucs(s.name, 8);
		int cur = s.current();
		for (int i = 2; i >= 0; i--) {
			b.writeInt(cur + (i + 1) * STEP);
			b.writeInt(s.askVolume(i));
		}
		for (int i = 0; i < 3; i++) {
			b.writeInt(cur - i * STEP);
			b.writeInt(s.bidVolume(i));
		}
		int[] bar = s.today(today);
		int yearHigh = bar[2], yearLow = bar[3];
		for (int[] d : s.bars) {
			yearHigh = Math.max(yearHigh, d[2]);
			yearLow = Math.min(yearLow, d[3]);
		}
		b.writeInt(cur);
		b.writeInt(yearHigh);
		b.writeInt(yearLow);
		b.writeInt(bar[1]);
		b.writeInt(s.lastClose());
		b.writeInt(bar[2]);
		// shown as 成交额 over 100: turnover in hundreds of yuan reads as 万元
		b.writeInt((int) (turnover(s) / 100));
		b.writeInt(bar[3]);
		b.writeInt(s.volume[s.volume.length - 1]);
		int minute = s.price.length - 1;
		b.plain(String.valueOf(today), 8);
		return b.plain(String.format("%02d%02d00", time(minute) / 60, time(minute) % 60), 6).bytes();
	}

	/** Minutes since midnight of the n-th trading minute (9:30 to 11:30, 13:00 to 15:00). */
	static int time(int n) {
		return n < 120 ? 9 * 60 + 30 + n : 13 * 60 + n - 120;
	}

	/** cmd 3: today's minute line. */
	byte[] minuteLine(String asked) throws IOException {
		Security s = find(asked);
		Buf b = new Buf().plain(asked, 8);
		if (s == null)
			return b.ucs("", 8).bytes();
		b.ucs(s.name, 8).writeInt(s.lastClose());
		for (int i = 0; i < s.price.length; i++) {
			// minutes since the open: the afternoon's 13:00 is 120
			b.writeInt(i);
			b.writeInt(s.price[i]);
			b.writeInt(s.volume[i]);
		}
		return b.bytes();
	}

	/**
	 * cmd 5: the last count bars, 'D' daily or 'W' weekly, oldest first, each as date, high, low,
	 * open, close, volume.
	 */
	byte[] kline(String asked, int cycle, int count) throws IOException {
		Security s = find(asked);
		Buf b = new Buf().plain(asked, 8);
		if (s == null)
			return b.ucs("", 8).bytes();
		b.ucs(s.name, 8).writeByte(cycle);
		List<int[]> bars = bars(s, cycle == 'W');
		for (int[] bar : bars.subList(Math.max(0, bars.size() - count), bars.size()))
			for (int i : new int[] { 0, 2, 3, 1, 4, 5 })
				b.writeInt(bar[i]);
		return b.bytes();
	}

	/** cmd 12: the indices, 54 bytes each. */
	byte[] indexList() throws IOException {
		Buf b = new Buf();
		for (Security s : securities.values()) {
			if (!s.index)
				continue;
			int[] bar = s.today(today);
			long turnover = turnover(s);
			int bids = 0, asks = 0;
			for (Security c : stocks(s.market()))
				for (int i = 0; i < 3; i++) {
					bids += c.bidVolume(i);
					asks += c.askVolume(i);
				}
			b.plain(s.symbol, 8).ucs(s.name, 10);
			for (long v : new long[] { turnover, turnover / 100, s.current(), s.lastClose(), bar[1], bar[2], bar[3], bids, asks })
				b.writeInt((int) v);
		}
		return b.bytes();
	}

	/** The figure a ranking orders by, in hundredths of a percent (turnover: of a yuan). */
	long figure(Security s, int type) {
		long last = s.lastClose();
		int[] bar = s.today(today);
		switch (type) {
		case 0:
		case 1:
			return (s.current() - last) * 10000 / last;
		case 2:
			return (bar[2] - bar[3]) * 10000 / last;
		case 3:
		case 4:
			long bids = 0, asks = 0;
			for (int i = 0; i < 3; i++) {
				bids += s.bidVolume(i);
				asks += s.askVolume(i);
			}
			return (bids - asks) * 10000 / (bids + asks);
		default:
			return turnover(s) * 100;
		}
	}

	/**
	 * cmd 23: the topN stocks of a market (4 上证A, 5 上证B, 6 深证A, 7 深证B) by rise, fall,
	 * amplitude, bid ratio top, bid ratio bottom or turnover (type 0 to 5).
	 */
	byte[] ranking(int topN, int type, int market) throws IOException {
		String[] prefixes = { "SH6", "SH9", "SZ0", "SZ2" };
		List<Security> list = new ArrayList<>();
		for (Security s : securities.values())
			if (!s.index && market >= 4 && market <= 7 && s.symbol.startsWith(prefixes[market - 4]))
				list.add(s);
		int order = type == 1 || type == 4 ? 1 : -1;
		list.sort((a, b) -> order * Long.compare(figure(a, type), figure(b, type)));
		Buf b = new Buf();
		b.writeInt(topN);
		b.writeInt(type);
		b.writeInt(market);
		for (Security s : list.subList(0, Math.min(Math.max(topN, 0), list.size()))) {
			b.plain(s.symbol, 8).ucs(s.name, 8);
			b.writeInt(s.current());
			b.writeInt(s.lastClose());
			b.writeInt((int) figure(s, type));
		}
		return b.bytes();
	}

	/** cmd 31: int n, 4 spare bytes, n symbols; each price keyed by the symbol as sent. */
	byte[] prices(byte[] req) throws IOException {
		int n = StandIn.readInt(req, 0);
		Buf b = new Buf();
		b.writeInt(n);
		for (int i = 0; i < n; i++) {
			String asked = new String(req, 8 + 8 * i, 8, Buf.GB);
			Security s = find(asked);
			b.plain(asked, 8).writeInt(s == null ? 0 : s.current());
		}
		return b.bytes();
	}
}
