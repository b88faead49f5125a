/*
 * Collects the login password of up to six digits and makes itself the current screen as soon as
 * it is built. On OK the password is stored in Login, saved, and a login request is sent through
 * DataStore before the screen set by setPreScreen is shown. BACK returns to the MIDlet's main
 * flow.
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

public class InputPass
    extends Form implements CommandListener {
  private TextField PassT = new TextField("密码：", "", 6, TextField.NUMERIC);
  Displayable preScreen = null;
  public InputPass() {
    super("密码");
    // Any exception from jbInit is swallowed, leaving a partly built form.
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
    this.append(PassT);
    this.append("请正确输入我们短信发给您的密码。");
    // Unlike the other input forms, this one displays itself from the constructor, so callers need
    // not call setCurrent.
    Display.getDisplay(ObraNo.getMIDlet()).setCurrent(this);
  }

  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
      try {
        String pass = PassT.getString();

        // Order matters: the password is set, saved and then used by reqLogin. If any of these
        // steps fails, the same "wrong password" message is shown, even when the failure came from
        // saving or from the request.
        Login.getInstance().SetPass(pass);
        Login.getInstance().saveData();
        DataStore.getInstance().reqLogin();
        Display.getDisplay(ObraNo.getMIDlet()).setCurrent(this.getPreScreen());
      }
      catch (Exception ex) {
        try {
          TextMessage.messageBox(this, "注意", "密码输入错误", TextMessage.OK);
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
