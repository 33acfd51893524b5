/*
 * A paged photo list for one album that requests photos through infoHandler, asks users other than
 * the owner for the album password before the first load, and gives the owner and other users
 * different options menus. passwordState decides what onEnter does with the overlay form: while it
 * is 1 the input is hashed together with the current user id and kept in passwordHash for every
 * later request, otherwise the form is read as a share comment. Deleting a photo takes two steps:
 * the option sets a marker error code and shows a confirm box, and handleInfoCode performs the
 * delete when it sees that code.
 */
package unnamed;

public final class DetailList extends Screen {

    private String ownerId;
    private String albumId;
    private int passwordState; /* 1: password required */
    /**
     * Empty until a password is entered; sent with refreshes, further page loads and comment
     * views.
     */
    private String passwordHash = "";

    public DetailList(String ownerId, String title, String albumId, int passwordState) {
        this.ownerId = ownerId;
        this.albumId = albumId;
        this.passwordState = passwordState;
        softKeys.setText("照片列表");

        // The owner gets photoMenu and everyone else albumMenu; onOptionChosen repeats the same
        // comparison to decide what each menu index means.
        if (ownerId.equals(AppConfig.currentUserId)) {
            setOptionsMenu(this, MenuLabels.photoMenu);
        } else {
            setOptionsMenu(this, MenuLabels.albumMenu);
        }
        if (title != null && title.length() != 0) {
            setTitle(title);
        } else {
            setTitle("照片列表");
        }
    }

    public void onRefresh() {
        // Restarts at the first page before re-requesting, keeping any password hash already
        // entered.
        super.page = 1;
        infoHandler.requestPhotos(albumId, ownerId, super.page, super.pageSize, passwordHash);
    }

    protected void onFirstShow() {
        // The owner never gets the password prompt; other users see it only when the album was
        // opened with passwordState 1.
        if (passwordState == 1 && !ownerId.equals(AppConfig.currentUserId)) {
            askPassword();
        } else {
            infoHandler.requestPhotos(albumId, ownerId, super.page, super.pageSize, "");
        }
    }

    public void askPassword() {
        passwordState = 1;
        super.overlay = new InputForm("输入密码", this);
        super.overlay.initTextMode("该相册设有密码保护，请输入访问密码：",
                null, 500, 65536);
        Screen.showForm(super.overlay);
    }

    public void addItem(String text, String detail, int count) {
        FormItem formItem = new FormItem();
        formItem.setCountedItem(text, detail, ownerId, count);
        super.addItem(formItem);
    }

    public void onOptionChosen() {
        if (ownerId.equals(AppConfig.currentUserId)) {
            // Owner menu: 0 refreshes, 1 deletes the selected photo, 2 returns to the desktop.
            switch (optionsMenu.selectedIndex) {
                case 0:
                    onRefresh();
                    break;
                case 1: {
                    ListItem current = getItem(selectedIndex);
                    if (current instanceof FormItem) {
                        FormItem fi = (FormItem) current;
                        if (fi.type == 18) {
                            // This marker is what handleInfoCode checks after the confirm box,
                            // tying the later delete to this choice; only items of type 18 can be
                            // deleted.
                            ApiRequestHandler.errorCode = 911344;
                            AppConfig.messageBox.show(
                                    MessageBox.MODE_OK_CANCEL, "确定要删除该照片吗？");
                        } else {
                            AppConfig.messageBox.show(MessageBox.MODE_NONE, "不能删除非照片内容");
                        }
                    }
                    break;
                }
                case 2:
                    Screen.showDesktop();
                    break;
            }
        } else {
            // Other users' menu: index 1 opens a comment form for sharing the album instead of
            // deleting.
            switch (optionsMenu.selectedIndex) {
                case 0:
                    onRefresh();
                    break;
                case 1:
                    super.overlay = new InputForm("添加到我的分享", this);
                    super.overlay.initCommentMode();
                    Screen.showForm(super.overlay);
                    break;
                case 2:
                    Screen.showDesktop();
                    break;
            }
        }
    }

    public void onItemSelected() {
        if (getItemCount() == 0) {
            return;
        }
        FormItem item = (FormItem) super.items.elementAt(selectedIndex);
        // Type 4 is the load-more item, which requests photos with the current page values; type
        // 18 opens that photo's comments using the stored password hash.
        if (item.type == 4) {
            item.setLoadingMore(true);
            infoHandler.requestPhotos(
                    albumId, ownerId, super.page, super.pageSize, passwordHash);
        } else if (item.type == 18) {
            CommentListScreen comments = new CommentListScreen(
                    this, ownerId, item.itemId, item.extra, passwordHash);
            Screen.showView(comments);
        }
    }

    public void onEnter() {
        if (passwordState == 1) {
            // Cleared first so that a later onEnter from the share form is not read as a password.
            passwordState = 0;
            String inputPassword = super.overlay.primaryField.getString();
            passwordHash = Hasher.hash(
                    new StringBuffer().append(inputPassword)
                            .append(AppConfig.currentUserId).toString());
            infoHandler.requestPhotos(
                    albumId, ownerId, super.page, super.pageSize, passwordHash);
        } else {
            String comment = super.overlay.primaryField.getString().trim();
            boolean[] flags = new boolean[1];
            super.overlay.optionGroup.getSelectedFlags(flags);
            // The share is sent only when the first option in the form is checked; otherwise the
            // comment is dropped.
            if (flags[0]) {
                infoHandler.share(8, albumId, ownerId, comment, 99);
            }
        }
    }

    public void onExit() {
        // Leaving the form while a password is still pending backs out of the album.
        if (passwordState == 1) {
            showPreviousView();
        }
    }

    protected void handleInfoCode() {
        if (ApiRequestHandler.errorCode == 911344) {
            ListItem current = getItem(selectedIndex);
            FormItem fi;
            if (current instanceof FormItem
                    && (fi = (FormItem) current).type == 18) {
                // The server delete and the local list removal both use the item that is still
                // selected when the code arrives.
                infoHandler.deletePhotos(fi.itemId);
                removeItem(fi);
            }
        }
        // The parent handling runs in every case, after any delete.
        super.handleInfoCode();
    }
}
