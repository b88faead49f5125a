package obrano.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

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

	/** Fires the command labelled label on d, through d's own listener. */
	public static void press(Displayable d, String label) throws Exception {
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

	/** Reads a private field, for what a screen shows but does not hand out. */
	public static Object field(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The text of the message box, when it is the current screen. */
	public static String message() throws Exception {
		return (String) field(shows(TextMessage.class), TextMessage.class, "message");
	}
}
