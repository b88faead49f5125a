package standin;

import java.io.PrintStream;

/** Stand-in for the SMS gateway (a device we don't rebuild): prints each message on the console. */
public class Sms {
	public static PrintStream out = System.out;

	static void send(String phone, String text) {
		out.println("SMS to " + phone + ": " + text);
	}
}
