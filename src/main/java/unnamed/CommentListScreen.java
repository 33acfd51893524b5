/*
 * Shows a photo's detail and its comment thread as a paged list screen. The constructor adds a
 * type-19 header row and a blinking comment button, onFirstShow and onRefresh request the detail
 * through infoHandler, and comment rows (FeedItem2) are added by addReply and cleared by
 * removeComments. Menu, row and popup choices set mode and open an InputForm overlay; onEnter then
 * reads mode to post a new comment, a reply to replyTarget, or a share. setCommentCount writes a
 * new count back to the matching row of a DetailList parent.
 */
package unnamed;

public final class CommentListScreen extends Screen
{
  private Screen parent;
  private String ownerId;
  private String itemId;
  /**
   * Set just before each InputForm is shown and read by onEnter: 0 posts a new comment, 1 replies
   * to replyTarget, 2 shares the item.
   */
  private int mode;
  private String passwordHash = "";
  /**
   * Owner id of the comment row picked in the popup; onPopupDismiss sets it and onEnter's mode 1
   * passes it to addPhotoComment.
   */
  private String replyTarget = null;

  public CommentListScreen(Screen parent, String ownerId, String itemId, String title, String passwordHash)
  {
    this.parent = parent;
    this.ownerId = ownerId;
    this.itemId = itemId;
    this.passwordHash = passwordHash;
    DebugLog.log("\u7167\u7247");
    // The owner and other users get different menus, and onOptionChosen reads selectedIndex with
    // the same split: indexes 0 and 1 for the owner, 0 to 3 for everyone else.
    if (ownerId.equals(AppConfig.currentUserId))
      setOptionsMenu(this, MenuLabels.refreshHomeMenuAlt7);
    else {
      setOptionsMenu(this, MenuLabels.photoPostMenu);
    }

    if ((title != null) && (title.length() > 0))
      setTitle(title);
    else {
      setTitle("\u7167\u7247");
    }

    // Passed with page to every requestPhotoDetail call from this screen.
    pageSize = 100;

    // Header row keyed by itemId and ownerId; onItemSelected returns without action when it is
    // selected.
    FormItem item = new FormItem();
    item.type = 19;
    item.itemId = itemId;
    item.ownerId = ownerId;
    // One scroll step plus 10 pixels tall.
    item.itemHeight = (10 + MainCanvas.scrollStep);
    addItem(item);


    FormItem commentButton = new FormItem();
    commentButton.setBlinkText("\u53d1\u8868\u8bc4\u8bba");
    addItem(commentButton);
  }

  /**
   * The first load passes 0 as the last argument; the load-more row in onItemSelected passes 1 for
   * the same page.
   */
  protected final void onFirstShow() {
    infoHandler.requestPhotoDetail(ownerId, itemId, page, pageSize, passwordHash, 0);
  }

  public final void onRefresh() {
    // Refresh always restarts from the first page, whatever page was last loaded.
    page = 1;
    infoHandler.requestPhotoDetail(ownerId, itemId, page, pageSize, passwordHash, 0);
  }

  /**
   * Removes every FeedItem2 row and keeps all others. i only advances past kept rows, so the row
   * that moves into slot i after a removal is checked too; with rows header, button, c1, c2,
   * removing c1 at i=2 brings c2 to index 2, which is tested next.
   */
  public final void removeComments() {
    int i = 0;
    while (i < itemCount) {
      if ((super.items.elementAt(i) instanceof FeedItem2)) {
        removeItem(i);
      }
      else
        i++;
    }
  }

  public final void addReply(String commentId, String userId, String userName, String content, String time, int order, int flags) {
    // Each reply goes in at index 2, right after the header and the comment button, so later calls
    // appear above earlier ones; the order argument is not used and 0 is passed instead.
    insertItem(new FeedItem2(91102, commentId, userId, userName, content, time, 0, flags), 2);
  }

  public final void onOptionChosen() {
    // The owner's menu handles only indexes 0 and 1; any other index does nothing.
    if (this.ownerId.equals(AppConfig.currentUserId)) {
      switch (super.optionsMenu.selectedIndex) {
      case 0:
        onRefresh();
        break;
      case 1:
        Screen.showDesktop();
      }
    }
    else
      switch (super.optionsMenu.selectedIndex) {
      case 0:
        onRefresh();
        break;
      case 1:
        // Mode is set before the form opens so onEnter, called after the form is submitted, knows
        // what to send.
        this.mode = 0;
        this.overlay = new InputForm("\u53D1\u8868\u8BC4\u8BBA", this);
        this.overlay.initMessageMode(0);
        Screen.showForm(this.overlay);
        break;
      case 2:
        this.mode = 2;
        this.overlay = new InputForm("\u6DFB\u52A0\u5230\u6211\u7684\u5206\u4EAB", this);
        this.overlay.initCommentMode();
        Screen.showForm(this.overlay);
        break;
      case 3:
        Screen.showDesktop();
        break;
      }
  }

  public final void onItemSelected()
  {
    if (getItemCount() == 0) {
      return;
    }

    Object curItem = super.items.elementAt(super.selectedIndex);
    if ((curItem instanceof FormItem))
    {
      FormItem formItem = (FormItem)curItem;
      if (formItem.type == 19) {
        return;
      }
      // A FormItem of type 2 opens the same new-comment form as the menu entry.
      if (formItem.type == 2) // comment button
      {
    	this.mode = 0;
        this.overlay = new InputForm("\u53D1\u8868\u8BC4\u8BBA", this);
        this.overlay.initMessageMode(0);
        Screen.showForm(this.overlay);
      }else if (formItem.type == 4)
      {
        // Type 4 row: shows a loading state and requests the current page with flag 1.
        formItem.setLoadingMore(true);

        infoHandler.requestPhotoDetail(ownerId, itemId, page, pageSize, passwordHash, 1);
      }
    }
    else if ((curItem instanceof FeedItem2))
    {
      FeedItem2 curFeedItem = (FeedItem2)curItem;
      // The popup opens only for comments written by other users; selecting one's own comment does
      // nothing.
      if (!curFeedItem.ownerId.equals(AppConfig.currentUserId)) // not me
      {
        // The popup is placed at the selected row's offset plus the scroll offset plus the top
        // bound.
        setPopupMenu(this, new String[] { 
          "\u56DE\u590D" + curFeedItem.ownerName, 
          curFeedItem.ownerName + "\u7684\u4E3B\u9875" }, getSelectedOffset() + super.scrollOffset + super.topBound);
        setPopupVisible(true);
      }
    }
  }

  public final void onPopupDismiss() {
    // The cast relies on the popup being opened only from FeedItem2 rows in onItemSelected.
    ListItem curListItem = (FeedItem2)super.items.elementAt(super.selectedIndex);
    this.replyTarget = curListItem.ownerId;

    switch (super.popupMenu.selectedIndex) {
    case 0:
      this.mode = 1;
      this.overlay = new InputForm("\u56DE\u590D\u8BC4\u8BBA", this);
      // The reply form is built from the comment's own flags.
      this.overlay.initMessageMode(curListItem.flags);
      Screen.showForm(this.overlay);
      break;
    case 1:
      showProfile(curListItem.ownerId, curListItem.ownerName);
    }
  }

  public final void onEnter() {
    switch (this.mode) {
    case 0:
    {
      String content = this.overlay.primaryField.getString().trim();

      // getSelectedFlags fills the one-element array; true sends the comment with flag 1, false
      // with flag 0, and the empty string as the reply target marks a top-level comment.
      boolean[] isPrivate = new boolean[1];
      this.overlay.optionGroup.getSelectedFlags(isPrivate);
      if (isPrivate[0] != false) {
        infoHandler.addPhotoComment(ownerId, itemId, "", content, 1);
      }
      else infoHandler.addPhotoComment(ownerId, itemId, "", content, 0);

      // After posting, the selection moves to the last row.
      this.selectedIndex = (this.itemCount - 1);
      break;
    }
    case 1:
    {
      String content = this.overlay.primaryField.getString().trim();

      // When the reply form has no option group, the reply is sent with flag 1.
      if (this.overlay.optionGroup == null)
      {
        infoHandler.addPhotoComment(ownerId, itemId, replyTarget, content, 1);
      } else {
        boolean[] isPrivate = new boolean[1];
        this.overlay.optionGroup.getSelectedFlags(isPrivate);

        if (isPrivate[0] != false) {
          infoHandler.addPhotoComment(ownerId, itemId, replyTarget, content, 1);
        } else {
          infoHandler.addPhotoComment(ownerId, itemId, replyTarget, content, 0);
        }

      }
      this.selectedIndex = (this.itemCount - 1);
      break;
    }
    case 2:
    {
      String content = this.overlay.primaryField.getString().trim();
      boolean[] isPrivate = new boolean[1];
      this.overlay.optionGroup.getSelectedFlags(isPrivate);

      // share is called only when the first option is set; otherwise nothing is sent.
      if (isPrivate[0] != false) {
        infoHandler.share(2, itemId, ownerId, 
          content, 99);
      }
      break;
    }
    }
  }

  /**
   * Acts only when the parent is a DetailList: it scans for the first type-18 FormItem whose
   * itemId equals this screen's itemId, sets its commentCount and stops. With no match, nothing
   * changes.
   */
  public final void setCommentCount(int value) {
    if ((this.parent instanceof DetailList))
    {
      Screen screen = this.parent;
      String id = this.itemId;
      for (int i = 0; i < screen.itemCount; i++) {
        ListItem listItem = screen.getItem(i);

        if ((listItem != null) && (listItem instanceof FormItem))
        {
          FormItem curItem = (FormItem)listItem;

          if ((curItem.type == 18) && 
            (curItem.itemId.equals(id))) {
            curItem.commentCount = value;
            break;
          }
        }
      }
    }
  }
}
