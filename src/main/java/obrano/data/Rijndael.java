/*
 * Encrypts and decrypts byte buffers with AES-128 in ECB mode with PKCS#7 padding. The static
 * block fills the forward and inverse S-boxes once, when the class loads. init expands a 16-byte
 * key into eleven round keys and records the direction, and it must come first: padEncrypt needs
 * direction 0 and padDecrypt needs 1, otherwise they return -1. Both pad methods run crypt on each
 * 16-byte block, and crypt works on a column-major state through the tables and mixColumns. An
 * instance holds one key and one direction at a time, so switching between encrypting and
 * decrypting needs another init.
 */
package obrano.data;

/**
 * AES-128 (Rijndael, 16 字节的分组与密钥), ECB 模式, PKCS#7 填充.
 * init 的 mode 0 为 ECB, direction 0 加密 1 解密, keyLen 0 为 16 字节密钥; 成功返回 0.
 */
public class Rijndael {
	private static final int[] SBOX = new int[256];
	private static final int[] INV_SBOX = new int[256];
	private static final int[] MIX = { 2, 3, 1, 1 };
	private static final int[] INV_MIX = { 14, 11, 13, 9 };

	static {
		// S 盒: 以 3 为生成元遍历 GF(2^8), 取逆元后做仿射变换
		int p = 1, q = 1;
		do {
			// p steps through all 255 nonzero field elements as successive powers of 3 (p*2 xor
			// p), and the loop ends when it comes back to 1; in the same step q is divided by 3 so
			// that it stays the inverse of p.
			p = p ^ mul(p, 2);
			q ^= q << 1;
			q ^= q << 2;
			q ^= q << 4;
			q &= 0xff;
			if ((q & 0x80) != 0)
				q ^= 0x09;
			int x = q ^ rotl(q, 1) ^ rotl(q, 2) ^ rotl(q, 3) ^ rotl(q, 4) ^ 0x63;
			SBOX[p] = x;
			INV_SBOX[x] = p;
		} while (p != 1);
		// Zero is never reached by the powers of 3 and has no inverse, so its two entries are set
		// directly.
		SBOX[0] = 0x63;
		INV_SBOX[0x63] = 0;
	}

	/**
	 * Eleven 16-byte round keys, with round k at offset k*16; filled by init.
	 */
	private final int[] roundKey = new int[176];
	/**
	 * Stays -1 until init; the pad methods compare it with 0 and 1.
	 */
	private int direction = -1;

	private static int rotl(int x, int n) {
		return ((x << n) | (x >> (8 - n))) & 0xff;
	}

	private static int mul(int a, int b) {
		int r = 0;
		while (b != 0) {
			if ((b & 1) != 0)
				r ^= a;
			// Doubling reduced by the AES polynomial keeps a below 256; e.g. mul(0x80, 2) = 0x100
			// ^ 0x11b = 0x1b.
			a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0);
			b >>= 1;
		}
		return r;
	}

	public int init(int mode, int direction, byte[] key, int keyLen) {
		if (mode != 0 || keyLen != 0 || key == null || key.length < 16)
			return -1;
		this.direction = direction;
		for (int i = 0; i < 16; i++)
			roundKey[i] = key[i] & 0xff;
		int rcon = 1;
		// Each new 4-byte word is the word 16 bytes back XOR the previous word; at every 16-byte
		// boundary the previous word is first rotated, passed through SBOX and its first byte
		// XORed with rcon, which doubles in the field over the ten boundaries.
		for (int i = 16; i < 176; i += 4) {
			int[] t = { roundKey[i - 4], roundKey[i - 3], roundKey[i - 2], roundKey[i - 1] };
			if (i % 16 == 0) {
				int first = t[0];
				t[0] = SBOX[t[1]] ^ rcon;
				t[1] = SBOX[t[2]];
				t[2] = SBOX[t[3]];
				t[3] = SBOX[first];
				rcon = mul(rcon, 2);
			}
			for (int k = 0; k < 4; k++)
				roundKey[i + k] = roundKey[i - 16 + k] ^ t[k];
		}
		return 0;
	}

	/** 加密 in[off..off+len) 并补齐, 写入 out, 返回密文长度 */
	public int padEncrypt(byte[] in, int off, int len, byte[] out, int padding) {
		if (direction != 0)
			return -1;
		// Always adds one to sixteen pad bytes, each equal to the pad count: len 15 gives total 16
		// with one byte 1, and len 16 gives total 32 with sixteen bytes 16.
		int total = (len / 16 + 1) * 16;
		byte[] block = new byte[16];
		for (int pos = 0; pos < total; pos += 16) {
			for (int i = 0; i < 16; i++)
				block[i] = pos + i < len ? in[off + pos + i] : (byte) (total - len);
			crypt(block, 0, out, pos, true);
		}
		return total;
	}

	/** 解密并去掉补齐, 返回明文长度; 长度或补齐不对时返回 -1 */
	public int padDecrypt(byte[] in, int off, int len, byte[] out, int padding) {
		if (direction != 1 || len <= 0 || len % 16 != 0)
			return -1;
		for (int pos = 0; pos < len; pos += 16)
			crypt(in, off + pos, out, pos, false);
		// The last plaintext byte is the pad count; e.g. len 32 ending in three bytes 3 returns
		// 29.
		int pad = out[len - 1] & 0xff;
		if (pad < 1 || pad > 16)
			return -1;
		for (int i = len - pad; i < len; i++)
			if ((out[i] & 0xff) != pad)
				return -1;
		return len - pad;
	}

	private void crypt(byte[] in, int off, byte[] out, int outOff, boolean encrypt) {
		int[] s = new int[16];
		// Decryption starts from round key 10 and walks the round keys down to 0.
		int first = encrypt ? 0 : 10;
		for (int i = 0; i < 16; i++)
			s[i] = (in[off + i] & 0xff) ^ roundKey[first * 16 + i];
		for (int n = 1; n <= 10; n++) {
			int round = encrypt ? n : 10 - n;
			int[] t = new int[16];
			// 状态按列存放: 下标 c*4+r; 第 r 行循环移 r 位后查 S 盒
			for (int c = 0; c < 4; c++)
				for (int r = 0; r < 4; r++)
					t[c * 4 + r] = encrypt ? SBOX[s[((c + r) % 4) * 4 + r]] : INV_SBOX[s[((c - r + 4) % 4) * 4 + r]];
			// The last encryption round (10) skips MixColumns.
			if (encrypt && round < 10)
				mixColumns(t, MIX);
			for (int i = 0; i < 16; i++)
				t[i] ^= roundKey[round * 16 + i];
			// Decryption removes the round key before the inverse MixColumns, and round 0 has no
			// MixColumns, which mirrors the encryption order.
			if (!encrypt && round > 0)
				mixColumns(t, INV_MIX);
			s = t;
		}
		// out is written only after the whole block has been read into s, so in and out may share
		// a buffer.
		for (int i = 0; i < 16; i++)
			out[outOff + i] = (byte) s[i];
	}

	private static void mixColumns(int[] s, int[] coef) {
		for (int c = 0; c < 4; c++) {
			int[] a = { s[c * 4], s[c * 4 + 1], s[c * 4 + 2], s[c * 4 + 3] };
			for (int r = 0; r < 4; r++) {
				int b = 0;
				for (int k = 0; k < 4; k++)
					b ^= mul(coef[(k - r + 4) % 4], a[k]);
				s[c * 4 + r] = b;
			}
		}
	}
}
