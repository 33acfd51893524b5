/*
 * Shows the visitor rows passed in by the caller, titled for the current user or for another user;
 * choosing a type 7 row opens that visitor's profile.
 */
package unnamed;

/**
 * Implementation for 最近来访
 * Displays the friends who recently visited a user's page
 */
public final class RecentVisitScreen extends Screen 
{

	private FormItem[] 	friends;

	public RecentVisitScreen(String userId, String userName, FormItem []   friendsArray)	
	{
	 	this.friends = friendsArray;//接受前面传过来的好友
	 	// An empty userId counts as the current user.
	 	if(userId.equals("") || userId.equals(AppConfig.currentUserId  ))//查看的是自己
	   		setTitle("我的最近来访");
	 	else
	 		setTitle(userName + "的最近来访");
		softKeys.setText("最近来访");
		setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt4);
	}

	//--------------------------------------------------------------------------

 	 public final void onRefresh()
	 {
	 }
	 
	 public final void onFirstShow() {
		 // A null array yields one explanatory row instead of the list.
		 if(friends == null )
		 {
			 FormItem fm = new FormItem();
			 fm.setWrappedText("无法获取最近来访好友。");
			 addItem(fm);
			 return;
		 }
		 
		  int len = friends.length;
		  // itemCount is set to the array length and each row is appended in order, so selection
		  // indices match array positions.
		  itemCount = len;
	      for(int i=0; i < len; i++)
	 	  super.items.addElement(friends[i]);
	}
	
	/**
	 * Summary: Handle menu events
	 */
	public final void onOptionChosen() 
	{
		switch(optionsMenu.selectedIndex)
		{

		case 0: // 返回首页
			Screen.showDesktop();
			break;
		}
	}

	
	/**
	 * Summary: Handle item-selection events 
	 */
	protected final void onItemSelected()
	{
		if(itemCount > 0 )
	 	{
			ListItem li = (FormItem)super.items.elementAt(selectedIndex);
			if(li.type == 7)//点击查看好友主页
	 		showProfile(li.ownerId, li.ownerName);
	 	}
	}

}
