package standin;

import java.io.IOException;

/**
 * Stand-in for the billing side (not rebuilt): every account is unpaid, so a login carries the
 * expiry warning and a fee response says FeeFail.
 */
class Billing {
	/** The login reply's items: one, T=5 (account expiring), with the days left. */
	static void loginItems(Buf reply) throws IOException {
		reply.writeByte(1);
		reply.writeByte(5);
		reply.writeInt(3);
	}

	/** cmd 30: byte 1 is FeeOK, anything else FeeFail; then 8 bytes of text. */
	static byte[] feeResponse() throws IOException {
		Buf b = new Buf();
		b.writeByte(0);
		return b.plain("未缴费", 8).bytes();
	}
}
