package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The news from stubs/data/news.txt: channels, their categories, their titles and texts. */
class News {
	/** A channel, category or title: its id, name and what lies under it (or its text). */
	static class Entry {
		int id;
		String name;
		List<Entry> under = new ArrayList<>();
		StringBuilder text = new StringBuilder();
	}

	/** The client's text box holds at most this many characters. */
	static final int MAX_TEXT = 1024;

	final List<Entry> channels = new ArrayList<>();

	News(File file) throws IOException {
		Entry category = null, title = null;
		for (String line : Market.lines(file)) {
			String[] f = line.split(" ", 3);
			String kind = f.length == 3 ? f[0] : "";
			if (!kind.equals("C") && !kind.equals("G") && !kind.equals("T")) {
				title.text.append(title.text.length() > 0 ? "\n" : "").append(line);
				continue;
			}
			Entry e = new Entry();
			e.id = Integer.parseInt(f[1]);
			e.name = f[2];
			if (kind.equals("C")) {
				channels.add(e);
			} else if (kind.equals("G")) {
				channels.get(channels.size() - 1).under.add(e);
				category = e;
			} else {
				category.under.add(e);
				title = e;
			}
		}
	}

	private Entry find(List<Entry> list, int id) {
		for (Entry e : list)
			if (e.id == id)
				return e;
		return null;
	}

	/** cmd 15: 4 bytes, then (short id, name of 6 characters) a channel. */
	byte[] channels() throws IOException {
		Buf b = new Buf();
		b.writeInt(channels.size());
		for (Entry c : channels) {
			b.writeShort(c.id);
			b.ucs(c.name, 12);
		}
		return b.bytes();
	}

	/** cmd 16: short channel, 8 bytes, then (short id, name of 6 characters, 3 spare) a category. */
	byte[] categories(int channel) throws IOException {
		Buf b = new Buf();
		b.writeShort(channel);
		Entry c = find(channels, channel);
		List<Entry> list = c == null ? new ArrayList<>() : c.under;
		b.writeInt(list.size());
		b.writeInt(0);
		for (Entry g : list) {
			b.writeShort(g.id);
			b.ucs(g.name, 12).fixed(new byte[0], 3);
		}
		return b.bytes();
	}

	/** cmd 17: count titles from start: (int id, title of 25 characters, 8 spare) each. */
	byte[] titles(int channel, int category, int count, int start) throws IOException {
		Buf b = new Buf();
		b.writeShort(channel);
		b.writeShort(category);
		Entry c = find(channels, channel);
		Entry g = c == null ? null : find(c.under, category);
		List<Entry> list = g == null ? new ArrayList<>() : g.under;
		list = list.subList(Math.min(start, list.size()), Math.min(start + count, list.size()));
		b.writeInt(list.size());
		for (Entry t : list) {
			b.writeInt(t.id);
			b.ucs(t.name, 50).fixed(new byte[0], 8);
		}
		return b.bytes();
	}

	/** cmd 18: 4 bytes, then the text: at most 1024 characters and maxBytes bytes. */
	byte[] text(int id, int maxBytes) throws IOException {
		String text = "";
		for (Entry c : channels)
			for (Entry g : c.under) {
				Entry t = find(g.under, id);
				if (t != null)
					text = t.text.toString();
			}
		text = text.substring(0, Math.min(text.length(), Math.min(MAX_TEXT, maxBytes / 2)));
		Buf b = new Buf();
		b.writeInt(text.length());
		return b.ucs(text, text.length() * 2).bytes();
	}
}
