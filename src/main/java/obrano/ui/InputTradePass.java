/*
 * Asks for a numeric trade password of up to ten characters, masked as it is typed. OK sets the
 * public ok flag and hands control to the MIDlet's tradeProcess, which can then read getPass and
 * isOk. Cancel clears ok and shows the parent screen again.
 */
package obrano.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class InputTradePass extends Form implements CommandListener {
  private Displayable parent = null;
  /**
   * Set on OK and cleared on cancel; it can be read directly or through isOk.
   */
  public boolean ok = false;
  private TextField input = new TextField("交易密码", null, 10,
                                          TextField.PASSWORD | TextField.NUMERIC);
  public InputTradePass(Displayable parent, String title, String message) {
    super(title);

    this.setCommandListener(this);
    this.addCommand(new Command("取消", Command.BACK, 2));
    this.addCommand(new Command("确认", Command.OK, 1));
    this.append(input);
    this.append(message);
    this.parent = parent;
  }

  public String getPass() {
    return input.getString();
  }

  public boolean isOk() {
    return ok;
  }

  public void commandAction(Command c, Displayable d) {
    int type = c.getCommandType();
    if (Command.OK == type) {
      // Empty input shows a prompt and returns without setting ok or continuing the trade flow.
      if (input.getString().length() == 0) {
        try
        {
          TextMessage.messageBox(this, "注意", "请输入正确密码", TextMessage.OK);
          return;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      // ok is set before tradeProcess runs, so that flow sees the confirmed state.
      ok = true;
      ObraNo.getMIDlet().tradeProcess();
    }
    else if (Command.BACK == type) {
      ok = false;
      ObraNo.getMIDlet().display.setCurrent(parent);
    }
  }
}
