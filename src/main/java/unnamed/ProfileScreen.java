/*
 * Shows a user's profile page: a header row followed by section rows whose label text drives
 * navigation in onItemSelected. The constructor sets state 0 for the current user or an empty
 * account, and -1 for anyone else. addProfileRows later changes state to 1 for a friend, or to 2
 * for a non-friend or when noAccess is set. onOptionChosen reads state to decide what each menu
 * index means. On first display of the user's own page, cached visitors and tags are read through
 * IntShortHashMap.readRecord before a fresh profile request is sent. One shared instance for the
 * current user is kept in a static field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ProfileScreen extends Screen {
    private int state;
    public String account = "";

    public String nickname = "";
    public boolean friend;
    public String[] tags;
    public FormItem[] recentVisitors;
    private FormItem headerItem;
    private FormItem listItem;
    private int statusStage;
    /**
     * When set before addProfileRows runs, that method adds only a no-access notice row and the
     * add-friend menu.
     */
    public boolean noAccess;

    public static ProfileScreen instance = null;

    /**
     * Lazily builds the shared screen for the current user. createInstance checks for null again
     * under the class lock, so only the first caller runs the constructor; resetInstance clears
     * the field so the next call builds a new one.
     */
    public static ProfileScreen getInstance() {
        if (instance == null) {
            createInstance(AppConfig.currentUserId, AppConfig.nickname);
        }
        return instance;
    }

    private static synchronized void createInstance(String account, String nickname) {
        if (instance == null) {
            instance = new ProfileScreen(account, nickname);
        }
    }

    public ProfileScreen(String account, String nickname) {
        this.account = account;
        if (nickname != null && nickname.length() > 0) {
            softKeys.setText(nickname);
        } else {
            softKeys.setText("个人主页");
        }

        // Another user's page gets only the header row here; the section rows wait for
        // addProfileRows. Until then state -1 makes every options choice return to the desktop.
        if (!this.account.equals(AppConfig.currentUserId) && !this.account.equals("")) {
            state = -1;
            this.nickname = nickname;
            setTitle(nickname + "的主页");
            setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt2);
            headerItem = new FormItem();
            headerItem.setTitledText(this.account, this.nickname, "", "");
            addItem(headerItem);
            bottomBound = MainCanvas.height - AppConfig.menuBarHeight;
        } else {
            // The user's own page gets tab frames, the admin menu, a header built from the
            // AppConfig user fields, and its section rows straight away.
            state = 0;
            setFrames(AppConfig.tabImages);
            setOptionsMenu(this, MenuLabels.adminMenu);
            setSoftKeys("菜单", "拍照");
            // Whenever a non-empty nickname is passed, the label shown is AppConfig.nickname
            // rather than the argument.
            if (nickname != null && nickname.length() > 0) {
                softKeys.setText(AppConfig.nickname);
            } else {
                softKeys.setText("个人主页");
            }

            headerItem = new FormItem();
            headerItem.setTitledText(this.account, AppConfig.userName, AppConfig.userStatus, AppConfig.headUrl);
            addItem(headerItem);
            bottomBound = MainCanvas.height - AppConfig.menuBarHeight;
            addProfileRows();
        }
    }

    public final void onRefresh() { infoHandler.requestProfile(account); }

    public static void resetInstance() { instance = null; }

    /**
     * Only the user's own page, including an empty account, reads the cache. The record holds an
     * int visitor count followed by that many entries (three UTF strings and an int), then an int
     * tag count followed by that many UTF strings. A count of zero or less leaves the array null.
     * A read failure is printed and skipped, and the profile request is sent either way.
     */
    protected final void onFirstShow() {
        if (account.equals(AppConfig.currentUserId) || account.equals("")) {
            ProfileScreen self = this;
            try {
                // cached own profile: recent visitors, then tags
                byte[] bytes;
                if ((bytes = IntShortHashMap.readRecord("profile_2009")) != null) {
                    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
                    DataInputStream in;
                    int count;
                    if ((count = (in = new DataInputStream(input)).readInt()) > 0) {
                        self.recentVisitors = new FormItem[count];
                        for (int i = 0; i < count; i++) {
                            String id = in.readUTF();
                            String name = in.readUTF();
                            String status = in.readUTF();
                            int value = in.readInt();
                            self.recentVisitors[i] = new FormItem();
                            self.recentVisitors[i].setUserItem(id, name, status, value);
                        }
                    }
                    int tagCount;
                    if ((tagCount = in.readInt()) > 0) {
                        self.tags = new String[tagCount];
                        for (int i = 0; i < tagCount; i++) {
                            self.tags[i] = in.readUTF();
                        }
                    }
                    in.close();
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        infoHandler.requestProfile(account);
    }

    /**
     * Removes every FormItem whose type is not 6. After a removal i stays put, because later rows
     * shift down into that index; only kept type-6 rows advance i. The loop ends when i reaches
     * the current size.
     */
    public final void clearItems() {
        int i = 0;
        while (true) {
            if (i >= items.size()) {
                return;
            }

            {
                ListItem item;
                if ((item = getItem(i)) instanceof FormItem) {
                    FormItem formItem;
                    if ((formItem = (FormItem) item).type != 6) {
                        removeItem(formItem);
                        continue;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Menu indices are read according to state. On the user's own page, options 5 and 6 do not act
     * directly: each stores its own value in ApiRequestHandler.errorCode and then opens an
     * OK/Cancel box, so the two confirmations can be told apart when the box is answered. States 1
     * and 2 share indices 1 and 2 and differ only at index 0.
     */
    public final void onOptionChosen() {
        switch (state) {
            default:
                break;
            case -1:
                Screen.showDesktop();
                return;
            case 0:
                switch (optionsMenu.selectedIndex) {
                    case 0:
                        onRefresh();
                        return;
                    case 1:
                        statusStage = 0;
                        // The status form is opened with 140 as its third argument, where the
                        // reply form in FreshNewsScreen uses 500; its submission returns through
                        // onEnter.
                        overlay = new InputForm("发状态", this);
                        overlay.initTextMode(null, null, 140, 0);
                        overlay.primaryField.setString("");
                        Screen.showForm(overlay);
                        return;
                    case 2:
                        // The image picker opens only when checkLocalAccess returns true;
                        // otherwise the choice does nothing.
                        if (ImagePickerScreen.checkLocalAccess()) {
                            Screen.showView(new ImagePickerScreen());
                            return;
                        }
                        return;
                    case 3:
                        Screen.showForm(new BlogEditForm(this));
                        return;
                    case 4:
                        Screen.showView(new HelpScreen2());
                        return;
                    case 5:
                        ApiRequestHandler.errorCode = 911340;
                        AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
                        return;
                    case 6:
                        ApiRequestHandler.errorCode = 911341;
                        AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "真的要退出手机人人吗？");
                        return;
                }
                break;
            case 1:
                switch (optionsMenu.selectedIndex) {
                    case 0:
                        onRefresh();
                        return;
                    case 1:
                        Screen.showView(new ChatScreen2(this.account, this));
                        return;
                    case 2:
                        Screen.showDesktop();
                        return;
                }
                break;
            case 2:
                switch (optionsMenu.selectedIndex) {
                    case 0:
                        infoHandler.sendFriendRequest(this.account, "你好...");
                        return;
                    case 1:
                        Screen.showView(new ChatScreen2(this.account, this));
                        return;
                    case 2:
                        Screen.showDesktop();
                        return;
                }
                break;
        }
    }

    /**
     * Both branches add the same six rows in the same order; only the other-user branch also
     * switches the menu and state, friend giving 1 and non-friend 2. onItemSelected matches rows
     * by content text, so each label here must equal the string tested there.
     */
    public final void addProfileRows() {
        if (noAccess) {
            state = 2;
            setOptionsMenu(this, MenuLabels.addFriendMenu);
            listItem = new FormItem();
            listItem.setWrappedText("没有访问权限");
            addItem(listItem);
            return;
        }

        if (account.equals(AppConfig.currentUserId) || account.equals("")) {
            {
                listItem = new FormItem();
                listItem.setImageText("状态", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("留言板", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("日志", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("相册", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("最近来访", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("个人信息", null);
                addItem(listItem);
            }
        } else {
            if (!friend) {
                setOptionsMenu(this, MenuLabels.addFriendMenu);
                state = 2;
            } else {
                setOptionsMenu(this, MenuLabels.friendMenu);
                state = 1;
            }
            {
                listItem = new FormItem();
                listItem.setImageText("状态", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("留言板", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("日志", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("相册", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("最近来访", null);
                addItem(listItem);
            }
            {
                listItem = new FormItem();
                listItem.setImageText("个人信息", null);
                addItem(listItem);
            }
        }
    }

    /**
     * Rewrites row 0, the header, with the current user's id, name and avatar URL plus the new
     * status, and stores the status in AppConfig.userStatus; row 0 must be a FormItem for the cast
     * to work.
     */
    public final void setStatus(String status) {
        ((FormItem) getItem(0)).setTitledText(AppConfig.currentUserId, AppConfig.userName, status, AppConfig.headUrl);
        AppConfig.userStatus = status;
    }

    /**
     * Only the status form is opened from this screen, so any overlay submission is sent as a new
     * status after trimming.
     */
    public final void onEnter() {
        infoHandler.setStatus(overlay.primaryField.getString().trim());
    }

    /**
     * Row 0 is the header and is ignored, and fewer than two items means there are no section
     * rows. The selected row is matched by its content text, and the first match wins. For the
     * current user, the status list takes AppConfig.userName while albums and blogs take
     * AppConfig.nickname; other users get the stored nickname.
     */
    public final void onItemSelected() {
        if (itemCount < 2 || selectedIndex == 0) return;

        ListItem listItem = (FormItem) items.elementAt(selectedIndex);
        ListItem listItem2 = listItem;
        if (listItem.content.equals("个人信息")) {
            Screen.showView(new PersonalInfoScreen(this.account, this.nickname, this.tags));
            return;
        }
        if (listItem2.content.equals("状态")) {
            StatusList statusList;
            if (this.account.equals(AppConfig.currentUserId)) {
                statusList = new StatusList(this.account, AppConfig.userName);
            } else {
                statusList = new StatusList(this.account, nickname);
            }
            Screen.showView(statusList);
            return;
        }
        if (listItem2.content.equals("最近来访")) {
            Screen.showView(new RecentVisitScreen(this.account, nickname, recentVisitors));
            return;
        }
        if (listItem2.content.equals("新鲜事")) {
            Screen.showView(new FreshNewsScreen(this.account, nickname, null));
            return;
        }
        if (listItem2.content.equals("留言板")) {
            Screen.showView(new GossipList(this.account, nickname));
            return;
        }
        if (listItem2.content.equals("相册")) {
            AlbumListScreen albumListScreen;
            if (account.equals(AppConfig.currentUserId)) {
                albumListScreen = new AlbumListScreen(account, AppConfig.nickname);
            } else {
                albumListScreen = new AlbumListScreen(account, nickname);
            }
            Screen.showView(albumListScreen);
            return;
        }
        if (listItem2.content.equals("日志")) {
            BlogList blogList;
            if (this.account.equals(AppConfig.currentUserId)) {
                blogList = new BlogList(this.account, AppConfig.nickname);
            } else {
                blogList = new BlogList(this.account, nickname);
            }
            Screen.showView(blogList);
            return;
        }
        if (listItem2.content.equals("加为好友")) {
            infoHandler.sendFriendRequest(this.account, "你好...");
            return;
        }
        if (listItem2.content.equals("发站内信")) {
            Screen.showView(new ChatScreen2(this.account, this));
            return;
        }
    }

    /**
     * On the current user's page, back opens the camera when snapshots are supported and otherwise
     * does nothing. An empty account does not equal the current id, so it goes to the previous
     * view, unlike the constructor's handling of an empty account.
     */
    protected final void onBack() {
        if (account.equals(AppConfig.currentUserId)) {
            if (CameraScreen.isSnapshotSupported()) {
                Screen.showView(new CameraScreen());
                return;
            }
        } else {
            showPreviousView();
        }
    }
}
