/*
 * Draws a message box with a title, wrapped text and OK and/or Cancel soft keys, then returns to
 * the screen it was opened over. messageBox reuses one shared instance: it sets the parent, title,
 * text and button flags, then calls execute, which rebuilds the commands and makes the box
 * current. commandAction records which button was pressed, removes the box's commands and shows
 * the parent again; getPressedButton reads that record afterwards.
 */
package obrano.ui;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextMessage extends Canvas implements CommandListener {
	/**
	 * Bit flags for buttonType; OK | CANCEL, that is 3, shows both buttons.
	 */
	public static final int OK = 1;

	public static final int CANCEL = 2;

	private Displayable parent = null;

	// 按钮提示
	private String label1 = "确定";// ok;

	private String label2 = "取消";// cancel;

	// 标题
	private String title = null;

	// 消息
	private String message = null;

	// 按钮类型
	private int buttonType = 0;

	// 按下的按钮
	private int buttonPressed = 0;

	// 确定命令和取消命令
	private Command commandOk = null;

	private Command commandCancel = null;

	private static TextMessage self = null;

	/**
	 * The first call creates the box; later calls overwrite its fields, and only the first call
	 * checks the parent for null.
	 */
	public static void messageBox(Displayable parent, String title, String message, int buttonType) throws Exception {
		if (null == self) {
			self = new TextMessage(parent, title, message, buttonType);
		} else {
			self.parent = parent;
			self.title = title;
			self.message = message;
			self.buttonType = buttonType;
		}
		self.execute();
	}

	/**
	 * Returns the LCDUI Command.OK or Command.CANCEL type, not this class's OK or CANCEL. The
	 * value carries over between boxes, so it holds the previous answer until a new button is
	 * pressed, and is 0 before any press.
	 */
	public static int getPressedButton() {
		if (self != null)
			return self.buttonPressed;
		return (0);
	}

	/** The text of the box last shown, or null before the first. */
	public static String getMessage() {
		if (self != null)
			return self.message;
		return null;
	}

	/**
	 * Returns to the parent without recording a button or removing the box's commands.
	 */
	public static void cancel() {

		if (self != null && self.parent != null) {
			ObraNo.getMIDlet().display.setCurrent(self.parent);
		}
	}

	protected TextMessage(Displayable parent, String title, String message, int buttonType) throws IOException {
		if (parent == null)
			throw (new IOException("parent can't be null"));

		this.parent = parent;
		this.title = title;
		if (null == message)
			this.message = "";
		else
			this.message = message;
		this.buttonType = buttonType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Labels are read when execute builds the commands, so a changed prompt appears from the next
	 * execute.
	 */
	public void setButtonPrompt(int buttonType, String lable) {

		switch (buttonType) {
		case OK:
			if (lable != null)
				label1 = lable;
			break;

		case CANCEL:
			if (lable != null)
				label2 = lable;
			break;

		default:
			break;
		}
	}

	public void execute() {
		// Old commands are removed first so repeated boxes do not stack soft keys.
		if (commandOk != null)
			this.removeCommand(commandOk);
		if (commandCancel != null)
			this.removeCommand(commandCancel);

		if ((buttonType & OK) != 0) {
			commandOk = new Command(label1, Command.OK, 1);
			this.addCommand(commandOk);
		}

		if ((buttonType & CANCEL) != 0) {
			commandCancel = new Command(label2, Command.CANCEL, 1);
			this.addCommand(commandCancel);
		}

		this.setCommandListener(this);

		ObraNo.getMIDlet().display.setCurrent(this);
		this.repaint();
	}

	public void commandAction(Command cmd, Displayable s) {
		int cmdType = cmd.getCommandType();

		if (Command.OK == cmdType)
			buttonPressed = Command.OK;
		else if (Command.CANCEL == cmdType)
			buttonPressed = Command.CANCEL;

		// This box's commands are removed before the parent is shown: removed after, while this box
		// is still current, they can clear the parent's commands from MicroEmulator's soft keys.
		if ((buttonType & OK) != 0) {
			this.removeCommand(commandOk);
			commandOk = null;
		}

		if ((buttonType & CANCEL) != 0) {
			this.removeCommand(commandCancel);
			commandCancel = null;
		}

		ObraNo.getMIDlet().display.setCurrent(parent);
	}

	protected void paint(Graphics g) {
		final int x = UIConstant.msgBoxX; // 消息框x

		final int y = UIConstant.msgBoxY; // 消息框y

		final int w = UIConstant.msgBoxWidth; // 消息框宽度

		final int h = UIConstant.msgBoxHeight; // 消息框高度

		// -------------------------------------------
		// 绘制消息框
		// -------------------------------------------

		g.setColor(168, 169, 160);
		g.fillRect(x, y, w, h);
		g.setColor(0, 0, 0);
		g.drawRect(x - 1, y - 1, w + 2, h + 2);
		g.setColor(80, 80, 80);
		g.fillRect(x, y, w, UIConstant.msgBoxTitleHeight);

		int nCurY = 0;
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

		// -------------------------------------------
		// 绘制消息框标题
		// -------------------------------------------
		g.setColor(30, 225, 69);
		g.setFont(font);

		// A title wider than the box is cut for this paint only.
		String title = this.title;
		if (font.stringWidth(title) > w)
			title = title.substring(0, w * title.length() * 2 / (3 * font.stringWidth(title)));

		g.drawString(title, x + (w - font.stringWidth(title)) / 2, y + (UIConstant.msgBoxTitleHeight - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

		// -------------------------------------------
		// 绘制消息框消息
		// -------------------------------------------
		g.setColor(23, 18, 228);
		nCurY = y + UIConstant.msgBoxTitleHeight + 5;

		int lines = 0;
		String str = null;

		final int msgLen = font.stringWidth(message);
		final int fontLen = msgLen / message.length();

		final int fontHeight = font.getHeight();
		// The lines that fit below the title and a 5-pixel gap, each taking fontHeight + 5.
		final int maxLines = (h - UIConstant.msgBoxTitleHeight - 5) / (fontHeight + 5);
		final int msgLines = (msgLen + w - 1) / w;

		// 每次显示的字符
		final int countPerLine = (w - 10) * message.length() / msgLen;

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);

		if (msgLines > maxLines)
			lines = maxLines;

		int startIndex = 0;
		int countToPaint = 0;
		final int allMsgLen = message.length();

		// At most maxLines lines are drawn and text beyond them is not shown. Each line is
		// centred, and the next starts fontHeight + 3 lower.
		for (int i = 0; i < maxLines; i++) {
			countToPaint = countPerLine;
			if (startIndex + countToPaint > allMsgLen)
				countToPaint = allMsgLen - startIndex;

			str = message.substring(startIndex, startIndex + countToPaint);

			g.drawString(str, x + (w - font.stringWidth(str)) / 2, nCurY, Graphics.LEFT | Graphics.TOP);

			nCurY += fontHeight + 3;

			startIndex += countToPaint;
			if (startIndex >= allMsgLen)
				break;
		}
	}

}
