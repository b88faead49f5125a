package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/** Registered phones: UID, phone and password a line, kept in a file across restarts. */
class Users {
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private final SecureRandom rnd = new SecureRandom();
	private final File file;
	private final Map<String, String> passwords = new HashMap<>();

	Users(File file) throws IOException {
		this.file = file;
		if (file.exists())
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split(" ");
				if (f.length == 3)
					passwords.put(f[0], f[2]);
			}
	}

	/** Registers a phone: returns its new UID; the password goes out by SMS. */
	synchronized String register(String phone) throws IOException {
		StringBuilder uid = new StringBuilder();
		while (uid.length() < 16)
			uid.append(LETTERS.charAt(rnd.nextInt(LETTERS.length())));
		String pass = String.format("%06d", rnd.nextInt(1000000));
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write((uid + " " + phone + " " + pass + "\n").getBytes(StandardCharsets.UTF_8));
		}
		passwords.put(uid.toString(), pass);
		Sms.send(phone, "您的丰帆理财密码是 " + pass);
		return uid.toString();
	}

	synchronized boolean check(String uid, String pass) {
		return pass.equals(passwords.get(uid));
	}
}
