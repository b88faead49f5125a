/*
 * Collects the area code of a trading office for a TradeSetCanvas. On OK, a code of three or four
 * digits clears the canceled flag, shows that canvas again and calls its reqdata, which can read
 * getZone and isCanceled. Other lengths show an error and stay on this form. BACK sets canceled
 * and returns without requesting data.
 */
package obrano.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class InputZone
    extends Form implements CommandListener {
  /**
   * The field allows five digits, but only codes of 3 or 4 digits are accepted on OK.
   */
  private TextField ZoneT = new TextField("区号", "", 5, TextField.NUMERIC);
  TradeSetCanvas preScreen = null;
  private boolean canceled = false;

  /**
   * The target canvas is stored inside jbInit, and any exception there is swallowed.
   */
  public InputZone(TradeSetCanvas preScreen) {
    super("区号设置");
    try {
      jbInit(preScreen);
    }
    catch (Exception e) {
    }
  }

  public String getZone() {
    return ZoneT.getString();
  }

  private void jbInit(TradeSetCanvas preScreen) throws Exception {
    this.setCommandListener(this);
    this.addCommand(new Command("返回", Command.BACK, 2));
    this.addCommand(new Command("确认", Command.OK, 1));
    this.append(ZoneT);
    this.append("请正确输入您交易营业部的邮政区号");
    this.preScreen = preScreen;
  }

  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
      try {
        String zone = ZoneT.getString();

        // For example, "010" is accepted, while "10" or "01234" brings up the error box.
        if (zone.length() <= 4 && zone.length() >= 3) {
          canceled = false;
          Display.getDisplay(ObraNo.getMIDlet()).setCurrent(preScreen);
          preScreen.reqdata();
        }
        else {
          try {
            TextMessage.messageBox(this, "注意", "区号输入错误", TextMessage.OK);
          }
          catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    else if (c.getCommandType() == Command.BACK) {
      // BACK skips reqdata, and the canvas can tell this case apart through isCanceled.
      canceled = true;
      ObraNo.getMIDlet().display.setCurrent(preScreen);
    }
  }

  public boolean isCanceled() {
    return canceled;
  }
}
