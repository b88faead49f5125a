/*
 * Unsigned multi-word arithmetic for RSA on arrays of 32-bit words, least significant first. Every
 * constructor trims high zero words into a new array, and compare relies on that trimming to
 * decide by length first. divideAndRemainder does bitwise long division and backs divide, mod,
 * modPow and modInverse. modPow and modInverse reduce each intermediate product by the modulus.
 * Arithmetic ignores the sign and works on magnitudes.
 */
package obrano.encrpt;

/**
 * 大整数: CLDC 没有 java.math, 这里只做 RSA 所需的非负运算.
 * 数值存为 32 位无符号字, 低位在前.
 */
public class BigInteger {
	private static final long MASK = 0xffffffffL;
	private final int signum;
	private final int[] mag;

	public BigInteger(int signum, byte[] magnitude) {
		// Big-endian bytes become little-endian words: byte i from the end goes to word i/4 at
		// shift 8*(i%4), so {1,2,3,4,5} gives the words 0x02030405 and 0x01.
		int[] w = new int[(magnitude.length + 3) / 4];
		for (int i = 0; i < magnitude.length; i++) {
			int b = magnitude[magnitude.length - 1 - i] & 0xff;
			w[i / 4] |= b << (8 * (i % 4));
		}
		this.mag = trim(w);
		// A zero magnitude always gets signum 0, whatever was passed.
		this.signum = mag.length == 0 ? 0 : signum;
	}

	/** 由低位在前的字数组构造非负数 */
	public BigInteger(int[] words) {
		this.mag = trim(words);
		this.signum = mag.length == 0 ? 0 : 1;
	}

	private static int[] trim(int[] w) {
		int n = w.length;
		while (n > 0 && w[n - 1] == 0)
			n--;
		int[] r = new int[n];
		// Always a new array, so the constructors never keep the caller's words.
		System.arraycopy(w, 0, r, 0, n);
		return r;
	}

	public int compareTo(BigInteger o) {
		return compare(mag, o.mag);
	}

	private static int compare(int[] a, int[] b) {
		// Valid only on trimmed arrays, where the longer one is the larger.
		if (a.length != b.length)
			return a.length > b.length ? 1 : -1;
		for (int i = a.length - 1; i >= 0; i--) {
			long x = a[i] & MASK, y = b[i] & MASK;
			if (x != y)
				return x > y ? 1 : -1;
		}
		return 0;
	}

	public BigInteger add(BigInteger o) {
		int n = Math.max(mag.length, o.mag.length);
		// One extra word holds the final carry, and it is trimmed away when zero.
		int[] r = new int[n + 1];
		long carry = 0;
		for (int i = 0; i < n; i++) {
			carry += word(mag, i) + word(o.mag, i);
			r[i] = (int) carry;
			carry >>>= 32;
		}
		r[n] = (int) carry;
		return new BigInteger(r);
	}

	/** this - o, 要求 this >= o */
	public BigInteger subtract(BigInteger o) {
		return new BigInteger(sub(mag, o.mag));
	}

	private static int[] sub(int[] a, int[] b) {
		int[] r = new int[a.length];
		long borrow = 0;
		for (int i = 0; i < a.length; i++) {
			long d = (a[i] & MASK) - word(b, i) - borrow;
			r[i] = (int) d;
			// A negative difference keeps its low 32 bits, i.e. d + 2^32, and borrows one from the
			// next word; b must not exceed a, and words of b beyond a's length are ignored.
			borrow = d < 0 ? 1 : 0;
		}
		return r;
	}

	private static long word(int[] w, int i) {
		return i < w.length ? w[i] & MASK : 0;
	}

	public BigInteger multiply(BigInteger o) {
		int[] r = new int[mag.length + o.mag.length];
		for (int i = 0; i < mag.length; i++) {
			long carry = 0, x = mag[i] & MASK;
			for (int j = 0; j < o.mag.length; j++) {
				// The sum can exceed Long.MAX_VALUE but never 2^64 - 1, so the wrapped long is
				// exact when read as unsigned, and >>> takes its high word.
				carry += x * (o.mag[j] & MASK) + (r[i + j] & MASK);
				r[i + j] = (int) carry;
				carry >>>= 32;
			}
			r[i + o.mag.length] = (int) carry;
		}
		return new BigInteger(r);
	}

	/** 返回 {商, 余数}, 逐位移减 */
	private BigInteger[] divideAndRemainder(BigInteger d) {
		int bits = mag.length * 32;
		int[] q = new int[mag.length];
		// One word more than the divisor: r is below d before each shift, so 2r + 1 still fits.
		int[] r = new int[d.mag.length + 1];
		for (int i = bits - 1; i >= 0; i--) {
			for (int k = r.length - 1; k > 0; k--)
				r[k] = (r[k] << 1) | (r[k - 1] >>> 31);
			r[0] = (r[0] << 1) | ((mag[i / 32] >>> (i % 32)) & 1);
			// r keeps its fixed length, so it is trimmed for compare. For 13 / 5, r runs 1, 3,
			// then 6 (subtract, set quotient bit 1), then 3, giving quotient 2 and remainder 3.
			if (compare(trim(r), d.mag) >= 0) {
				r = sub(r, d.mag);
				q[i / 32] |= 1 << (i % 32);
			}
		}
		return new BigInteger[] { new BigInteger(q), new BigInteger(r) };
	}

	public BigInteger divide(BigInteger d) {
		return divideAndRemainder(d)[0];
	}

	public BigInteger mod(BigInteger m) {
		return divideAndRemainder(m)[1];
	}

	public boolean testBit(int n) {
		return n / 32 < mag.length && ((mag[n / 32] >>> (n % 32)) & 1) != 0;
	}

	public int bitLength() {
		if (mag.length == 0)
			return 0;
		int top = mag[mag.length - 1], n = 0;
		while (top != 0) {
			top >>>= 1;
			n++;
		}
		return (mag.length - 1) * 32 + n;
	}

	public BigInteger modPow(BigInteger exponent, BigInteger m) {
		// Starts from 1 mod m; a zero exponent returns it unchanged.
		BigInteger result = new BigInteger(new int[] { 1 }).mod(m);
		BigInteger base = mod(m);
		// Left-to-right square and multiply: exponent 5 (binary 101) gives b, then b^2, then b^4
		// and b^5.
		for (int i = exponent.bitLength() - 1; i >= 0; i--) {
			result = result.multiply(result).mod(m);
			if (exponent.testBit(i))
				result = result.multiply(base).mod(m);
		}
		return result;
	}

	/** this 关于 m 的逆元, 扩展欧几里得, 系数保持在 [0, m) */
	public BigInteger modInverse(BigInteger m) {
		BigInteger a = m, b = mod(m);
		BigInteger x0 = new BigInteger(new int[0]), x1 = new BigInteger(new int[] { 1 });
		// Keeps a = x0*this and b = x1*this mod m, and the new remainder a - q*b takes coefficient
		// x0 - q*x1. For 3 mod 7: (7,3,0,1) -> (3,1,1,5) -> (1,0,5,0), returning 5, and 3*5 = 15 =
		// 1 mod 7.
		while (b.signum != 0) {
			BigInteger[] qr = a.divideAndRemainder(b);
			BigInteger t = qr[0].multiply(x1).mod(m);
			// Subtracts mod m without going negative: m is added first when x0 < t.
			BigInteger x2 = x0.compareTo(t) >= 0 ? x0.subtract(t) : x0.add(m).subtract(t);
			x0 = x1;
			x1 = x2;
			a = b;
			b = qr[1];
		}
		// The loop ends with a = gcd(m, this); only a gcd of 1 gives an inverse.
		if (a.compareTo(new BigInteger(new int[] { 1 })) != 0)
			throw new ArithmeticException("not invertible");
		return x0;
	}

	/** 低位在前的字数组, 共 n 个字 */
	public int[] toWords(int n) {
		int[] r = new int[n];
		// Truncates to n words, or zero-pads the high end.
		System.arraycopy(mag, 0, r, 0, Math.min(n, mag.length));
		return r;
	}

	/** 高位在前的 len 字节 */
	public byte[] toByteArray(int len) {
		byte[] r = new byte[len];
		// Fills from the last byte backwards; bytes above len are dropped, and missing high bytes
		// stay zero.
		for (int i = 0; i < len && i / 4 < mag.length; i++)
			r[len - 1 - i] = (byte) (mag[i / 4] >>> (8 * (i % 4)));
		return r;
	}

	public String toString() {
		if (signum == 0)
			return "0";
		StringBuffer sb = new StringBuffer();
		int[] w = mag;
		while (w.length > 0) {
			long rem = 0;
			int[] q = new int[w.length];
			for (int i = w.length - 1; i >= 0; i--) {
				// rem < 10^9 < 2^30, so rem << 32 plus one word stays under 2^63.
				long cur = (rem << 32) | (w[i] & MASK);
				q[i] = (int) (cur / 1000000000L);
				rem = cur % 1000000000L;
			}
			w = trim(q);
			String part = String.valueOf(rem);
			// Every chunk except the most significant is padded to nine digits, so 10^9 + 5 prints
			// as 1 followed by 000000005.
			if (w.length > 0)
				while (part.length() < 9)
					part = "0" + part;
			sb.insert(0, part);
		}
		if (signum < 0)
			sb.insert(0, '-');
		return sb.toString();
	}
}
