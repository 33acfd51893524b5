/*
 * One Form reused for several input dialogs. Exactly one init method is called after construction
 * to set mode, append the fields and register commands; calling a second would append more items
 * to the same form. commandAction checks input according to mode and then calls
 * parentScreen.onEnter, with the fields left public for the parent to use. Cancel goes back to the
 * main canvas and calls onExit. The mode values are 0 for text, 1 for message, 2 for chat, 3 for
 * login, 4 for comment and 5 for server settings.
 */
package unnamed;

import com.meltavex.login.Renren2009;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 该类负责的功能形式从简单的单行文本编辑到复杂的多个文本项同时编辑
 */
public final class InputForm extends Form implements CommandListener {
    /**
     * primaryField is set in every mode. secondaryField is set only in login and server modes, and
     * thirdField only in server mode. optionGroup is set in login and comment modes, and in
     * message mode when subIndex is not 1.
     */
    public TextField primaryField;
    public TextField secondaryField;
    public TextField thirdField;
    public ChoiceGroup optionGroup;
    private Screen parentScreen;
    public int mode;
    /**
     * Some init methods replace okCommand before adding it. Because commandAction compares by
     * identity, the instance added must be the one stored here, and both are done in that order.
     */
    private Command okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
    private Command cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 2);
    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 3);
    /**
     * Created only in server mode. In every other mode it stays null, so it never matches a
     * received command.
     */
    private Command restoreCommand;

    public InputForm( String title, Screen parentScreen ) {
        super(title);
        this.parentScreen = parentScreen;
    }

    /**
     * subIndex 1 shows a fixed label instead of a tickable option, so optionGroup stays null in
     * that case.
     */
    public final void initMessageMode( int subIndex ) {
        mode = 1;
        primaryField = new TextField(null, null, 500, TextField.ANY);
        this.append(primaryField);
        if (subIndex == 1) {
            this.append(new StringItem(null, "\u6084\u6084\u8bdd"));
        } else {
            optionGroup = new ChoiceGroup(
                    null,
                    Choice.MULTIPLE,
                    new String[]{"\u6084\u6084\u8bdd"}, null);
            this.append(optionGroup);
        }
        okCommand = new Command("\u53d1\u9001", Command.OK, 1);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void initTextMode( String title, String defValue, int maxLength, int flag ) {
        mode = 0;
        // Title, default text, length limit and constraint flags all go to the TextField
        // unchanged.
        primaryField = new TextField(title, defValue, maxLength, flag);
        this.append(primaryField);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void initChatMode( String friendName, String defValue, int maxLength, int flag ) {
        mode = 2;
        // The chat text is capped at 140 characters and has no constraints.
        primaryField = new TextField(null, defValue, 140, TextField.ANY);
        this.append(primaryField);
        okCommand = new Command("\u53d1\u9001", Command.OK, 1);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void initLoginMode( String user, String pass, boolean[] options ) {
        mode = 3;
        primaryField = new TextField("\u5e10\u53f7\uff1a", user, 100, TextField.ANY);
        // The PASSWORD flag masks what is typed.
        secondaryField = new TextField("\u5bc6\u7801\uff1a", pass, 100, TextField.ANY | TextField.PASSWORD);
        optionGroup = new ChoiceGroup(
                null,
                Choice.MULTIPLE,
                new String[]{"\u81ea\u52a8\u767b\u5f55", "\u4f7f\u7528\u4ee3\u7406"}, null);
        // options must have at least two entries, in the same order as the choices: auto-login
        // first, then proxy.
        optionGroup.setSelectedFlags(options);
        // Its type is CANCEL, but commandAction matches it by identity, so it still runs the login
        // path.
        okCommand = new Command("\u767b\u5f55", Command.CANCEL, 1);
        this.append(primaryField);
        this.append(secondaryField);
        this.append(optionGroup);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void initServerMode() {
        mode = 5;
        // The three fields are prefilled with the addresses currently in AppConfig.
        primaryField = new TextField("LoginUrl\uff1a", AppConfig.loginUrl, 100, TextField.ANY);
        secondaryField = new TextField("ApiUrl\uff1a", AppConfig.restServerUrl, 100, TextField.ANY);
        thirdField = new TextField("ImIp\uff1a", AppConfig.talkServerUrl, 100, TextField.ANY);
        restoreCommand = new Command("\u6062\u590d\u9ed8\u8ba4", Command.STOP, 3);
        this.append(primaryField);
        this.append(secondaryField);
        this.append(thirdField);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.addCommand(restoreCommand);
        this.setCommandListener(this);
    }

    public final void initCommentMode() {
        mode = 4;
        primaryField = new TextField("\u6dfb\u52a0\u8bc4\u8bba\uff1a", "", 500, TextField.ANY);
        this.append(primaryField);
        optionGroup = new ChoiceGroup(
                "\u6d4f\u89c8\u6743\u9650\uff1a",
                Choice.POPUP,
                new String[]{"\u6240\u6709\u4eba"}, null);
        this.append(optionGroup);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void commandAction( Command cmd, Displayable d ) {
        if (cmd == okCommand) {
            if (mode == 3) {
                // Input that is empty or only whitespace is rejected. For example, "  " trims to
                // "" and brings up the alert instead of calling onEnter.
                if (!primaryField.getString().equals("")
                        && !primaryField.getString().trim().equals("")) {
                    if (!secondaryField.getString().equals("")
                            && !secondaryField.getString().trim().equals("")) {
                        // onEnter runs before the form is replaced by the main canvas, so the
                        // field contents are still on screen when the parent is called.
                        parentScreen.onEnter();
                        Renren2009.setScreen(AppConfig.mainCanvas);
                    } else {
                        Alert alert = new Alert(
                                "\u4fe1\u606f\u63d0\u793a",
                                "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a...", null, AlertType.INFO);
                        alert.addCommand(backCommand);
                        // The alert closes by itself after 2000 ms, and setCurrent then returns to
                        // this form.
                        alert.setTimeout(2000);
                        Renren2009.display.setCurrent(alert, this);
                    }
                } else {
                    Alert alert = new Alert(
                            "\u4fe1\u606f\u63d0\u793a",
                            "\u5e10\u53f7\u4e0d\u80fd\u4e3a\u7a7a...", null, AlertType.INFO);
                    alert.addCommand(backCommand);
                    alert.setTimeout(2000);
                    Renren2009.display.setCurrent(alert, this);
                }
            } else if (mode == 1) {
                if (!primaryField.getString().equals("")
                        && !primaryField.getString().trim().equals("")) {
                    parentScreen.onEnter();
                    Renren2009.setScreen(AppConfig.mainCanvas);
                } else {
                    Alert alert = new Alert(
                            "\u4fe1\u606f\u63d0\u793a",
                            "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a...", null, AlertType.INFO);
                    alert.addCommand(backCommand);
                    alert.setTimeout(2000);
                    Renren2009.display.setCurrent(alert, this);
                }
            } else if (mode == 2) {
                if (!primaryField.getString().equals("")
                        && !primaryField.getString().trim().equals("")) {
                    parentScreen.onEnter();
                    Renren2009.setScreen(AppConfig.mainCanvas);
                } else {
                    Alert alert = new Alert(
                            "\u4fe1\u606f\u63d0\u793a",
                            "\u804a\u5929\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a...", null, AlertType.INFO);
                    alert.addCommand(backCommand);
                    alert.setTimeout(2000);
                    Renren2009.display.setCurrent(alert, this);
                }
            } else if (mode == 0) {
                if (!primaryField.getString().equals("")
                        && !primaryField.getString().trim().equals("")) {
                    parentScreen.onEnter();
                    Renren2009.setScreen(AppConfig.mainCanvas);
                } else {
                    Alert alert = new Alert(
                            "\u4fe1\u606f\u63d0\u793a",
                            "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a...", null, AlertType.INFO);
                    alert.addCommand(backCommand);
                    alert.setTimeout(2000);
                    Renren2009.display.setCurrent(alert, this);
                }
            } else if (mode == 5) {
                // Server and comment modes pass any input, including empty, straight to onEnter.
                parentScreen.onEnter();
                Renren2009.setScreen(AppConfig.mainCanvas);
            } else if (mode == 4) {
                parentScreen.onEnter();
                Renren2009.setScreen(AppConfig.mainCanvas);
            }
        } else if (cmd == cancelCommand) {
            // Here the canvas is shown first and onExit comes after, the reverse of the OK paths.
            Renren2009.setScreen(AppConfig.mainCanvas);
            parentScreen.onExit();
        } else if (cmd == restoreCommand) {
            // Restoring writes the default addresses into AppConfig at once, before OK is pressed,
            // and then copies them into the three fields so the form matches.
            AppConfig.loginUrl = "http://login.api.social.example/CL.do";
            AppConfig.restServerUrl = "http://m1.api.social.example/restserver.do";
            AppConfig.talkServerUrl = "http://m.talk.social.example";
            primaryField.setString(AppConfig.loginUrl);
            secondaryField.setString(AppConfig.restServerUrl);
            thirdField.setString(AppConfig.talkServerUrl);
        }
    }
}
