/*
 * Drives the single newsfeed screen, which is built once through getInstance. On first show it
 * fills itself with a status prompt and the stored feed, and it asks infoHandler for fresh data
 * when a session key exists. Feed rows arrive through addEntry, which skips duplicate ids. User
 * actions flow from the options menu, item selection and popup menus into infoHandler calls or new
 * screens. The mode field links the shared input overlay to onEnter, which sends the typed text as
 * a status update or as a reply.
 */
package unnamed;

//------------------------------------------------------------------------------

public final class MainScreen extends unnamed.Screen 
{
	
	/**
	 * Main UI Object
	 */
	private static MainScreen instance = null;	// the global instance
	/**
	 * 0 means the overlay text is a new status and 1 a reply to the selected status; onEnter reads
	 * it to pick the request.
	 */
	private int mode;				// the UI mode
	public static boolean initialized;

	
	/**
	 * The unlocked null test skips locking once the instance exists; createInstance checks again
	 * under the class lock, so two first callers still build only one screen. After clearInstance
	 * the next call builds a fresh one.
	 */
	public static MainScreen getInstance()
	{
		if(instance == null)
			createInstance();
		return instance;
	}
	
	private synchronized static void createInstance() {
		if (instance == null) {
			instance = new MainScreen();
		}
	}

	/**
	 * Private costructor
	 */
	private MainScreen()
	{
		 // Sets up tab frames, soft keys and the main menu; paging starts at page 0 with 30 feed
		 // rows per page.
		 setFrames(AppConfig.tabImages);

		 setSoftKeys("菜单", "状态");
		 setOptionsMenu(this, MenuLabels.mainMenu);
		 softKeys.setText("新鲜事");
		 pageSize = 30;
		 page = 0;
	}

	/**
	 * Add the status prompt item
	 */
	public final void	addStatusPrompt( ) 
	{
		FormItem fm = new FormItem();
		fm.setBlinkText("你正在做什么？");
		addItem(fm);
	 }
	
	/**
	 * Refresh the newsfeed
	 */
	 public final void onRefresh()
	 {
		// Resets paging to the first page before requesting the list, so the refreshed feed starts
		// from the top.
		page = 0;
		infoHandler.requestFeedList();
	 }

	/**
	 * 
	 */
	public static void clearInstance() {
		instance = null;
	}
	
	//--------------------------------------------------------------------------
    //
    //  Implementation of unnamed.Screen event handlers
	//
	//--------------------------------------------------------------------------
	public final void onOptionChosen()
	{
		// Each index matches a position in MenuLabels.mainMenu, set in the constructor, so cases
		// and label order change together.
		switch(optionsMenu.selectedIndex)
		{

		case 0: // 刷新
			onRefresh();
			break;
		case 1: // 拍摄照片
			// Camera and picker screens open only when their device check passes; otherwise the
			// choice does nothing.
			if(CameraScreen.isSnapshotSupported())
				Screen.showView(new CameraScreen());
			break;

		case 2: // 选取照片
			if(ImagePickerScreen.checkLocalAccess())
				Screen.showView(new ImagePickerScreen());
			break;

		case 3: // 撰写日志
			Screen.showForm(new BlogEditForm(this));
			break;

		case 4: // 小秘书
			infoHandler.requestUpdateInfo(0, false);
			break;

		case 5: // 帮助
			Screen.showView(new HelpScreen2());
			break;

		case 6: // 切换用户
			// Each of these two confirmations stores its own errorCode value before the OK/Cancel
			// box shows.
			ApiRequestHandler.errorCode = 911340;
			AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
			break;

		case 7: // 退出
			ApiRequestHandler.errorCode = 911341;
			AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "真的要退出手机乐聊吗？");
			break;
		}
	}

	public final void	onFirstShow() 
	{
		if(!initialized)
		{
			addStatusPrompt();
			IntShortHashMap.loadNewsfeed(this);
		}
		// Network work starts only with a non-empty session key: first the home request, then
		// flushing queued requests, then the keep-alive.
		if(AppConfig.sessionKey.length() > 0)
		{
			infoHandler.requestHome(30, 99, true);
			ApiRequestHandler.flushPendingRequests();
			NetworkManager.startKeepAlive();
		}
	}
	
	/**
	 * Add a feed entry
	 */
	public final void addEntry(
			int type,
			String feedId, 
			String fromId, 
			String fromName, 
			String friendId, 
			String friendName, 
			String title, 
			String sourceId, 
			String content, 
			String albumName, 
			String picId , 
			final int picCount, 
			final int replyCount, 
			String time, 
			int loadState,
			boolean addHead)
	{
		//Don't Re-read duplicates
	 	for(int i=0; i < itemCount; i++)
	 	{
	 	   // Only FeedItem2 rows are compared, by itemId; a match ends the call, so one feed id
	 	   // never shows twice.
	 	   ListItem fi = getItem(i);
	 	   if(fi instanceof FeedItem2 )
		 	if( fi.itemId.equals(feedId ))	 		
		 		return; 	//  duplicate entry 
	 	}

 		FeedItem2 feedItem2 = new FeedItem2(type, feedId, fromId, fromName, friendId, friendName, title, sourceId, content, albumName, picId, picCount, replyCount, time, loadState);
	 	if(addHead )
	 	{ 	
	 		// Index 1 leaves row 0 in place, such as the status prompt that onFirstShow adds
	 		// before the stored feed, so new feed lands just below it.
	 		insertItem(feedItem2, 1);
	 	}
	 	else 
	 	addItem(feedItem2);
	}
	
	/**
	 * Set retry count for a feed item based on iid
	 */
	public final void updateEntryStatus(String iid, int fnum    )
	{
	 	// Updates only the first status row of type 502 or 506 whose id matches, relaying it out
	 	// for the new count; any other type, or no match, leaves the list unchanged.
	 	for(int i=0; i < itemCount; i++)
	 	{
	 	   ListItem fi = getItem(i);	   	 
	 	   if(fi != null )
	 	   if(fi instanceof FeedItem2 )
	 	   {
	 		   FeedItem2 f = (FeedItem2) fi;
	 		   if(f.type == 502 || f.type == 506)
	 			   if( f.itemId.equals(iid ) )
	 				{
	 				   	f.commentCount = fnum;
	 					f.layout();
	 					return;
	 				}
	 		  }
	 	}
	}
	
	// --------------------------------------------------------------------------
	// UI Event processor
	//--------------------------------------------------------------------------
	protected final void onBack()
	{
		// The back key opens a 140-character status editor; mode 0 makes onEnter send the text
		// with setStatus.
		mode = 0;		 // status update type
		overlay = new InputForm("发状态",  this);
		overlay.initTextMode(null, null, 140, 0);
		overlay.primaryField.setString( "");//状态编辑框
		Screen.showForm(overlay);
	}
	
	protected final void onItemSelected()
	{
		if(itemCount == 0)
			return;
		ListItem fi = (ListItem) super.items.elementAt(selectedIndex);
		if(fi instanceof FeedItem2 )
		{
			FeedItem2 f = (FeedItem2)fi;
			// Each feed type gets its own popup labels, and onPopupDismiss reads
			// popupMenu.selectedIndex in the same order, so labels and handling change together.
			// Types not listed here show no popup.
			switch(f.type)
			{
			case 102: // blog
				setPopupMenu(this, new String[] { "浏览日志",  f.ownerName + "的主页", f.author + "的主页", "删除" }, getSelectedOffset() + super.scrollOffset + topBound);
				setPopupVisible(true);
				break;

			case 103: // photo
				setPopupMenu(this, new String[] { "浏览照片",  f.ownerName + "的主页", f.author + "的主页", "删除" }, getSelectedOffset() + super.scrollOffset + topBound);
				setPopupVisible(true);
				return;

			case 104: // album
				setPopupMenu(this, new String[] { "浏览相册",  f.ownerName + "的主页", f.author + "的主页", "删除" }, getSelectedOffset() + super.scrollOffset + topBound);
				setPopupVisible(true);
				return;

			case 502: // status
			case 506:
				setPopupMenu(this, new String[] { "添加回复", "查看回复", f.ownerName + "的主页", "删除" }, getSelectedOffset() + super.scrollOffset + topBound);
				setPopupVisible(true);
				return;

			case 601:
				setPopupMenu(this, new String[] { "浏览日志",  f.ownerName + "的主页", "删除" }, getSelectedOffset() + super.scrollOffset + topBound);
				setPopupVisible(true);
				return;

			case 701:
				setPopupMenu(this, new String[] { "浏览照片",  f.ownerName + "的主页", "删除" }, getSelectedOffset() + super.scrollOffset + topBound);
				setPopupVisible(true);
				return;
			}
			return;
		}
		
		// Any non-feed row is taken as a FormItem: type 4 marks itself loading and fetches the
		// next feed page, and type 2 opens the status editor as onBack does.
		FormItem item = (FormItem)fi;
		if(item.type == 4 )
		{
			item.setLoadingMore(true);
			infoHandler.requestFeedList();
			return;
		}
		else if (item.type == 2 )
		{
			mode = 0;		// status update type
			overlay = new InputForm("发状态",  this);
			overlay.initTextMode(null, null, 140, 0);
			overlay.primaryField.setString( "");//状态编辑框
			Screen.showForm(overlay);
			return;
		}
	}
	
	 protected final void onCommand()
	 {
		// delete feed
		 FeedItem2 feedItem = (FeedItem2)getItem(selectedIndex);
		 // The delete goes to infoHandler first, then the row is dropped locally without waiting
		 // for any reply.
		 infoHandler.readFeed( feedItem.itemId);//删除新鲜事
		 removeItem(feedItem);
	 }
	 
	 public final void onPopupDismiss()
	 {

		 // The indices below follow the popup label order built in onItemSelected for the same
		 // type; types 601 and 701 have only three labels, so delete is index 2 there.
		 FeedItem2 feedItem = (FeedItem2)getItem(selectedIndex);
		 switch(feedItem.type)
		 {
		 case 103: // photo
		 case 104: // album
			switch(popupMenu.selectedIndex)	{
			case 0: // 浏览照片/相册
				DetailList detailList = new DetailList( feedItem.title, feedItem.albumName, feedItem.time , 0);
				Screen.showView(detailList);
				break;
				
			case 1: // 查看主页
				showProfile(feedItem.ownerId, feedItem.ownerName);
				break;
				
			case 2: // 查看主页
			    // When the item's title equals the current user id, the carousel scrolls to
			    // position 4 instead of opening a profile; otherwise the profile is opened from
			    // title and author.
			    if(feedItem.title.equals(AppConfig.currentUserId))
			    	ImageCarousel.scroll(4);
			    else 
			    	showProfile(feedItem.title, feedItem.author);						
				break;
				
 			case 3: // 删除
 				infoHandler.readFeed( feedItem.itemId);//删除新鲜事
				removeItem(feedItem);
				break;
			}
			break;
			
		 case 102: //blog
			 switch(popupMenu.selectedIndex)	{
			 case 0: // 浏览日志
			 	CommentScreen commentScreen =  new CommentScreen(feedItem.title, feedItem.extra , feedItem.time,0 );
				Screen.showView(commentScreen);
				break;
					
			case 1: // 查看主页
				showProfile(feedItem.ownerId, feedItem.ownerName);
				break;
				
			case 2: // 查看主页
			    if(feedItem.title.equals(AppConfig.currentUserId))
			    	ImageCarousel.scroll(4);
			    else 
			    	showProfile(feedItem.title, feedItem.author);						
				break;
					
 			case 3: // 删除
 				infoHandler.readFeed(feedItem.itemId );//删除新鲜事
				removeItem(feedItem);
				break;
			 }
		 	break;
		 
		 case 502: // status
		 case 506:
			switch(popupMenu.selectedIndex)	{
			case 0: // 添加回复
				// The reply editor allows 500 characters; mode 1 routes its text to replyStatus in
				// onEnter.
				mode = 1; // status reply type
				overlay = new InputForm("添加回复",  this);
				overlay.initTextMode(null, null, 500 , 0);
				overlay.primaryField.setString("" );//回复输入框
				Screen.showForm(overlay);
				break;	
				
			case 1: // 查看回复
				ReplyPanel replyPanel =  new ReplyPanel(this, 0,  feedItem.itemId , feedItem.content, feedItem.time, feedItem.ownerId);
	           	Screen.showView(replyPanel);

				break;
				
			case 2: // 查看个人主页
				showProfile(feedItem.ownerId, feedItem.ownerName);
				break;
				
			case 3: // 删除
				infoHandler.readFeed(feedItem.itemId);//删除新鲜事
				removeItem(feedItem);
			}
			
			break;
			
		 case 601:
			switch(popupMenu.selectedIndex) {
			case 0: // 浏览日志
			 	CommentScreen commentScreen =  new CommentScreen(feedItem.ownerId, feedItem.extra , feedItem.time,0 );
				Screen.showView(commentScreen);
				break;
				
			case 1: // 查看主页
				showProfile(feedItem.ownerId, feedItem.ownerName);
				break;
				
			case 2: // 删除
				 infoHandler.readFeed(feedItem.itemId);
				 removeItem(feedItem);
			}
			
			break;
			
		 case 701:
			switch(popupMenu.selectedIndex) {
			case 0: // 浏览照片
				DetailList detailList = new DetailList(  feedItem.ownerId, feedItem.albumName, feedItem.time, 0 );
				Screen.showView(detailList);
				break;
				
			case 1: // 查看主页
				showProfile(feedItem.ownerId, feedItem.ownerName);
				break;

			case 2: // 删除
				infoHandler.readFeed( feedItem.itemId);//删除新鲜事
				removeItem(feedItem);				
			} 
			break;
		 }
	 }
	 
	 
	 public final void onEnter() {
		 //异步调用
		 switch( mode )
		 {
		 case 0: // process status update
			 // Text is trimmed before either request is sent.
			 infoHandler.setStatus( overlay.primaryField.getString().trim() )	;
			 break;
			 
		 case 1:
			// status reply: String oid,String itime,String reply
				 String reply = overlay.primaryField.getString().trim();
		 		 // The reply targets the row still selected when the editor closes, passing its
		 		 // owner id and time stamp.
		 		 FeedItem2 feedItem = (FeedItem2)getItem(selectedIndex);
		 		 infoHandler.replyStatus("", feedItem.ownerId, feedItem.time, reply);
		}
	 }
	 
	 
	public final void incrementCommentCount()
	{
		// Example: a count of 3 becomes 4, then updateEntryStatus finds the first 502 or 506 row
		// with this id, writes 4 and relays it out; rows of other types keep only the raised
		// field.
		FeedItem2 f = (FeedItem2)getItem(selectedIndex);
		f.commentCount++;
		updateEntryStatus(f.itemId, f.commentCount  );
	}
}
