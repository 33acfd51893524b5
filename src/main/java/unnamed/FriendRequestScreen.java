/*
 * Lists pending friend requests, which infoHandler fetches when the screen is first shown.
 * Selecting a type-21 item opens a popup whose choices map by index to accept ("0"), ignore ("1")
 * or show the profile. Selecting a type-4 item shows its loading state and requests more.
 * removeSelectedRequest drops the handled row, decrements the notification count without going
 * below zero, and adds a placeholder text once the list is empty.
 */
package unnamed;

// 好友申请screen
public final class FriendRequestScreen extends Screen
{
	public FriendRequestScreen()
	{
		setTitle("好友申请");
		
		softKeys.setText("好友申请");
		
		setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt);
	}
	
	public final void addFriendRequest(String id, String name, String info)
	{
		FormItem item = new FormItem();
		item.setDualText(id, name, info);
		addItem(item);
	}
	
	protected final void onFirstShow()
	{
		infoHandler.requestFriendRequests();
	}
	
	public final void onRefresh() {}
	
	public final void onOptionChosen()
	{
		switch (optionsMenu.selectedIndex)
		{
		case 0:
			Screen.showDesktop();
			break;
		}
	}
	
	protected final void onItemSelected()
	{
		if (itemCount <= 0) return;
		
		FormItem item = (FormItem) items.elementAt(selectedIndex);
		
		if (item.type == 21) {
			// Places the popup at the selected row's position: its offset plus scrollOffset plus
			// topBound.
			setPopupMenu(this, new String[] {"接受","忽略","个人主页"}, getSelectedOffset() + scrollOffset + topBound);
			setPopupVisible(true);
		} else if (item.type == 4) {
			item.setLoadingMore(true);
			infoHandler.requestFriendRequests();
		}
	}
	
	public final void onPopupDismiss()
	{
		// Reads selectedIndex when the popup is dismissed, so the list must not change between
		// showing the popup and dismissing it.
		FormItem item = (FormItem) items.elementAt(selectedIndex);
		switch (popupMenu.selectedIndex)
		{
		case 0:
			infoHandler.dealFriendRequest("0", item.ownerId);
			break;
			
		case 1:
			infoHandler.dealFriendRequest("1", item.ownerId);
			break;
			
		case 2:
			showProfile(item.ownerId, item.ownerName);
			break;
		}
	}
	
	public final void removeSelectedRequest() {
		
		removeItem(selectedIndex);
		if (NotificationMenu.getInstance().friendRequestCount > 0) {
			NotificationMenu.getInstance().friendRequestCount--;
			NotificationMenu.getInstance().setFriendRequestCount(NotificationMenu.getInstance().friendRequestCount, false);
		}
		
		if (itemCount == 0) addTextItem("没有好友请求...");
	}
}
