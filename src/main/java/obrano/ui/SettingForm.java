/*
 * Edits the connection and account settings held by the shared Login object: server address, port,
 * phone number and numeric password. initForm fills four text fields from Login. On OK,
 * commandAction reads the fields back by position, checks each, copies it into Login and saves.
 * Cancel, or a save that goes through, returns to the main menu.
 */
package obrano.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obrano.data.Login;

public class SettingForm extends Form implements CommandListener {
    public SettingForm(String title) {
        super(title);
        initForm();
    }

    public void commandAction(Command cmd,
                              Displayable s) {
        int cmdType = cmd.getCommandType();

        // Leaves for the main menu without saving anything.
        if (Command.CANCEL == cmdType) {
            ObraNo.getMIDlet().mainProcess();
            return;
        }

        if (Command.OK == cmdType) {
            // Fields are read by index 0 to 3, which relies on initForm appending server, port,
            // phone and password in that order.
            Form form = (Form) s;
            Login login = Login.getInstance();
            // 服务器地址
            String serverIP = (((TextField) form.get(0)).
                               getString()).trim();
            // A failed check shows a message box over this form and returns, leaving the form
            // open. Values checked before it are already set on Login but not saved, since
            // saveData runs only when all four checks pass.
            if (!isIP(serverIP)) {
                try {
                    TextMessage.messageBox(this,
                                           "注意",
                                           "服务器地址设置错误,默认为203.0.113.206",
                                           TextMessage.OK);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            login.SetServerIP(serverIP);

            // 端口
            String port = (((TextField) form.get(1)).getString()).trim();
            // isDigital accepts an empty string, so an empty port, phone or password passes and is
            // stored.
            if (!isDigital(port)) {
                try {
                    TextMessage.messageBox(this, "注意",
                                           "端口设置错误",
                                           TextMessage.OK);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            login.SetPort(port);

            // 手机号码
            String phone = (((TextField) form.get(2))
                            .getString()).trim();
            if (!isDigital(phone)) {
                try {
                    TextMessage.messageBox(this, "注意",
                                           "手机号码输入错误",
                                           TextMessage.OK);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            login.SetPhone(phone);

            // 密码
            String pass = (((TextField) form.get(3)).getString()).trim();
            if (!isDigital(pass)) {
                try {
                    TextMessage.messageBox(this, "注意",
                                           "密码输入错误",
                                           TextMessage.OK);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            login.SetPass(pass);

            // Saves all four values in one call, after every check has passed.
            Login.saveData();
        }

        // Reached after a successful save and for any command type other than OK or CANCEL.
        ObraNo.getMIDlet().mainProcess();
    }

    protected void initForm() {
        Login login = Login.getInstance();
        // 服务器地址
        String serverIP = (login.GetServerIP()).trim();
        // A stored address shorter than seven characters, the length of the shortest dotted
        // four-part form, is replaced by the default.
        if (serverIP.length() < 7)
            serverIP = "203.0.113.206";
        // Under MIDP a TextField whose text is longer than its maximum size throws
        // IllegalArgumentException. Stored values must therefore fit 15 characters for the server,
        // 5 for the port, 11 for the phone and 8 for the password.
        this.append(new TextField("服务器地址", serverIP, 15, TextField.ANY));

        // 端口
        String port = (login.GetPort()).trim();
        // An empty stored port falls back to the default. The field holds at most five digits.
        if (port.length() == 0)
            port = "9002";
        this.append(new TextField("端口", port, 5, TextField.NUMERIC));

        // 手机号码
        String phone = (login.GetPhone()).trim();
        // A stored number of eleven or more characters is shown read-only and cannot be changed
        // here; a shorter one stays editable.
        if (phone.length() < 11)
            this.append(new TextField("手机号码", phone, 11, TextField.PHONENUMBER));
        else
            this.
                append(new TextField("手机号码", phone, 11, TextField.PHONENUMBER |
                                     TextField.UNEDITABLE));

        // 密码
        String pass = (login.GetPass()).trim();
        this.append(new TextField("密码", pass, 8, TextField.NUMERIC | TextField.PASSWORD));

        this.addCommand(new Command("返回", Command.CANCEL, 1));
        this.addCommand(new Command("确定", Command.OK, 1));
        this.setCommandListener(this);
    }

    /**
     * True when every character is 0 to 9; an empty string gives true because the loop never runs.
     * For example, "9002" gives true, while "90a2" stops at 'a' and gives false.
     */
    public static boolean isDigital(String digistr) {
        int length = digistr.length();
        boolean result = true;

        for (int i = 0; i < length; i++) {
            char charAt = digistr.charAt(i);

            if ((charAt < '0') || (charAt > '9')) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Accepts digits and dots with no leading or trailing dot and at most three dots. Octet count
     * and values are not checked, so "999" and "1..2" pass. Empty gives false.
     */
    public static boolean isIP(String digistr) {
        int length = digistr.length();
        int ndot = 0;
        boolean result = length > 0;

        for (int i = 0; i < length; i++) {
            char charAt = digistr.charAt(i);
            if (charAt == '.') {
                ndot++;
                if (0 == i || (length - 1) == i || ndot > 3)
                    return false;
            } else {
                if ((charAt < '0') || (charAt > '9'))
                    return false;
            }
        }

        return result;
    }

}
