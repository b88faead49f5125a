package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/** A reply body under construction, in the client's field layouts. */
class Buf extends DataOutputStream {
	static final Charset GB = Charset.forName("GB2312");
	static final Charset UCS2 = Charset.forName("UTF-16BE");

	Buf() {
		super(new ByteArrayOutputStream());
	}

	/** A fixed-length field: the text's bytes, cut or filled with zeros. */
	Buf fixed(byte[] text, int len) throws IOException {
		byte[] f = new byte[len];
		System.arraycopy(text, 0, f, 0, Math.min(len, text.length));
		write(f);
		return this;
	}

	/** Plain text (symbols, codes) in the handset's charset, fixed length. */
	Buf plain(String s, int len) throws IOException {
		return fixed(s.getBytes(GB), len);
	}

	/** Two bytes a character (Tool.convertStr), fixed length. */
	Buf ucs(String s, int len) throws IOException {
		return fixed(s.getBytes(UCS2), len);
	}

	Buf intLE(int v) throws IOException {
		writeInt(Integer.reverseBytes(v));
		return this;
	}

	byte[] bytes() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}
