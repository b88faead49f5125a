package obrano.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.net.BindException;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import obrano.data.DataStore;
import obrano.data.Login;
import standin.Sms;
import standin.StandIn;

/**
 * Starts ObraNo in MicroEmulator's Headless mode (240-wide large device, records in memory) and
 * presses the commands of the current screen as the emulator's soft keys do.
 */
public class Emulator {

	public static ObraNo start() throws InterruptedException {
		if (ObraNo.getMIDlet() == null) {
			Headless.main(new String[] { "--rms", "memory", "--device", "org/microemu/device/large/device.xml",
					"--appclassloader", "system", "obrano.ui.ObraNo" });
		}
		waitFor("the main menu", () -> current() != null);
		return ObraNo.getMIDlet();
	}

	/** Polls until done holds, for work the app does on its own threads. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!done.getAsBoolean())
			throw new AssertionError("timed out waiting for " + what);
	}

	public static Displayable current() {
		return ObraNo.getMIDlet().display.getCurrent();
	}

	/** Waits until a screen of type c is shown, and returns it. */
	public static Displayable shows(Class c) throws InterruptedException {
		waitFor("a " + c.getSimpleName(), () -> c.isInstance(current()));
		return current();
	}

	/**
	 * Fires the command labelled label on d, through d's own listener, once the display has shown
	 * what it was asked to and no progress message (正在...) is up: a key can't come sooner.
	 */
	public static void press(Displayable d, String label) throws Exception {
		boolean[] shown = { false };
		ObraNo.getMIDlet().display.callSerially(() -> shown[0] = true);
		waitFor("the display", () -> shown[0]
				&& !(current() instanceof TextMessage && TextMessage.getMessage().startsWith("正在")));
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector v = (Vector) commands.invoke(d);
		for (int i = 0; i < v.size(); i++) {
			Command c = (Command) v.elementAt(i);
			if (c.getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Paints c as the display would (a list takes its first row as the selection). */
	public static Image paint(Canvas c) throws Exception {
		Image img = Image.createImage(240, 320);
		Class k = c.getClass();
		while (!Arrays.asList(k.getDeclaredMethods()).stream().anyMatch(m -> m.getName().equals("paint")))
			k = k.getSuperclass();
		Method paint = k.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(c, img.getGraphics());
		return img;
	}

	/**
	 * Starts the stand-in server on a free port from 9100, with no registrations, and points Login
	 * at it before any request. SMS texts go to sms.
	 */
	public static StandIn serve() throws Exception {
		File users = File.createTempFile("users", ".txt");
		users.delete();
		users.deleteOnExit();
		StandIn server = new StandIn(new File("stubs/data"), users);
		int port = 9100;
		while (true)
			try {
				server.start(port);
				break;
			} catch (BindException e) {
				port++;
			}
		Sms.out = new PrintStream(sms, true, "UTF-8");
		Login.getInstance().SetServerIP("127.0.0.1");
		Login.getInstance().SetPort(String.valueOf(port));
		return server;
	}

	public static final ByteArrayOutputStream sms = new ByteArrayOutputStream();

	/** The password of the last SMS to phone. */
	public static String smsPassword(String phone) throws Exception {
		waitFor("an SMS", () -> sms.toString().contains(phone));
		Matcher m = Pattern.compile(phone + ": \\D*(\\d+)").matcher(sms.toString());
		String pass = null;
		while (m.find())
			pass = m.group(1);
		return pass;
	}

	/** Starts the app and the stand-in, and logs in as a new user. */
	public static ObraNo loggedIn() throws Exception {
		ObraNo app = start();
		serve();
		logIn(app);
		return app;
	}

	/** A new user's way in, from 大盘: phone, SMS password, password form; ends logged in. */
	public static void logIn(ObraNo app) throws Exception {
		app.indexProcess();
		InputPhone phone = (InputPhone) shows(InputPhone.class);
		((TextField) phone.get(0)).setString("13900001111");
		press(phone, "确认");
		String pass = smsPassword("13900001111");
		showsMessage("请重新连接并输入从短信接收到的密码.");
		app.indexProcess();
		InputPass form = (InputPass) shows(InputPass.class);
		((TextField) form.get(0)).setString(pass);
		press(form, "确认");
		waitFor("the login", () -> DataStore.getInstance().isConnected());
	}

	/** Reads a private field, for what a screen shows but does not hand out. */
	public static Object field(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Waits until the message box shows text, and checks that it is still shown a moment later. */
	public static void showsMessage(String text) throws InterruptedException {
		BooleanSupplier shown = () -> current() instanceof TextMessage && text.equals(TextMessage.getMessage());
		waitFor(text, shown);
		Thread.sleep(300);
		if (!shown.getAsBoolean())
			throw new AssertionError(text + " was hidden");
	}

	/** The text of the message box, when it is the current screen. */
	public static String message() throws Exception {
		shows(TextMessage.class);
		return TextMessage.getMessage();
	}
}
