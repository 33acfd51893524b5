/*
 * Shows the full friend list: on first display it asks infoHandler for the list through a
 * FriendListCallback, and selecting a friend opens a popup offering a profile, a message or a
 * chat. The message action installs an InputForm as the overlay. onEnter later reads that
 * overlay's text and first checkbox to post the message, so it depends on that popup choice having
 * run first.
 */
package unnamed;

public final class FriendListMenu extends Screen {
    public FriendListMenu() {
        // 设置页面标题
        super.setTitle("全部好友列表");
        // 设置两个软键
        super.setSoftKeys("菜单", "后退");
        // 设置选项菜单
        super.setOptionsMenu(this, MenuLabels.onlineFriendsMenu);
    }

    // 首次显示时注册好友列表回调
    protected final void onFirstShow() {
    	// The request is issued before the superclass first-show handling runs.
    	super.infoHandler.requestFriendList(new FriendListCallback(this));
        super.onFirstShow();
    }

    public final void onRefresh() {
    }

    public final void onOptionChosen() {
        switch (super.optionsMenu.selectedIndex) {
            // 后退
            case 0:
                onBack();
                break;
        }
    }

    protected final void onItemSelected() {
        // 列表非空且第一项为好友项时，弹出操作菜单
        if (itemCount > 0 && getItem(0) instanceof FeedItem) {
            // The popup's y is the list top plus the scroll offset plus the selected row's offset,
            // e.g. 30 + 0 + 60 = 90.
            int topPos = super.topBound;
            topPos += super.scrollOffset;
            topPos += getSelectedOffset();
            this.setPopupMenu(this, new String[] {"个人主页", "留言", "站内信"}, topPos);
            this.setPopupVisible(true);
        }
    }

    public final void onPopupDismiss() {
    	FeedItem item = (FeedItem) super.items.elementAt(selectedIndex);
        switch (popupMenu.selectedIndex) {
            case 0:
                showProfile(item.ownerId, item.ownerName);
                return;

            case 1:
            	InputForm form = new InputForm("写新留言",this);
            	super.overlay = form;
                form.initMessageMode(0);
                showForm(super.overlay);
                return;
                
            case 2:
            	showView(new ChatScreen2(item.ownerId, this));
            	break;
        }
    }

    public final void onEnter() {
    	FeedItem item = (FeedItem) super.items.elementAt(selectedIndex);
        String msg = overlay.primaryField.getString().trim();
       
        boolean[] flags = new boolean[1];
        
        overlay.optionGroup.getSelectedFlags(flags);
        
        int sync;
        // sync is 1 when the first option of the overlay's group is checked, and 0 otherwise.
        if (flags[0]) {
        	sync = 1;
        } else {
        	sync = 0;
        }
        
        infoHandler.postGossip(item.ownerId,"",msg,sync);
    }
}
