package unnamed;

import javax.microedition.lcdui.TextField;

// "发站内信": writes a new private message to one user, then returns to the caller.
public final class ChatScreen2 extends Screen {
    private String userId;
    private boolean sending;

    public ChatScreen2(String userId, Screen parent) {
        this.userId = userId;
        setTitle("发站内信");
        softKeys.setText("站内信");
        setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt5);
        FormItem write = new FormItem();
        write.setBlinkText("写站内信");
        addItem(write);
    }

    protected final void onFirstShow() {
        onItemSelected();
    }

    // Title (optional) and content; InputForm refuses an empty content
    protected final void onItemSelected() {
        sending = false;
        overlay = new InputForm("发站内信", this);
        overlay.initTextMode("内容：", null, 500, TextField.ANY);
        overlay.secondaryField = new TextField("标题：", null, 50, TextField.ANY);
        overlay.insert(0, overlay.secondaryField);
        Screen.showForm(overlay);
    }

    public final void onEnter() {
        String content = overlay.primaryField.getString().trim();
        String title = overlay.secondaryField.getString().trim();
        if (title.length() == 0) {
            title = content.length() > 20 ? content.substring(0, 20) : content;
        }
        sending = true;
        infoHandler.sendMessage("", "", content, userId, title);
    }

    // Cancelled before anything was sent: back to the caller
    public final void onExit() {
        if (!sending) {
            showPreviousView();
        }
    }

    // Called once the message is accepted
    public final void onRefresh() {
        if (sending) {
            sending = false;
            showPreviousView();
        }
    }

    public final void onOptionChosen() {
        if (optionsMenu.selectedIndex == 0) {
            Screen.showDesktop();
        }
    }
}
