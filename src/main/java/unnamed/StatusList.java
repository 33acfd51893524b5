/*
 * Lists one user's statuses and lets the user reply to one or open its replies. For the signed-in
 * user, the first show first loads rows cached in the status_2009 record, then always asks
 * infoHandler for the statuses. Selecting a status opens a two-item popup: "添加回复" opens an input
 * form whose enter action posts a reply to the selected status, and "查看回复" opens a ReplyPanel.
 * Reply counts are updated in place by status id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// A user's statuses ("状态"): reply to one, or read its replies.
public final class StatusList extends Screen {
    public String owner;
    public String ownerName;

    /**
     * owner must not be null, since it is compared with equals; a null ownerName is stored as "".
     */
    public StatusList(String owner, String ownerName) {
        this.owner = owner;
        this.ownerName = ownerName == null ? "" : ownerName;
        if (owner.equals(AppConfig.currentUserId)) {
            setTitle("我的状态");
        } else {
            setTitle(this.ownerName + " 的状态");
        }
        softKeys.setText("状态");
        setOptionsMenu(this, MenuLabels.refreshHomeMenuAlt2);
    }

    // My own first page is cached in status_2009 (IntShortHashMap.saveStatus)
    protected final void onFirstShow() {
        if (owner.equals(AppConfig.currentUserId)) {
            try {
                byte[] data = IntShortHashMap.readRecord("status_2009");
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    // Record layout: an int count, then for each status five UTF strings (id, uid,
                    // name, content, time) and two ints (reply count, flags). Java evaluates the
                    // arguments left to right, so the reads follow that order.
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        addStatus(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(), in.readInt());
                    }
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        infoHandler.requestStatus(owner);
    }

    public final void onRefresh() {
        // Resets paging to the first page before asking again.
        page = 1;
        infoHandler.requestStatus(owner);
    }

    public final void addStatus(String doingId, String uid, String name, String content, String time, int replyCount, int flags) {
        addItem(new FeedItem2(91101, doingId, uid, name, content, time, replyCount, flags));
    }

    // ReplyPanel reports the reply count of a status
    public final void updateStatusCount(String doingId, int replyCount) {
        // Searches by item id; only the first matching status is changed, and layout() makes the
        // new count show.
        for (int i = 0; i < itemCount; i++) {
            ListItem item = getItem(i);
            if (item instanceof FeedItem2 && item.itemId.equals(doingId)) {
                item.commentCount = replyCount;
                ((FeedItem2) item).layout();
                return;
            }
        }
    }

    // A reply was posted to the selected status
    public final void incrementCommentCount() {
        ListItem item = getItem(selectedIndex);
        if (item instanceof FeedItem2) {
            // Adds one to the current count of the selected row, for example 2 becomes 3.
            updateStatusCount(item.itemId, item.commentCount + 1);
        }
    }

    public final void onOptionChosen() {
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
        ListItem item = getItem(selectedIndex);
        if (item instanceof FeedItem2) {
            // Anchors the popup at the selected row's position on screen: its offset plus the
            // scroll offset plus the list's top bound.
            setPopupMenu(this, new String[] {"添加回复", "查看回复"}, getSelectedOffset() + scrollOffset + topBound);
            setPopupVisible(true);
        } else if (item.type == 4) {
            item.setLoadingMore(true);
            infoHandler.requestStatus(owner);
        }
    }

    public final void onPopupDismiss() {
        // The popup only opens on a FeedItem2 row, so the cast holds while the selection is
        // unchanged.
        FeedItem2 status = (FeedItem2) getItem(selectedIndex);
        switch (popupMenu.selectedIndex) {
            case 0:
                overlay = new InputForm("添加回复", this);
                overlay.initTextMode(null, null, 500, 0);
                Screen.showForm(overlay);
                break;
            case 1:
                Screen.showView(new ReplyPanel(this, 0, status.itemId, status.content, status.itemId, status.ownerId));
                break;
        }
    }

    public final void onEnter() {
        FeedItem2 status = (FeedItem2) getItem(selectedIndex);
        // Replies to the status that is still selected, with the form's text trimmed of
        // surrounding spaces.
        infoHandler.replyStatus("", status.ownerId, status.itemId, overlay.primaryField.getString().trim());
    }
}
