/*
 * Lists a user's blog entries. For the current user it first fills rows from a cached record, and
 * in every case it then asks infoHandler for fresh data. Deletion is a two-step exchange: the
 * options menu shows a confirm box, and handleInfoCode then deletes the selected row. Rows of type
 * 14 open the blog; a type 4 row loads more entries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// A user's blog list ("日志"): a row opens the blog; my own list can also write and delete.
public final class BlogList extends Screen {
    /**
     * Put into ApiRequestHandler.errorCode before the confirm box is shown, so handleInfoCode can
     * tell that the answer belongs to a delete.
     */
    private static final int CONFIRM_DELETE = 911345;  // MessageBox confirm code, cf. DetailList's 911344
    public String ownerId;

    public BlogList(String ownerId, String ownerName) {
        this.ownerId = ownerId;
        // Only the owner gets the menu with write and delete; other users get a shorter
        // refresh/home menu.
        if (isMine()) {
            setTitle("我的日志");
            setOptionsMenu(this, MenuLabels.logMenu);
        } else {
            setTitle(ownerName + " 的日志");
            setOptionsMenu(this, MenuLabels.refreshHomeMenuAlt4);
        }
        softKeys.setText("日志");
    }

    private boolean isMine() {
        return ownerId.equals(AppConfig.currentUserId);
    }

    // My own first page is cached in blogs_2009 (IntShortHashMap.saveBlogs)
    protected final void onFirstShow() {
        if (isMine()) {
            try {
                byte[] data = IntShortHashMap.readRecord("blogs_2009");
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    // Record layout: an int count, then for each blog six UTF strings and an int
                    // protection flag. A read error is only printed, and the network request still
                    // follows.
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        addBlog(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readInt());
                    }
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        infoHandler.requestBlogs(ownerId);
    }

    public final void onRefresh() {
        // Resets paging so the refresh fetches the first page again.
        page = 1;
        infoHandler.requestBlogs(ownerId);
    }

    public final void addBlog(String id, String uid, String title, String content, String time, String cate, int passwordProtected) {
        FormItem item = new FormItem();
        item.setCommentItem(id, uid, title, content, time, cate, passwordProtected);
        addItem(item);
    }

    public final void onOptionChosen() {
        int choice = optionsMenu.selectedIndex;
        // The shorter menu has no write entry, so its second entry (index 1) is mapped to case 3,
        // the desktop.
        if (!isMine() && choice == 1) {
            choice = 3;  // 刷新 / 返回主界面
        }
        switch (choice) {
            case 0:
                onRefresh();
                break;
            case 1:
                Screen.showForm(new BlogEditForm(this));
                break;
            case 2:
                ListItem item = getItem(selectedIndex);
                // Delete is offered only when the selected row is a blog row (type 14).
                if (item instanceof FormItem && item.type == 14) {
                    ApiRequestHandler.errorCode = CONFIRM_DELETE;
                    AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "确定要删除该日志吗？");
                } else {
                    AppConfig.messageBox.show(MessageBox.MODE_NONE, "请先选中要删除的日志。");
                }
                break;
            case 3:
                Screen.showDesktop();
                break;
        }
    }

    protected void handleInfoCode() {
        if (ApiRequestHandler.errorCode == CONFIRM_DELETE) {
            ListItem item = getItem(selectedIndex);
            // The selection is checked again at confirm time, so a non-blog row never reaches
            // deleteBlog.
            if (item instanceof FormItem && item.type == 14) {
                infoHandler.deleteBlog(item.itemId);
            }
        }
        super.handleInfoCode();
    }

    // A blog row opens the blog (a protected one of another user asks for its password)
    protected final void onItemSelected() {
        // The cast below needs at least one row.
        if (itemCount == 0) {
            return;
        }
        FormItem item = (FormItem) getItem(selectedIndex);
        if (item.type == 14) {
            Screen.showView(new CommentScreen(item.ownerId, item.extra, item.itemId, item.passwordProtected));
        } else if (item.type == 4) {
            item.setLoadingMore(true);
            infoHandler.requestBlogs(ownerId);
        }
    }
}
