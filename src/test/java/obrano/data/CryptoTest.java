/*
 * Checks Rijndael and the trade key exchange against the JDK's java.math.BigInteger and AES
 * cipher. The helpers convert between JDK numbers and the eight little-endian 32-bit words (256
 * bits) that CNfsTrade takes. Each RSA test builds a fresh 256-bit modulus from two 128-bit primes
 * drawn from the seeded rnd, and starts the emulator before creating CNfsTrade.
 */
package obrano.data;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import obrano.ui.Emulator;

/** The trade channel's cryptography, against the JDK's own as the oracle. */
public class CryptoTest {
	private final Random rnd = new Random(7);

	static int[] words(BigInteger n) {
		// Only the low 256 bits are kept, as eight words, least significant first.
		int[] w = new int[8];
		for (int i = 0; i < 8; i++)
			w[i] = n.shiftRight(32 * i).intValue();
		return w;
	}

	static BigInteger number(int[] w) {
		BigInteger n = BigInteger.ZERO;
		for (int i = w.length - 1; i >= 0; i--)
			n = n.shiftLeft(32).or(BigInteger.valueOf(w[i] & 0xffffffffL));
		return n;
	}

	static byte[] littleEndian(BigInteger n, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++)
			b[i] = n.shiftRight(8 * i).byteValue();
		return b;
	}

	@Test
	public void clientKeyUnderServerPublicKeyDecryptsToKeyC() throws Exception {
		Emulator.start();
		BigInteger p = BigInteger.probablePrime(128, rnd), q = BigInteger.probablePrime(128, rnd);
		BigInteger e = BigInteger.valueOf(65537), n = p.multiply(q);
		BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
		CNfsTrade key = new CNfsTrade();
		key.SetPUKskey(65537, words(n));
		int[] sent = new int[8];
		key.EncryptClientkey(sent, 8);

		// Decrypts with the JDK and reads the result least significant byte first; keyC must fill
		// both 16-byte halves.
		byte[] plain = littleEndian(number(sent).modPow(d, n), 32);
		assertArrayEquals(key.keyC, Arrays.copyOfRange(plain, 0, 16));
		assertArrayEquals(key.keyC, Arrays.copyOfRange(plain, 16, 32));
	}

	@Test
	public void serverKeyIsRecoveredWithTheClientPrivateKey() throws Exception {
		Emulator.start();
		BigInteger p = BigInteger.probablePrime(128, rnd), q = BigInteger.probablePrime(128, rnd);
		BigInteger n = p.multiply(q), phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
		int e = 50009;
		// e starts odd and steps by 2 until it is coprime with phi, so the private exponent d =
		// e^-1 mod phi exists.
		while (!phi.gcd(BigInteger.valueOf(e)).equals(BigInteger.ONE))
			e += 2;
		CNfsTrade key = new CNfsTrade();
		System.arraycopy(words(p), 0, key.p, 0, 4);
		System.arraycopy(words(q), 0, key.q, 0, 4);
		key.e = e;
		key.m = words(n);

		byte[] keyS = new byte[16];
		rnd.nextBytes(keyS);
		// keyS[15] becomes the most significant byte of plain, which is read little-endian below;
		// making it nonzero keeps all 16 bytes significant.
		keyS[15] = 0x0f;
		BigInteger plain = BigInteger.ZERO;
		for (int i = 15; i >= 0; i--)
			plain = plain.shiftLeft(8).or(BigInteger.valueOf(keyS[i] & 0xff));
		// The server's side is done with the JDK: keyS^e mod n, handed over as eight words.
		key.DecryptServerkey(words(plain.modPow(BigInteger.valueOf(e), n)), 8);
		assertArrayEquals(keyS, key.keyS);
	}

	@Test
	public void rijndaelAgreesWithJdkAesBothWays() throws Exception {
		byte[] key = new byte[16];
		rnd.nextBytes(key);
		Cipher jdk = Cipher.getInstance("AES/ECB/PKCS5Padding");
		Rijndael rijn = new Rijndael();
		// len takes the values 15, 24 and 33, giving one, two and three ciphertext blocks; the
		// message sits at offset 3.
		for (int len = 15; len <= 33; len += 9) {
			byte[] msg = new byte[len + 3];
			rnd.nextBytes(msg);
			byte[] out = new byte[64];
			// init sets the direction each time, since an instance only encrypts or only decrypts.
			assertEquals(0, rijn.init(0, 0, key, 0));
			int n = rijn.padEncrypt(msg, 3, len, out, 1);
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			assertArrayEquals(jdk.doFinal(msg, 3, len), Arrays.copyOf(out, n));

			byte[] cipher = new byte[out.length + 5];
			// The ciphertext is moved to offset 5 so that padDecrypt's off is used; back is
			// written from 0.
			System.arraycopy(out, 0, cipher, 5, n);
			assertEquals(0, rijn.init(0, 1, key, 0));
			byte[] back = new byte[64];
			assertEquals(len, rijn.padDecrypt(cipher, 5, n, back, 1));
			assertArrayEquals(Arrays.copyOfRange(msg, 3, len + 3), Arrays.copyOf(back, len));
		}
		// a reply under another key does not unpad: the client then resets the key exchange
		byte[] other = key.clone();
		other[0] ^= 1;
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(other, "AES"));
		byte[] foreign = jdk.doFinal("0##-51##".getBytes());
		// -1 means the padding is rejected, and 0 would mean a whole block of pad bytes, so
		// neither case yields plaintext.
		assertTrue(rijn.padDecrypt(foreign, 0, foreign.length, new byte[64], 1) <= 0);
	}
}
