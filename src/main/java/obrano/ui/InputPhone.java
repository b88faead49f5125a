/*
 * Collects an 11-digit phone number for login. On OK a full-length number replaces the stored
 * login: the UID and password are cleared, the phone is set, and the data is saved before
 * DataStore sends a login request and the screen from setPreScreen is shown. BACK returns to the
 * main flow. The caller must display this form itself.
 */
package obrano.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obrano.data.DataStore;
import obrano.data.Login;

public class InputPhone
    extends Form implements CommandListener {
  /**
   * Holds at most 11 characters, so the length check on OK passes only for exactly 11.
   */
  private TextField PhoneT = new TextField("手机号码：", "", 11, TextField.PHONENUMBER);
  Displayable preScreen = null;
  public InputPhone() {
    super("手机号码");
    try {
      jbInit();
    }
    catch (Exception e) {
    }
  }

  private void jbInit() throws Exception {
    this.setCommandListener(this);
    this.addCommand(new Command("返回", Command.BACK, 2));
    this.addCommand(new Command("确认", Command.OK, 1));
    this.append(PhoneT);
    this.append("请正确输入手机号码，以便我们短信发给您密码。");
  }

  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
      try {
        String phone = PhoneT.getString();

        // A shorter number leaves this form on screen with no message; only an exception shows the
        // error box.
        if (phone.length() >= 11) {
          // UID and password are reset to empty strings before saving, so the stored login holds
          // only the new phone number.
          Login.getInstance().SetUID("");
          Login.getInstance().SetPhone(phone);
          Login.getInstance().SetPass("");
          Login.getInstance().saveData();
          DataStore.getInstance().reqLogin();
          Display.getDisplay(ObraNo.getMIDlet()).setCurrent(this.getPreScreen());
        }
      }
      catch (Exception ex) {
        try {
          TextMessage.messageBox(this, "注意", "号码输入错误", TextMessage.OK);
        }
        catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }
    else if (c.getCommandType() == Command.BACK) {
      ObraNo.getMIDlet().mainProcess();
    }
  }

  public void setPreScreen(Displayable Screen) {
    preScreen = Screen;
  }

  public Displayable getPreScreen() {
    return preScreen;
  }

}
