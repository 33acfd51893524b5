/*
 * Shows one blog entry with its comments and lets the viewer comment, reply to a commenter or
 * share the entry. Requests go out through infoHandler, and as results come back addEntry,
 * appendComment and addRecord add the entry, a text line followed by a post-comment prompt, and
 * individual comments. The stage field drives a password gate: when built with stage 1, a viewer
 * who is not the owner is prompted before any request, and onEnter then hashes the answer and
 * repeats the load. The replyMode field, set by whichever menu entry or popup opened the input
 * form, tells onEnter which submission to send.
 */
package unnamed;

public final class CommentScreen extends Screen
{
    private String ownerId;
    private String topicId;
    /**
     * 1 while the password prompt is pending; onEnter resets it to 0, and onExit leaves the screen
     * only while it is still 1.
     */
    private int stage;
    /**
     * Starts empty, so a first request carries no password; onEnter replaces it with the hash of
     * the typed password.
     */
    private String passwordHash;
    /**
     * 0 posts a new comment, 1 replies to replyTarget, 2 shares the entry; read by onEnter.
     */
    private int replyMode;
    private String replyTarget;

    public CommentScreen(final String ownerId, final String title, final String topicId, final int stage) {
        this.passwordHash = "";
        // The owner's menu is handled with two entries (refresh, desktop) and everyone else's with
        // four, matching the index cases in onOptionChosen.
        if (ownerId.equals(AppConfig.currentUserId)) {
            super.setOptionsMenu(this, MenuLabels.refreshHomeMenuAlt5);
        }
        else {
            super.setOptionsMenu(this, MenuLabels.postMenu);
        }
        this.ownerId = ownerId;
        this.topicId = topicId;
        this.stage = stage;
        this.setTitle(title);
        super.softKeys.setText("日志");
        super.pageSize = 100;
    }

    @Override
    protected final void onFirstShow() {
        // Owners are never asked; for others the request is deferred until onEnter receives the
        // password.
        if (this.stage == 1 && !this.ownerId.equals(AppConfig.currentUserId)) {
            this.askPassword();
            return;
        }
        infoHandler.requestBlogDetail("0", this.ownerId, this.topicId, super.page, 20000, this.passwordHash, 0, super.pageSize);
    }

    public final void askPassword() {
        // Setting stage here routes the next onEnter to the password branch and makes onExit leave
        // the screen if the prompt is dismissed.
        this.stage = 1;
        (super.overlay = new InputForm("输入密码", this)).initTextMode("该日志设有密码保护，请输入访问密码：", null, 500, 65536);
        Screen.showForm(super.overlay);
    }

    @Override
    public final void onRefresh() {
        // With content already shown, reloads the first pageSize (100) items in the "1" mode; an
        // empty screen repeats the initial load.
        if (super.items.size() > 0) {
            infoHandler.requestBlogDetail("1", this.ownerId, this.topicId, 1, super.pageSize, this.passwordHash, 0, super.pageSize);
            return;
        }
        infoHandler.requestBlogDetail("0", this.ownerId, this.topicId, super.page, 20000, this.passwordHash, 0, super.pageSize);
    }

    public final void removeComments() {
        int n = 0;
        // n advances only past kept items; after a removal the same index is checked again, since
        // the next item moves into it.
        while (n < super.itemCount) {
            if (super.items.elementAt(n) instanceof FeedItem2) {
                this.removeItem(n);
                continue;
            }
            ++n;
        }
    }

    public final void appendComment(final String content) {
        final FormItem formItem;
        (formItem = new FormItem()).setPlainText(content);
        this.addItem(formItem);
        final FormItem formItem2;
        (formItem2 = new FormItem()).setBlinkText("发表评论");
        this.addItem(formItem2);
    }

    public final void addEntry(final String title, final String meta, final String body) {
        final FormItem formItem;
        (formItem = new FormItem()).setTitledBody(this.ownerId, title, meta, body);
        this.addItem(formItem);
    }

    public final void addRecord(final String commentId, final String userId, final String userName, final String content, final String time, final int pluginCount, final int flags) {
        // Every record goes to position 3, so later calls land above earlier ones: inserting A
        // then B leaves B at 3 and A at 4.
        this.insertItem(new FeedItem2(91102, commentId, userId, userName, content, time, 0, flags), 3);
    }

    @Override
    public final void onOptionChosen() {
        if (this.ownerId.equals(AppConfig.currentUserId)) {
            switch (super.optionsMenu.selectedIndex) {
                case 0: {
                    this.onRefresh();
                    break;
                }
                case 1: {
                    Screen.showDesktop();
                    break;
                }
            }
        }
        else {
            switch (super.optionsMenu.selectedIndex) {
                case 0: {
                    this.onRefresh();
                    break;
                }
                case 1: {
                    this.replyMode = 0;
                    (super.overlay = new InputForm("发表评论", this)).initMessageMode(0);
                    Screen.showForm(super.overlay);
                    break;
                }
                case 2: {
                    this.replyMode = 2;
                    (super.overlay = new InputForm("添加到我的分享", this)).initCommentMode();
                    Screen.showForm(super.overlay);
                    break;
                }
                case 3: {
                    Screen.showDesktop();
                    break;
                }
            }
        }
    }

    @Override
    public final void onItemSelected() {
        if (this.getItemCount() == 0) {
            return;
        }
        final ListItem listItem;
        if ((listItem = (ListItem)super.items.elementAt(super.selectedIndex)) instanceof FormItem) {
            final FormItem formItem;
            // Types 15 and 16 do nothing; type 2 opens the comment form and type 4 reloads.
            if ((formItem = (FormItem)listItem).type != 15 && formItem.type != 16) {
                if (formItem.type == 2) {
                    this.replyMode = 0;
                    (super.overlay = new InputForm("发表评论", this)).initMessageMode(0);
                    Screen.showForm(super.overlay);
                }
                else if (formItem.type == 4) {
                    this.onRefresh();
                }
            }
        }
        else {
            final FeedItem2 comment;
            // Comments written by the current user get no popup, so one cannot reply to oneself.
            if (listItem instanceof FeedItem2 && !(comment = (FeedItem2)listItem).ownerId.equals(AppConfig.currentUserId)) {
                // Offers a reply and the author's home page, anchored at the selected item's
                // on-screen y position.
                this.setPopupMenu(this, new String[] { new StringBuffer().append("回复").append(comment.ownerName).toString(), new StringBuffer().append(comment.ownerName).append("的主页").toString() }, this.getSelectedOffset() + super.scrollOffset + super.topBound);
                this.setPopupVisible(true);
            }
        }
    }

    @Override
    public final void onPopupDismiss() {
        // The popup is only opened from a FeedItem2 in onItemSelected, which this cast relies on.
        final FeedItem2 feedItem2 = (FeedItem2)super.items.elementAt(super.selectedIndex);
        // Kept so that onEnter, run later when the reply form is submitted, knows whom to answer.
        this.replyTarget = feedItem2.ownerId;
        switch (super.popupMenu.selectedIndex) {
            case 0: {
                this.replyMode = 1;
                (super.overlay = new InputForm("回复评论", this)).initMessageMode(feedItem2.flags);
                Screen.showForm(super.overlay);
                break;
            }
            case 1: {
                this.showProfile(feedItem2.ownerId, feedItem2.ownerName);
                break;
            }
        }
    }

    @Override
    public final void onEnter() {
        if (this.stage == 1) {
            this.stage = 0;
            // The password is hashed together with the current user id: typing abc as user 42
            // hashes "abc42".
            this.passwordHash = Hasher.hash(new StringBuffer().append(super.overlay.primaryField.getString()).append(AppConfig.currentUserId).toString());
            infoHandler.requestBlogDetail("0", this.ownerId, this.topicId, super.page, 20000, this.passwordHash, 0, super.pageSize);
            return;
        }
        switch (this.replyMode) {
            case 0: {
                final String trim = super.overlay.primaryField.getString().trim();
                final boolean[] array = new boolean[1];
                super.overlay.optionGroup.getSelectedFlags(array);
                // The first option flag becomes the final argument, 1 when checked and 0
                // otherwise.
                if (array[0]) {
                    infoHandler.addBlogComment(this.ownerId, this.topicId, "", trim, 1);
                    break;
                }
                infoHandler.addBlogComment(this.ownerId, this.topicId, "", trim, 0);
                break;
            }
            case 1: {
                final String trim2 = super.overlay.primaryField.getString().trim();
                // A reply form built without an option group always sends 1.
                if (super.overlay.optionGroup == null) {
                    infoHandler.addBlogComment(this.ownerId, this.topicId, this.replyTarget, trim2, 1);
                    break;
                }
                final boolean[] array2 = new boolean[1];
                super.overlay.optionGroup.getSelectedFlags(array2);
                if (array2[0]) {
                    infoHandler.addBlogComment(this.ownerId, this.topicId, this.replyTarget, trim2, 1);
                    break;
                }
                infoHandler.addBlogComment(this.ownerId, this.topicId, this.replyTarget, trim2, 0);
                break;
            }
            case 2: {
                final String trim3 = super.overlay.primaryField.getString().trim();
                final boolean[] array3 = new boolean[1];
                super.overlay.optionGroup.getSelectedFlags(array3);
                // The share is sent only when the first flag is checked; otherwise submitting
                // sends nothing.
                if (array3[0]) {
                    infoHandler.share(1, this.topicId, this.ownerId, trim3, 99);
                    break;
                }
                break;
            }
        }
        // After any submission the selection moves to the last item; the password branch returned
        // earlier and keeps its selection.
        super.selectedIndex = super.itemCount - 1;
    }

    @Override
    public final void onExit() {
        // Stage is still 1 only if the password was never entered, so cancelling the prompt closes
        // the entry.
        if (this.stage == 1) {
            this.showPreviousView();
        }
    }
}
