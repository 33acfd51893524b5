package unnamed;

import java.util.Vector;

// "评论回复": notices of replies to me on a blog, photo or status (NotificationMenu.comments).
public final class CommentReplyScreen extends Screen {
    private Vector notices;

    public CommentReplyScreen(Vector items) {
        setTitle("评论回复");
        softKeys.setText("评论回复");
        setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt4);
        this.notices = items;
    }

    public final void onRefresh() {
    }

    // The rows are the notice vector itself, so a handled notice leaves NotificationMenu too
    protected final void onFirstShow() {
        if (notices.size() <= 0) {
            addTextItem("没有评论回复...");
        } else {
            // Shares the notice vector rather than copying it, so removing a row also removes the
            // notice.
            items = notices;
            itemCount = notices.size();
        }
    }

    public final void onOptionChosen() {
        if (optionsMenu.selectedIndex == 0) {
            Screen.showDesktop();
        }
    }

    protected final void onItemSelected() {
        // The empty-state row is a text item, not a FeedItem2, so it opens no popup.
        if (itemCount > 0 && getItem(selectedIndex) instanceof FeedItem2) {
            FeedItem2 notice = (FeedItem2) getItem(selectedIndex);
            setPopupMenu(this, new String[] {"查看回复", notice.ownerName + "的主页"}, getSelectedOffset() + scrollOffset + topBound);
            setPopupVisible(true);
        }
    }

    public final void onPopupDismiss() {
        FeedItem2 notice = (FeedItem2) getItem(selectedIndex);
        switch (popupMenu.selectedIndex) {
            case 0:
                open(notice);
                break;
            case 1:
                showProfile(notice.ownerId, notice.ownerName);
                break;
        }
    }

    // itemId = blog / photo / status id, title = its owner, content = its title
    private void open(FeedItem2 notice) {
        switch (notice.type) {
            case 1:
            case 32:
                Screen.showView(new CommentScreen(notice.title, notice.content, notice.itemId, 0));
                break;
            case 4:
            case 128:
                Screen.showView(new CommentListScreen(this, notice.title, notice.itemId, notice.content, ""));
                break;
            case 65549:
            case 65552:
                Screen.showView(new ReplyPanel(this, 0, notice.itemId, notice.content, notice.itemId, notice.title));
                break;
            default:
                // Unknown types return here, before the notice is marked as dealt with, so it
                // stays in the list.
                return;
        }
        infoHandler.dealFangles(notice.itemId, notice.type);
        removeItem(selectedIndex);
        NotificationMenu menu = NotificationMenu.getInstance();
        // The count never goes below zero.
        if (menu.commentCount > 0) {
            menu.commentCount--;
        }
        menu.setCommentCount(menu.commentCount, false);
        ImageCarousel.decrementNoticeCount();
        if (itemCount == 0) {
            // A new vector keeps the empty-state row out of the shared notice vector.
            items = new Vector();  // keep the text row out of the notice vector
            addTextItem("没有评论回复...");
        }
    }
}
