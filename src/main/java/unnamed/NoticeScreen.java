/*
 * Lists reply notifications handed in as a Vector; each row opens a popup to view replies or to
 * visit the owner's page. Viewing replies removes the row and lowers the notification counters.
 */
package unnamed;

import java.util.Vector;

/**
 * Implementation for Notice Screen 消息提醒
 * 回复/查看个人主页
 */

public final class NoticeScreen extends Screen
{
	private	Vector notices;
	
	public NoticeScreen(Vector items )	{
		
		setTitle("留言通知");
		softKeys.setText("留言通知");
		setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt);
		this.notices = items;
	}

 	 public final void onRefresh()	  {
	 }

	 protected final void onFirstShow() 
	 {
		 // An empty vector shows a placeholder text row; otherwise the given vector becomes the
		 // list's items directly, so both share one object.
		 if(notices.size() <= 0)
		 {
 			 this.addTextItem("没有留言通知...");
		 }
		 else
		 {
		 itemCount = notices.size();
		 items = notices;
		 }
	}

	/**
	 * menu item selected 
	 */
	public final void	onOptionChosen() 
	{
		switch(optionsMenu.selectedIndex)
		{

		case 0: // 返回首页
			Screen.showDesktop();
			break;
		}
	}

	 /**
	 * Summary: 消息提醒 vs. Item-selection
	 */
	public final void onItemSelected( )
	{
		if(itemCount > 0) 
		{
			Object obj = items.elementAt(selectedIndex);
	 		// Only FeedItem2 rows get the popup; other rows do nothing.
	 		if(obj instanceof FeedItem2 )
	 		{ 
	 			FeedItem2 fi = (FeedItem2) obj; 	
	 			String as[] = { "查看回复", fi.ownerName + "的主页" };//查看回复和主页
	 			setPopupMenu(this, as, getSelectedOffset() + super.scrollOffset + topBound);
	 			setPopupVisible(true);
	 		}    
	 	 }
	 }
   
   /**
	* item Message handlers
	*/
   public final void onPopupDismiss()
   {
	   FeedItem2 fi = (FeedItem2)items.elementAt(selectedIndex);
	   switch(popupMenu.selectedIndex)
	   {
	   case 0: // 查看回复
		   this.dealChildren(fi);
		   return;
		
	   case 1: // 查看/前往个人主页
		   showProfile( fi.ownerId,  fi.ownerName);
		   break;
	   }

   }

   /**
    * 与评论相关的listItem处理
    * @param fi
    */
	private void dealChildren(FeedItem2 fi)
	{
		// Types 16 and 512 open a gossip list and pass the item to infoHandler; for every type the
		// row is then removed below.
		switch(fi.type)
		{
		case 16:
		case 512:
			Screen.showView(new GossipList(fi.title, "回复"));
			infoHandler.dealFangles( fi.itemId, fi.type);
			break;
		}
		if(itemCount > 0 ) //rm junk
		{
			// The row goes, messageCount drops by one and is pushed back to the menu, and the
			// carousel notice count drops too, once per handled notice.
			removeItem(selectedIndex );
			NotificationMenu.getInstance().messageCount--;
			NotificationMenu.getInstance().setMessageCount(NotificationMenu.getInstance().messageCount, false);
			MainScreen.getInstance();
			ImageCarousel.decrementNoticeCount();
		}
	}

}
