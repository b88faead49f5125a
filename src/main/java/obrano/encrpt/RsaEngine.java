package obrano.encrpt;

/**
 * RSA 运算. 各数组为 32 位字, 低位在前; 第三个参数为指数 (公钥 e).
 * 私钥 d 由 p, q 与 e 求出: d = e^-1 mod (p-1)(q-1).
 */
public class RsaEngine {
	private final int[] p;
	private final int[] q;
	private final BigInteger e;
	private final BigInteger m;
	private final int modulusBytes;

	public RsaEngine(int[] p, int[] q, int[] e, int[] m) {
		this.p = p;
		this.q = q;
		this.e = new BigInteger(e);
		this.m = new BigInteger(m);
		this.modulusBytes = m.length * 4;
	}

	/** in^e mod m (publicKey 为 false 时用私钥 d), 结果为模长的高位在前字节 */
	public byte[] encrypt(byte[] in, int off, int len, boolean publicKey) {
		byte[] block = new byte[len];
		System.arraycopy(in, off, block, 0, len);
		BigInteger exp = publicKey ? e : privateExponent();
		return new BigInteger(1, block).modPow(exp, m).toByteArray(modulusBytes);
	}

	/** c^d mod m, 结果为低位在前的字 */
	public int[] decrypt(int[] c, int len) {
		int[] w = new int[len];
		System.arraycopy(c, 0, w, 0, len);
		return new BigInteger(w).modPow(privateExponent(), m).toWords(modulusBytes / 4);
	}

	private BigInteger privateExponent() {
		BigInteger one = new BigInteger(new int[] { 1 });
		BigInteger phi = new BigInteger(p).subtract(one).multiply(new BigInteger(q).subtract(one));
		return e.modInverse(phi);
	}
}
