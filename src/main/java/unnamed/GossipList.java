/*
 * Shows a user's message board. Row 0 is always the write prompt. For the current user, rows from
 * a cached record are added, and fresh data is then always requested through infoHandler. Choosing
 * a row either writes a new message, loads more, or opens a reply/profile popup. write records the
 * reply target and opens an InputForm. onEnter then posts the text with the reply id and the
 * whisper choice.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// A user's message board ("留言板"): row 0 writes a new message, a message row can be answered.
public final class GossipList extends Screen {
    public String owner;
    /**
     * Id of the user being answered, or "" for a new message. write sets it and onEnter sends it.
     */
    private String replyTo = "";

    public GossipList(String owner, String ownerName) {
        this.owner = owner;
        if (owner.equals(AppConfig.currentUserId)) {
            setTitle("我的留言板");
        } else {
            setTitle(ownerName + "的留言板");
        }
        softKeys.setText("留言板");
        setOptionsMenu(this, MenuLabels.refreshHomeMenuAlt3);
        // Added in the constructor, so the prompt is row 0 before any cached or fetched rows.
        addWritePrompt();
    }

    // My own first page is cached in gossip_2009 (IntShortHashMap.saveGossip, row 0 left out)
    protected final void onFirstShow() {
        if (owner.equals(AppConfig.currentUserId)) {
            try {
                byte[] data = IntShortHashMap.readRecord("gossip_2009");
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    // Record layout: an int count, then for each message five UTF strings and an
                    // int whisper flag. A read error is only printed, and the request still
                    // follows.
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        addGossip(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readInt());
                    }
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        infoHandler.requestGossipWall(owner);
    }

    public final void onRefresh() {
        // Resets paging so the refresh fetches the first page again.
        page = 1;
        infoHandler.requestGossipWall(owner);
    }

    // The "写新留言" row heading the list (the list has just been cleared)
    public final void addWritePrompt() {
        FormItem prompt = new FormItem();
        prompt.setBlinkText("写新留言");
        addItem(prompt);
    }

    public final void addGossip(String id, String uid, String name, String content, String time, int whisper) {
        FormItem item = new FormItem();
        item.setPersonItem(id, uid, name, content, time, whisper);
        addItem(item);
    }

    public final void onOptionChosen() {
        // Entry 0 refreshes and entry 1 returns to the desktop.
        switch (optionsMenu.selectedIndex) {
            case 0:
                onRefresh();
                break;
            case 1:
                Screen.showDesktop();
                break;
        }
    }

    protected final void onItemSelected() {
        if (itemCount == 0) {
            return;
        }
        FormItem item = (FormItem) getItem(selectedIndex);
        // Type 2 is the write prompt: a new message with no reply target and whisper 0. Type 4 is
        // the "more" row.
        if (item.type == 2) {
            write("写新留言", "", 0);
        } else if (item.type == 4) {
            item.setLoadingMore(true);
            infoHandler.requestGossipWall(owner);
        } else if (item.type == 8 && !item.ownerId.equals(AppConfig.currentUserId)) {
            // Only messages from other users get the popup. It is placed at the selected row's
            // position on screen.
            setPopupMenu(this, new String[] {"回复" + item.ownerName, item.ownerName + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
            setPopupVisible(true);
        }
    }

    public final void onPopupDismiss() {
        FormItem item = (FormItem) getItem(selectedIndex);
        switch (popupMenu.selectedIndex) {
            case 0:
                // a whispered message is answered in a whisper
                write("回复留言", item.ownerId, item.flags);
                break;
            case 1:
                showProfile(item.ownerId, item.ownerName);
                break;
        }
    }

    private void write(String title, String replyId, int whisper) {
        // Stored before the form opens, so onEnter posts to the right user.
        replyTo = replyId;
        overlay = new InputForm(title, this);
        overlay.initMessageMode(whisper);
        Screen.showForm(overlay);
    }

    public final void onEnter() {
        // Defaults to whispered when the form shows no option group. Otherwise the first checkbox
        // decides: unchecked gives 0.
        int whisper = 1;
        if (overlay.optionGroup != null) {
            boolean[] flags = new boolean[1];
            overlay.optionGroup.getSelectedFlags(flags);
            whisper = flags[0] ? 1 : 0;
        }
        // The content is trimmed before posting.
        infoHandler.postGossip(owner, replyTo, overlay.primaryField.getString().trim(), whisper);
    }
}
