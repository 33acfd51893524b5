/*
 * A single shared notification screen that lists four fixed categories: comment replies, messages,
 * friend requests and birthday reminders. The count setters address these items by position 0 to
 * 3, so the order of the addItem calls in the constructor must match them. On first display,
 * unless MainScreen.initialized is set, saved notices are loaded into this object and pushed into
 * the items' badges. Selecting an item, or pressing back, opens that category's screen and clears
 * the new-item bubble for replies and messages. The options menu opens help, or asks for
 * confirmation before switching user or exiting.
 */
package unnamed;

import java.util.Vector;

public final class NotificationMenu extends Screen implements MenuLabels {
    private static NotificationMenu _msgMenu = null;
    public int messageCount;
    public int commentCount;
    public int birthdayCount;
    public int friendRequestCount;
    public FormItem[] menuItems;
    public Vector messages;
    public Vector comments;

    public static NotificationMenu getInstance() {
        if (_msgMenu == null) {
            createInstance();
        }

        return _msgMenu;
    }

    /**
     * The check is repeated under the lock so that two callers racing through getInstance cannot
     * both create an instance.
     */
    private static synchronized void createInstance() {
        if (_msgMenu == null) {
            _msgMenu = new NotificationMenu();
        }
    }

    private NotificationMenu() {
        setFrames(AppConfig.tabImages);
        
        setOptionsMenu(this, MenuLabels.accountMenu);
        setSoftKeys("菜单", "查看");
        
        super.softKeys.setText("消息中心");

        this.messages = new Vector();
        this.comments = new Vector();

        // 添加四个通知分类项
        FormItem commentItem = new FormItem();
        // The count fields are still 0 here, so every badge starts at zero until onFirstShow or a
        // setter updates it.
        commentItem.setCountedImageText("评论回复", this.commentCount, null);
        this.addItem(commentItem);

        FormItem messageItem = new FormItem();
        messageItem.setCountedImageText("留言", this.messageCount, null);
        this.addItem(messageItem);

        FormItem requestItem = new FormItem();
        requestItem.setCountedImageText("好友申请", this.friendRequestCount, null);
        this.addItem(requestItem);

        FormItem birthdayItem = new FormItem();
        birthdayItem.setCountedImageText("生日提醒", this.birthdayCount, null);
        this.addItem(birthdayItem);
    }

    // 首次显示时加载通知并刷新各项计数
    protected final void onFirstShow() {
        if (!MainScreen.initialized) {
            // Loads the saved counts into this object's fields before they are copied into the
            // items. Passing false means no bubble is shown for them.
            IntShortHashMap.loadNotice(this);
            setCommentCount(this.commentCount, false);
            setMessageCount(this.messageCount, false);
            setFriendRequestCount(this.friendRequestCount, false);
            setBirthdayCount(this.birthdayCount);
        }
    }

    public final void onRefresh() {
    }

    public final void onOptionChosen() {
        switch (this.optionsMenu.selectedIndex) {
            case 0:
                showView(new HelpScreen2());
                break;
                
            //切换用户
            case 1:
            	// The shared errorCode is set before the dialog opens, and switching user and
            	// exiting use different values.
            	ApiRequestHandler.errorCode = 911340;
            	AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
            	break;
            	
            //退出系统
            case 2:
            	ApiRequestHandler.errorCode = 911341;
            	AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "真的要退出手机人人吗？");
            	break;
        }
    }

    public static void resetInstance() {
        _msgMenu = null;
    }

    public final void setCommentCount(int count, boolean isNew) {
        FormItem formItem = (FormItem) this.items.elementAt(0);
        formItem.badgeCount = count;

        // isNew only adds the bubble. Passing false leaves an existing bubble in place until the
        // item is opened.
        if (isNew) {
            formItem.picture = AppConfig.bubbleImage;
        }
    }

    public final void setMessageCount(int count, boolean isNew) {
        FormItem formItem = (FormItem) this.items.elementAt(1);

        formItem.badgeCount = count;

        if (isNew) {
            formItem.picture = AppConfig.bubbleImage;
        }
    }

    /**
     * Friend requests and birthdays only update the badge count and never get a bubble.
     */
    public final void setFriendRequestCount(int count, boolean isNew) {
        FormItem formItem = (FormItem) this.items.elementAt(2);

        formItem.badgeCount = count;
    }

    public final void setBirthdayCount(int count) {
        FormItem formItem = (FormItem) this.items
                .elementAt(3);

        formItem.badgeCount = count;
    }

    // 打开所选通知分类
    public final void onItemSelected() {
    	
    	// 如果列表为空, 直接退出.
        if (this.itemCount == 0) {
            return;
        }

        // Items are matched by label prefix, so any text that follows the label does not affect
        // which screen opens.
        ListItem item = (FormItem) this.items
                .elementAt(selectedIndex);

        // 跳转到评论回复列表
        if (item.content.startsWith("评论回复")) {
            showView(new CommentReplyScreen(this.comments));

            item.picture = null;
            return;
        }

        // 跳转到留言列表
        if (item.content.startsWith("留言")) {
            showView(new NoticeScreen(this.messages));

            item.picture = null;
            return;
        }

        // 跳转到好友申请列表
        if (item.content.startsWith("好友申请")) {
            showView(new FriendRequestScreen());
            return;
        }

        // 跳转到生日提醒列表
        if (item.content.startsWith("生日提醒")) {
            showView(new BirthdayScreen(this.menuItems));
            return;
        }
    }

    /**
     * Back acts like selection, opening the highlighted category instead of leaving the screen.
     */
    protected final void onBack() {
        onItemSelected();
    }
}
