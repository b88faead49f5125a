/*
 * Collects a six-digit stock code and hands it, with a market prefix, to a Listener screen, which
 * is then shown and asked to load data. Codes for which Tool.isUnclearSymbol is true need two OK
 * presses: the first adds a market chooser to the form, and the second reads it, choosing "SH" for
 * the first option and "SZ" otherwise. All other codes get "TD". BACK returns to the main flow.
 */
package obrano.ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obrano.util.Listener;
import obrano.util.Tool;

public class InputSymbol
    extends Form implements CommandListener {
  private TextField symbolT = new TextField("股票代码：", "", 6, TextField.NUMERIC);
  Listener preScreen = null;

  public InputSymbol() {
    super("股票代码");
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
    this.append(symbolT);
    this.append("请输入您要查询的股票代码。");
  }

  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
      try {
        String symbol = symbolT.getString();

        // The field is numeric with a maximum of 6, so only exactly six digits get past this
        // check.
        if (symbol.length() < 6) {
          try {
            TextMessage.messageBox(this, "注意", "请正确输入股票代码", TextMessage.OK);
            return;
          }
          catch (Exception e1) {
            e1.printStackTrace();
            return;
          }
        }
        // Proceeds when the code is clear or when the chooser has already been added; the text
        // field and the instruction string are items 0 and 1, so the chooser raises size to 3. For
        // example, an unclear "600000" first adds the chooser, and a second OK with the first
        // option gives "SH600000".
        if (!Tool.isUnclearSymbol(symbol) || this.size() > 2) {
          if (this.size() == 3 && Tool.isUnclearSymbol(symbol)) {
            System.out.println("this.size() == 2");
            if (0 == ( (ChoiceGroup) this.get(2)).getSelectedIndex()) {
              this.getPreScreen().setCurSymbol("SH" + symbol);
            }
            else {
              this.getPreScreen().setCurSymbol("SZ" + symbol);
            }
          }
          else {
            // Codes that need no chooser get the "TD" prefix, even with one left on the form.
            this.getPreScreen().setCurSymbol("TD" + symbol);
          }

          // The listener is cast to Displayable, so whatever is passed to setPreScreen must also
          // be a screen.
          ObraNo.getMIDlet().display.setCurrent( (Displayable) this.getPreScreen());
          this.getPreScreen().reqdata();
          return;
        }
        // Appended as item 2, which is the index read by get(2) on the next OK.
        ChoiceGroup cg = new ChoiceGroup("代码重复，请选择市场", Choice.EXCLUSIVE);
        cg.append("上证", null);
        cg.append("深证", null);
        this.append(cg);
      }
      catch (Exception ex) {
        try {
          TextMessage.messageBox(this, "注意", "请正确输入股票代码", TextMessage.OK);
          return;
        }
        catch (Exception e1) {
          e1.printStackTrace();
          return;
        }
      }
    }
    else if (c.getCommandType() == Command.BACK) {
      ObraNo.getMIDlet().mainProcess();
    }
  }

  public void setPreScreen(Listener Screen) {
    preScreen = Screen;
  }

  public Listener getPreScreen() {
    return preScreen;
  }

}
