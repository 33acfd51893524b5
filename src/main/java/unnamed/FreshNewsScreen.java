/*
 * Shows a feed owner's FeedItem2 entries and turns a selection into a popup of actions chosen by
 * the entry's type, then carries out the picked action when the popup closes. onItemSelected
 * builds the popup labels, and onPopupDismiss maps the same index positions back to actions, so
 * the two switches must stay in step for each type. Adding a reply goes through an InputForm
 * overlay whose submission arrives at onEnter, with the state field telling onEnter which request
 * to send. updateStatusCount and incrementCommentCount keep the shown comment count of a type 502
 * or 506 entry current.
 */
package unnamed;

public final class FreshNewsScreen extends Screen {
    /**
     * Chooses what onEnter does with the overlay text: 0 sends it as a status, 1 as a reply to the
     * selected entry; only onPopupDismiss sets it, to 1, so it starts at the default 0.
     */
    private int state;

    public FreshNewsScreen(String owner, String ownerName, FeedItem2[] feedItems) {
        // Both an empty owner id and the current user's id count as the user's own feed and get
        // the fixed title; any other id puts ownerName into the title.
        if (owner.equals("") || owner.equals(AppConfig.currentUserId)) {
            setTitle("我的新鲜事");
        } else {
            setTitle(ownerName + " 的新鲜事");
        }
        setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt3);
        softKeys.setText("新鲜事");

        // Only a null array adds the notice row; an empty array leaves the list empty with
        // itemCount 0.
        if (feedItems != null) {
            itemCount = feedItems.length;
            for (int i = 0; i < itemCount; i++) {
                items.addElement(feedItems[i]);
            }
        } else {
            FormItem item;
            (item = new FormItem()).setWrappedText("暂时无法获取新鲜事。");
            addItem(item);
        }
    }

    public final void onRefresh() {}

    /**
     * Linear scan for the first FeedItem2 of type 502 or 506 whose itemId equals id; it writes the
     * count, reruns layout on that item and stops. When nothing matches, nothing changes.
     */
    public final void updateStatusCount(String id, int replyCount) {
        for (int i = 0; i < itemCount; i++) {
            ListItem listItem;
            FeedItem2 feedItem2;
            if ((listItem = getItem(i)) != null && listItem instanceof FeedItem2 &&
                    ((feedItem2 = (FeedItem2) listItem).type == 502 || feedItem2.type == 506) &&
                    feedItem2.itemId.equals(id)) {
                feedItem2.commentCount = replyCount;
                feedItem2.layout();
                return;
            }
        }
    }

    public final void onOptionChosen() {
        switch (optionsMenu.selectedIndex) {
            default:
                break;
            case 0:
                Screen.showDesktop();
                return;
        }
    }

    /**
     * Each case anchors the popup at the same vertical position, the selected row's offset plus
     * scrollOffset and topBound. Types 102 to 104 get three entries ending with the author's page,
     * 502 and 506 get reply actions, 601 and 701 get two entries, and any other type opens no
     * popup.
     */
    public final void onItemSelected() {
        if (itemCount == 0) return;
        ListItem listItem;
        if ((listItem = getItem(selectedIndex)) instanceof FeedItem2) {
            FeedItem2 feed;
            switch ((feed = (FeedItem2) listItem).type) {
                default:
                    break;
                case 102:
                    setPopupMenu(this, new String[]{"浏览日志", feed.ownerName + "的主页", feed.author + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
                    setPopupVisible(true);
                    return;
                case 103:
                    setPopupMenu(this, new String[]{"浏览照片", feed.ownerName + "的主页", feed.author + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
                    setPopupVisible(true);
                    return;
                case 104:
                    setPopupMenu(this, new String[]{"浏览相册", feed.ownerName + "的主页", feed.author + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
                    setPopupVisible(true);
                    return;
                case 502:
                case 506:
                    setPopupMenu(this, new String[]{"添加回复", "查看回复", feed.ownerName + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
                    setPopupVisible(true);
                    return;
                case 601:
                    setPopupMenu(this, new String[]{"浏览日志", feed.ownerName + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
                    setPopupVisible(true);
                    return;
                case 701:
                    setPopupMenu(this, new String[]{"浏览照片", feed.ownerName + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
                    setPopupVisible(true);
                    return;
            }
        }
    }

    /**
     * Reads the selected entry again and acts on popupMenu.selectedIndex; each index must mean the
     * label placed at that position by onItemSelected for the same type.
     */
    public final void onPopupDismiss() {
        FeedItem2 feed;
        Object o = items.elementAt(selectedIndex);
        if (o instanceof FeedItem2) {
            switch ((feed = (FeedItem2) o).type) {
                default:
                    break;
                case 102:
                    switch (popupMenu.selectedIndex) {
                        default:
                            return;
                        case 0:
                            Screen.showView(new CommentScreen(feed.title, feed.extra, feed.time, 0));
                            return;
                        case 1:
                            showProfile(feed.ownerId, feed.ownerName);
                            return;
                        case 2:
                            showProfile(feed.title, feed.author);
                            return;
                    }
                case 103:
                    switch (popupMenu.selectedIndex) {
                        case 0:
                            Screen.showView(new DetailList(feed.title, feed.albumName, feed.time, 0));
                            return;
                        case 1:
                            showProfile(feed.ownerId, feed.ownerName);
                            return;
                        case 2:
                            showProfile(feed.title, feed.author);
                            return;
                        default:
                            return;
                    }
                case 104:
                    switch (popupMenu.selectedIndex) {
                        default:
                            return;
                        case 0:
                            Screen.showView(new DetailList(feed.title, feed.albumName, feed.time, 0));
                            return;
                        case 1:
                            showProfile(feed.ownerId, feed.ownerName);
                            return;
                        case 2:
                            showProfile(feed.title, feed.author);
                            return;
                    }
                case 502:
                case 506:
                    switch (popupMenu.selectedIndex) {
                        default:
                            return;
                        case 0:
                            // Setting state to 1 before showing the form is what makes onEnter
                            // send a reply rather than a status. The form is held in the inherited
                            // overlay field so onEnter can read its text later.
                            state = 1;
                            overlay = new InputForm("添加回复", this);
                            overlay.initTextMode(null, null, 500, 0);
                            overlay.primaryField.setString("");
                            Screen.showForm(overlay);
                            return;
                        case 1:
                            // The panel gets this screen as its first argument, along with the
                            // entry's id, content, time and owner.
                            Screen.showView(new ReplyPanel(this, 0, feed.itemId, feed.content, feed.time, feed.ownerId));
                            return;
                        case 2:
                            showProfile(feed.ownerId, feed.ownerName);
                            return;
                    }
                case 601:
                    switch (popupMenu.selectedIndex) {
                        default:
                            return;
                        case 0:
                            Screen.showView(new CommentScreen(feed.ownerId, feed.extra, feed.time, 0));
                            return;
                        case 1:
                            showProfile(feed.ownerId, feed.ownerName);
                            return;
                    }
                case 701:
                    switch (popupMenu.selectedIndex) {
                        case 0:
                            Screen.showView(new DetailList(feed.ownerId, feed.albumName, feed.time, 0));
                            return;
                        case 1:
                            showProfile(feed.ownerId, feed.ownerName);
                            return;
                        default:
                            return;
                    }
            }
        }
    }

    /**
     * The reply is attached to the entry at selectedIndex when the text is submitted, so the
     * selection must still be on the entry the popup was opened for; the cast requires that entry
     * to be a FeedItem2. Text is trimmed before sending.
     */
    public final void onEnter() {
        switch (state) {
            default:
                break;
            case 0:
                infoHandler.setStatus(overlay.primaryField.getString().trim());
                return;
            case 1:
                FeedItem2 feedItem2 = (FeedItem2) items.elementAt(selectedIndex);
                infoHandler.replyStatus("", feedItem2.ownerId, feedItem2.time, overlay.primaryField.getString().trim());
                return;
        }
    }

    /**
     * Pre-increments the selected entry's count and passes the new value to updateStatusCount,
     * which finds the entry by itemId, writes the same value and reruns layout; for example a
     * count of 3 becomes 4. Layout only reruns when the entry is type 502 or 506.
     */
    public final void incrementCommentCount() {
        ListItem item = (FeedItem2) getItem(selectedIndex);
        updateStatusCount(item.itemId, ++item.commentCount);
    }
}
