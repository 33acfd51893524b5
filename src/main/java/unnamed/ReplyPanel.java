/*
 * Shows the replies to one status as a list and lets the user post new ones. Replies are requested
 * through infoHandler on first show, on refresh and when a load-more row is chosen, and arrive
 * through addReply as FeedItem2 rows. Choosing another user's reply opens a popup whose first
 * entry records that user as targetId. onEnter then sends the trimmed overlay text with that
 * target, or with an empty target when the add-reply row started the input. Reply counts are
 * passed back to whichever of three parent screen types opened the panel.
 */
package unnamed;

public final class ReplyPanel extends Screen {
    private Screen parent;
    /**
     * Set only by the add-reply row; onEnter reads it and clears it so that the next send goes
     * back to using targetId.
     */
    private boolean replyingToComment;
    private String ownerId;
    private String itemId;
    private String statusId;
    private String content;
    private int mode;
    /**
     * Owner of the reply picked from the popup; it stays set until another popup choice replaces
     * it.
     */
    private String targetId;

    
    public ReplyPanel(Screen screen, int n, String itemId, String title, String statusId, String ownerId) {
        this.parent = screen;
        this.setOptionsMenu(this, MenuLabels.refreshHomeMenu);
        this.ownerId = ownerId;
        this.statusId = statusId;
        // Mode 0 is the only value onFirstShow acts on, so a new panel requests its replies as
        // soon as it first appears.
        this.mode = 0;
        this.itemId = itemId;
        this.setTitle(title);
        this.softKeys.setLabel("状态回复");
        FormItem formItem;
        (formItem = new FormItem()).setBlinkText("添加回复");
        this.addItem(formItem);
        this.pageSize = 50;
        // Shared input overlay used by popup replies; the add-reply row swaps in a new one.
        this.overlay = new InputForm("回复", this);
        this.overlay.initTextMode(null, null, 500, 0);
    }
    
    public final void updateStatusCount(final int n) {
        // Only these three parent types receive the count; for any other parent the count is
        // dropped.
        if (this.parent instanceof MainScreen) {
            ((MainScreen)this.parent).updateEntryStatus(this.itemId, n);
            return;
        }
        if (this.parent instanceof FreshNewsScreen) {
            ((FreshNewsScreen)this.parent).updateStatusCount(this.itemId, n);
            return;
        }
        if (this.parent instanceof StatusList) {
            ((StatusList)this.parent).updateStatusCount(this.itemId, n);
        }
    }
    
    public final void removeReplies() {
        // Removes every item whose type is not 2
        int i = 0;
        // The index advances only when an item is kept, because removing an item moves its
        // successor into slot i. For example, types [1, 2, 1] remove slot 0, keep the type 2 item
        // now at slot 0, then remove the last one, leaving one item.
        while (i < super.items.size()) {
            final ListItem listItem;
            if ((listItem = (ListItem)super.items.elementAt(i)).type != 2) {
                this.removeItem(listItem);
            }
            else {
                ++i;
            }
        }
    }
    
    public final void onRefresh() {
        // Paging goes back to the first page before the replies are requested again.
        super.page = 1;
        infoHandler.requestStatusReply(this.ownerId, this.statusId);
    }
    
    protected final void onFirstShow() {
        switch (this.mode) {
            case 0: {
                infoHandler.requestStatusReply(this.ownerId, this.statusId);
            }
        }
    }
    
    public final void addReply(final String replyId, final String userId, final String userName, final String content, final String time, final int n, final int n2) {
        this.addItem(new FeedItem2(91102, replyId, userId, userName, content, time, 0, 0));
    }
    
    public final void onOptionChosen() {
        switch (super.optionsMenu.selectedIndex) {
            case 0: {
                onRefresh();
                return;
            }
            case 1: {
                Screen.showDesktop();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    protected final void onItemSelected() {
        if (super.itemCount > 0) {
            final ListItem listItem = (ListItem)super.items.elementAt(super.selectedIndex);
            if (listItem instanceof FeedItem2) {
                final FeedItem2 feedItem2;
                // The user's own replies get no popup, so they cannot reply to or open their own
                // entry from here.
                if (!(feedItem2 = (FeedItem2)listItem).ownerId.equals(AppConfig.currentUserId)) {
                    this.setPopupMenu(this, new String[] { "回复" + feedItem2.ownerName, feedItem2.ownerName + "的主页" }, this.getSelectedOffset() + super.scrollOffset + super.topBound);
                    this.setPopupVisible(true);
                }
                return;
            }
            if (listItem instanceof FormItem) {
                final FormItem formItem = (FormItem)listItem;
                // A type 4 row shows a loading state and requests replies again; a type 2 row
                // opens an empty input form flagged as a reply to the status itself.
                if (formItem.type == 4) {
                    formItem.setLoadingMore(true);
                    infoHandler.requestStatusReply(this.ownerId, this.statusId);
                    return;
                }
                if (formItem.type == 2) {
                    this.replyingToComment = true;
                    (this.overlay = new InputForm("回复评论", this)).initTextMode(null, null, 500, 0);
                    this.overlay.primaryField.setString("");
                    showForm(this.overlay);
                }
            }
        }
    }
    
    @Override
    public final void onPopupDismiss() {
        switch (this.popupMenu.selectedIndex) {
            case 0: {
                this.overlay.primaryField.setString("");
                showForm(this.overlay);
                // targetId is only read when onEnter runs, so setting it after the form is shown
                // still takes effect.
                this.targetId = ((FeedItem2)super.items.elementAt(super.selectedIndex)).ownerId;
                return;
            }
            case 1: {
                final FeedItem2 feedItem2;
                this.showProfile((feedItem2 = (FeedItem2)super.items.elementAt(super.selectedIndex)).ownerId, feedItem2.ownerName);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Override
    public final void onEnter() {
        // Both branches send the same trimmed text; only the target differs.
        this.content = this.overlay.primaryField.getString().trim();
        if (this.replyingToComment) {
            this.replyingToComment = false;
            infoHandler.replyStatus("", this.ownerId, this.statusId, this.content);
            return;
        }
        infoHandler.replyStatus(this.targetId, this.ownerId, this.statusId, this.content);
    }
}
