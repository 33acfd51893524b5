/*
 * Keeps a vertical list of ListItem rows for one screen, scrolls it with pointer drags and key
 * presses, and paints it along with a title or image strip, a soft-key bar, menus, an upload
 * indicator and a scrollbar. Input comes in through onKeyPressed, onKeyReleased and the pointer
 * methods. These either change selectedIndex and scrollOffset or pass the event to the options or
 * popup ListMenu. paint lays the items out from topBound + scrollOffset and calls applyDragScroll
 * for the selected row to pull it into view. The static dragging flag and lastInputTime are shared
 * by every screen and decide when the scrollbar is shown. Moving between screens goes through
 * AppConfig.navigator with showView, showPreviousView and showDesktop.
 */
package unnamed;

import com.meltavex.login.Renren2009;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses must implement onRefresh, which runs on key code 18. The other hooks do nothing by
 * default, except onBack, which returns to the previous screen.
 */
public abstract class Screen
{
    // Shared navigation state
    private static long lastInputTime;
    /**
     * Static, so one drag or key hold on any screen sets it. The matching release clears it and
     * stamps lastInputTime, and paintEffects shows the scrollbar while dragging or for 1000 ms
     * after that stamp.
     */
    private static boolean dragging = false;

    // Items
    public Vector items;
    /**
     * Must equal items.size(). Every add and remove method here updates both, but getContentHeight
     * reads items.size(), so editing the public Vector directly would make the two disagree.
     */
    public int itemCount;
    public int margin;
    /**
     * Added to topBound to get the first row's y. 0 shows the top of the list, negative values
     * move content up, and positive values mean the list has been pulled down past its top.
     */
    protected int scrollOffset;              // scroll offset in pixels
    public int selectedIndex;         // index of selected item
    protected int topBound;                // visible area top bound
    protected int bottomBound;                // visible area bottom bound
    /**
     * applyDragScroll sets this to false while a row taller than the view is being scrolled, so
     * up/down keys scroll inside that row instead of changing the selection.
     */
    public boolean navigable;         // allow navigation to next/previous entry
    public int page = 1;

    // Pointer
    private int pressX;
    /**
     * Holds the last pointer y, so each drag event adds only the movement since the previous event
     * to scrollOffset.
     */
    protected int dragY;
    private int dragDeltaX;
    /**
     * startX and startY keep the press point unchanged during the drag, so onPointerReleased can
     * tell a tap from a drag.
     */
    private int startX;
    private int startY;
    private int paddingLeft;
    private int paddingRight;
    /**
     * Copied once when the screen is built; later changes to MainCanvas.scrollStep do not reach
     * screens that already exist.
     */
    private int moveStep = MainCanvas.scrollStep;
    protected int focusStep = 1;
    protected int scrollLimit;
    public int pageSize = 20;
    /**
     * Remembers which end key code 15 jumped to last when the selection was in the middle, so
     * repeated presses alternate between the ends.
     */
    private boolean reverseWrap;
    private boolean showBar;

    // Overlays (null = not shown)
    public BottomBar softKeys;
    public ImageCarousel titleBar;
    public ImageCarousel imageStrip;
    public ListMenu optionsMenu;
    public ListMenu popupMenu;
    public InputForm overlay;
    public ApiRequestHandler infoHandler;

    // Lifecycle
    private boolean firstRun = true;
    /**
     * showView sets this to true and the next updateInertia clears it.
     */
    private boolean pendingLayout = true;

    /**
     * init() is called from this constructor, so a subclass override of init runs before that
     * subclass's own field initializers.
     */
    public Screen()
    {
        infoHandler = new ApiRequestHandler(this);
        items = new Vector();
        paddingLeft = 30;
        paddingRight = 30;
        init();
    }

    /**
     * The visible list area lies between the title bar and the bottom menu bar. paint,
     * selectItemAt and the scroll methods all measure against these two bounds.
     */
    protected void init()
    {
        setSoftKeys("菜单", "后退");
        topBound = AppConfig.titleBarHeight;
        bottomBound = MainCanvas.height - AppConfig.menuBarHeight;
    }

    /**
     * Called by onKeyAction for key code 18.
     */
    public abstract void onRefresh();

    /**
     * Called by onKeyAction for key code 20.
     */
    protected void onCommand()
    {
    }

    /**
     * paintEffects draws titleBar in preference to imageStrip when both are set, but only
     * imageStrip receives taps in the top area.
     */
    protected final void setTitle(String t)
    {
        titleBar = new ImageCarousel(t);
    }

    protected final void setFrames(Image[] f)
    {
        imageStrip = new ImageCarousel(f);
    }

    /**
     * Builds a new BottomBar, so any labels that setOptionsVisible or setPopupVisible saved on the
     * old bar are lost.
     */
    protected final void setSoftKeys(String left, String right)
    {
        softKeys = new BottomBar();
        softKeys.setLabels(left, right);
    }

    /**
     * The menu is only shown later, through setOptionsVisible(true), which onLeftSoftKey calls
     * when the menu exists and no popup is set.
     */
    public final void setOptionsMenu(Screen parent, String[] cmds)
    {
        optionsMenu = new ListMenu(parent, cmds);
    }

    public final void setPopupMenu(Screen parent, String[] cmds, int sel)
    {
        popupMenu = new ListMenu(parent, cmds, sel);
    }

    /**
     * Appends at the end. selectedIndex is not changed.
     */
    public final void addItem(ListItem v)
    {
        items.addElement(v);
        itemCount++;
    }

    /**
     * pos must be between 0 and itemCount, or Vector throws ArrayIndexOutOfBoundsException.
     * selectedIndex is not adjusted, so inserting at or before it moves the highlight onto a
     * different row.
     */
    public final void insertItem(ListItem v, int pos)
    {
        items.insertElementAt(v, pos);
        itemCount++;
    }

    /**
     * Returns null only for an empty list. Any other bad index makes Vector.elementAt throw.
     */
    public final ListItem getItem(int idx)
    {
        if (itemCount == 0)
        {
            return null;
        }
        return ((ListItem) (items.elementAt(idx)));
    }

    public final void removeItem(int idx)
    {
        // An out-of-range index is logged and ignored, with no exception.
        if (idx < 0 || idx > itemCount - 1)
        {
            DebugLog.log("移除View中指定索引的控件时超出容器边界");
            return;
        }
        if (itemCount > 0)
        {
            items.removeElementAt(idx);
            itemCount -= 1;
            // Pulls the selection back when it pointed at the removed end. Example: 3 rows,
            // selectedIndex 2, remove index 2; itemCount becomes 2 and selectedIndex becomes 1.
            if (selectedIndex >= itemCount)
            {
                selectedIndex--;
            }
        }
    }

    public final void removeItem(ListItem f)
    {
        // Matches by reference, not by equals, and removes only the first match.
        for (int i = 0; i < itemCount; i++)
        {
            if (f == items.elementAt(i))
            {
                items.removeElement(f);
                itemCount --;
                if (selectedIndex >= itemCount)
                {
                    selectedIndex--;
                }
                break;
            }
        }
    }

    /**
     * Resets the selection to the first row, but scrollOffset is left as it was.
     */
    public void clearItems()
    {
        items.removeAllElements();
        itemCount = 0;
        selectedIndex = 0;
    }

    public final int getItemCount()
    {
        return itemCount;
    }

    /**
     * Should be called on pointer press before any drag; otherwise the first drag delta and the
     * tap test are measured from an old point.
     */
    protected final void setPressPoint(int x, int y)
    {
        pressX = x;
        dragY = y;
        startX = x;
        startY = y;
    }

    /**
     * Regions are checked in order: bottom bar, then open menu, then image strip, then the list.
     * Only the first region that matches handles the release.
     */
    protected void onPointerReleased(int x, int y)
    {
        // Bottom bar tap zone
        if (softKeys != null && y >= MainCanvas.height - AppConfig.menuBarHeight)
        {
            // Left 50 px act as the left soft key. dispatchMenuKey then runs straight away, so an
            // actionCode of 5 set by onLeftSoftKey confirms the open menu within the same tap.
            if (x < 50)
            {
                onLeftSoftKey();
                dispatchMenuKey();
            }
            else if (x > MainCanvas.width - 50)
            {
                onRightSoftKey();
            }
            else
            {
                // The middle of the bar launches the PinyinHelper instance with the configured
                // chat peer, except on CameraScreen. Either way the method returns here.
                if (!((ScreenNavigator.currentScreen) instanceof CameraScreen))
                {
                    PinyinHelper.getInstance().launch(AppConfig.chatPeerId, AppConfig.chatPeerName);
                }
                return;
            }
        }
        // Options menu active: forward pointer
        else if ((optionsMenu != null && optionsMenu.visible) || (popupMenu != null && popupMenu.visible))
        {
            if (optionsMenu != null && optionsMenu.visible)
            {
                optionsMenu.handlePointer(x, y);
            }
            else if (popupMenu != null && popupMenu.visible)
            {
                popupMenu.handlePointer(x, y);
            }
        }
        // Image carousel tap
        else if (imageStrip != null && y <= AppConfig.titleBarHeight)
        {
            imageStrip.onTouch(x, y);
        }
        // List item tap
        else
        {
            // Ending a drag stamps lastInputTime so the scrollbar stays for another 1000 ms.
            if (dragging)
            {
                lastInputTime = System.currentTimeMillis();
                dragging = false;
            }
            // Counts as a tap only if the release is within 15 px of the press on both axes.
            // Example: press (100,200), release (110,190) selects; release (100,220) does not.
            if (startY - y <= 15 && startY - y >= -15 && startX - x <= 15 && startX - x >= -15)
            {
                selectItemAt(x, y);
            }
        }
    }

    /**
     * Drags that start over the soft-key bar or the image strip, and drags while a menu is open,
     * do not scroll the list.
     */
    protected void onPointerDragged(int x, int y)
    {
        // Guard: ignore drags on top/bottom bars
        if ((softKeys != null && y >= MainCanvas.height - AppConfig.menuBarHeight) ||
            (imageStrip != null && y <= AppConfig.titleBarHeight) ||
            (optionsMenu != null && optionsMenu.visible) ||
            (popupMenu != null && popupMenu.visible))
        {
            return;
        }

        dragging = true;
        dragDeltaX += x - pressX;
        pressX = x;
        // The content follows the finger. Dragging from y=300 to y=280 lowers scrollOffset by 20,
        // which moves the rows up.
        scrollOffset += y - dragY;
        dragY = y;
    }

    /**
     * Walks the rows adding up their heights to find the one under tapY. Example: topBound 30,
     * scrollOffset -50, rows 40 px high; row 2 spans 60 to 100, so tapY 75 selects index 2. A tap
     * below the last row does nothing.
     */
    protected void selectItemAt(int tapX, int tapY)
    {
        int y = 0;
        for (int itemIdx = 0; itemIdx < itemCount; itemIdx++)
        {
            ListItem item = getItem(itemIdx);
            int h = item.getItemHeight();
            if (tapY >= topBound + scrollOffset + y && tapY < topBound + scrollOffset + y + h)
            {
                selectedIndex = itemIdx;
                // Clears MainCanvas.pointerDown, which stops updateInertia from pulling the offset
                // back and lets applyDragScroll run again.
                MainCanvas.pointerDown = false;
                if (!item.selected)
                {
                    item.selected = true;
                }
                onItemSelected();
                return;
            }
            y += h;
        }
    }

    /**
     * Codes 6 and 7 go to the soft-key handlers first. If that leaves a menu open, the key goes to
     * the menu and list handling is skipped. Example: key 6 can open the options menu, and the
     * same key is then passed to dispatchMenuKey with the current MainCanvas.actionCode.
     */
    protected final void onKeyPressed(int key)
    {
        switch (key)
        {
        case 6:
            onLeftSoftKey();
            break;

        case 7:
            onRightSoftKey();
            break;

        default:
            break;
        }

        // If menu is open, dispatch to menu
        if ((optionsMenu != null && optionsMenu.visible) ||
            (popupMenu != null && popupMenu.visible))
        {
            dispatchMenuKey();
            return;
        }

        // Let the carousel see the key
        if (imageStrip != null)
        {
            // The carousel gets every key that reaches this point, even ones the list also
            // handles.
            ImageCarousel.scroll(key);
        }

        // Set dragging flag for up/down
        if (key == 2 || key == 1)
        {
            // Marks a key hold on codes 1 and 2 so the scrollbar shows until onKeyReleased.
            dragging = true;
        }

        onKeyAction(key);
    }

    /**
     * Static because it only touches the shared dragging and lastInputTime fields.
     */
    protected static void onKeyReleased(int key)
    {
        switch (key)
        {
        case 1:
        case 2:
            if (dragging)
            {
                lastInputTime = System.currentTimeMillis();
                dragging = false;
            }
            break;

        default:
            break;
        }
    }

    protected void onKeyAction(int key)
    {
        switch (key)
        {
        case 1:
            // Stamping pressTime starts the 300 ms delay that moveFocusByKey and repeatKeyAction
            // wait for before auto-repeating.
            MainCanvas.pressTime = System.currentTimeMillis();
            if (selectedIndex > 0 && navigable)
            {
                selectedIndex--;
            }
            break;

        case 2:
            MainCanvas.pressTime = System.currentTimeMillis();
            if (selectedIndex < itemCount - 1 && navigable)
            {
                selectedIndex++;
            }
            break;

        case 5:
            onItemSelected();
            break;

        // Key 15 jumps between the ends. Example with 5 rows: at 0 it goes to 4, at 4 it goes to
        // 0, and from a middle row it alternates between 4 and 0 using reverseWrap.
        case 15:
            // Jump between first and last item
            if (selectedIndex == itemCount - 1)
            {
                selectedIndex = 0;
            }
            else if (selectedIndex == 0)
            {
                selectedIndex = itemCount - 1;
            }
            else
            {
                if (reverseWrap)
                {
                    reverseWrap = false;
                    selectedIndex = 0;
                }
                else
                {
                    selectedIndex = itemCount - 1;
                    reverseWrap = true;
                }
            }
            break;

        case 13:
            PinyinHelper.getInstance().launch(AppConfig.chatPeerId, AppConfig.chatPeerName);
            break;

        case 18:
            onRefresh();
            break;

        case 20:
            onCommand();
            break;

        default:
            break;
        }
    }

    /**
     * Auto-repeat for a held key: once 300 ms have passed since pressTime, each call moves one row
     * by MainCanvas.lastKey, limited to the list ends and only while navigable.
     */
    protected final void moveFocusByKey()
    {
        if (System.currentTimeMillis() - MainCanvas.pressTime < 300L)
        {
            return;
        }
        if (MainCanvas.lastKey == 1)
        {
            if (selectedIndex > 0 && navigable)
            {
                selectedIndex--;
            }
        }
        else if (MainCanvas.lastKey == 2)
        {
            if (selectedIndex < itemCount - 1 && navigable)
            {
                selectedIndex++;
            }
        }
    }

    /**
     * Passing true needs optionsMenu to have been set first. Showing the menu saves the current
     * right and left labels in extraLabel and centerLabel and puts up the menu labels. Hiding it
     * puts the saved labels back.
     */
    public final void setOptionsVisible(boolean flag)
    {
        if (flag)
        {
            optionsMenu.visible = true;
            if (softKeys != null)
            {
                softKeys.extraLabel = softKeys.rightLabel;
                softKeys.centerLabel = softKeys.leftLabel;
                softKeys.setLabels("选择", "取消");
            }
        }
        else
        {
            if (optionsMenu != null && optionsMenu.visible)
            {
                optionsMenu.visible = false;
                if (softKeys != null)
                {
                    softKeys.setLabels(softKeys.centerLabel, softKeys.extraLabel);
                }
            }
        }
    }

    /**
     * Same label swap as setOptionsVisible. Hiding also drops popupMenu to null, so setPopupMenu
     * must be called again before the popup can be shown.
     */
    public final void setPopupVisible(boolean flag)
    {
        if (flag)
        {
            popupMenu.visible = true;
            if (softKeys != null)
            {
                softKeys.extraLabel = softKeys.rightLabel;
                softKeys.centerLabel = softKeys.leftLabel;
                softKeys.setLabels("选择", "取消");
            }
        }
        else
        {
            if (popupMenu != null && popupMenu.visible)
            {
                popupMenu.visible = false;
                popupMenu = null;
                if (softKeys != null)
                {
                    softKeys.setLabels(softKeys.centerLabel, softKeys.extraLabel);
                }
            }
        }
    }

    // Dispatch key to active options menu
    private void dispatchMenuKey()
    {
        // Action code 5 confirms the highlighted entry. Any other code is passed to the menu for
        // its own navigation.
        if (optionsMenu != null && optionsMenu.visible)
        {
            switch (MainCanvas.actionCode)
            {
            case 5:
                onOptionChosen();
                // The hook runs first. If the chosen entry's enabledFlags value is 0, the menu
                // stays open.
                if (optionsMenu.enabledFlags[optionsMenu.selectedIndex] == 0)
                {
                    break;
                }
                setOptionsVisible(false);
                break;

            default:
                optionsMenu.handleKey(MainCanvas.actionCode);
                break;
            }
        }
        else if (popupMenu != null && popupMenu.visible)
        {
            switch (MainCanvas.actionCode)
            {
            default:
                popupMenu.handleKey(MainCanvas.actionCode);
                break;

            case 5:
                // onPopupDismiss runs before the popup is hidden and set to null, so it can still
                // read popupMenu.
                onPopupDismiss();
                setPopupVisible(false);
                break;
            }
        }
    }

    // Left soft key: open/select options
    private void onLeftSoftKey()
    {
        // Does nothing while the shared message box is visible or while the bar has no left label.
        if (softKeys != null && softKeys.leftLabel != null && !AppConfig.messageBox.visible)
        {
            // Opens the options menu only when it exists, is hidden and no popup is set. If a menu
            // is already open, actionCode 5 is set for dispatchMenuKey to confirm. Otherwise the
            // onOptionsOpen hook runs.
            if (optionsMenu == null || optionsMenu.visible || popupMenu != null)
            {
                if ((optionsMenu != null && optionsMenu.visible) ||
                    (popupMenu != null && popupMenu.visible))
                {
                    MainCanvas.actionCode = 5;
                }
                else
                {
                    onOptionsOpen();
                }
            }
            else
            {
                setOptionsVisible(true);
            }
        }
    }

    // Right soft key: back/cancel
    private void onRightSoftKey()
    {
        // Closes whichever menu is open. With no menu open it goes back through onBack.
        if (softKeys != null && softKeys.rightLabel != null && !AppConfig.messageBox.visible)
        {
            if (optionsMenu != null && optionsMenu.visible)
            {
                setOptionsVisible(false);
            }
            else if (popupMenu != null && popupMenu.visible)
            {
                setPopupVisible(false);
            }
            else
            {
                onBack();
            }
        }
    }

    protected void onItemSelected()
    {
    }

    protected void onOptionsOpen()
    {
    }

    protected void onBack()
    {
        showPreviousView();
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    public void onOptionChosen()
    {
    }

    public void onPopupDismiss()
    {
    }

    /**
     * Acts on two specific codes by calling the shared application instance of the imported login
     * class, then sets the shared code back to 0 so the same code is not handled twice.
     */
    protected void handleInfoCode()
    {
        System.out.println((new StringBuffer()).append("-------------------info_code: ").append(ApiRequestHandler.errorCode).toString());
        switch (ApiRequestHandler.errorCode)
        {
        default:
            break;

        case 911341: 
            Renren2009.instance.saveAndQuit();
            break;

        case 911340: 
            Renren2009.instance.resetSession();
            break;
        }
        ApiRequestHandler.errorCode = 0;
    }

    /**
     * After the 300 ms press delay, each call passes a held code 1 or 2 on to an open menu through
     * dispatchMenuKey.
     */
    public final void repeatKeyAction()
    {
        if (System.currentTimeMillis() - MainCanvas.pressTime < 300L)
        {
            return;
        }
        if (MainCanvas.lastKey == 1 || MainCanvas.lastKey == 2)
        {
            dispatchMenuKey();
        }
    }

    protected void onFirstShow()
    {
    }

    /**
     * The first call runs onFirstShow once. After that, only while MainCanvas.pointerDown is set,
     * each call halves any overscroll past either end.
     */
    protected void updateInertia()
    {
        if (firstRun)
        {
            firstRun = false;
            onFirstShow();
        }
        if (pendingLayout)
        {
            pendingLayout = false;
        }
        if (MainCanvas.pointerDown)
        {
            // Past the top, half the offset is removed each call: 40, then 20, then 10.
            if ((scrollOffset) > 0)
            {
                scrollOffset -= (scrollOffset) >> 1;
            }
            else
            {
                int contentHeight = getContentHeight();
                if (contentHeight > bottomBound - topBound)
                {
                    int maxOffset = contentHeight - (bottomBound - topBound);
                    if ((-scrollOffset) > maxOffset)
                    {
                        // Past the bottom, half the excess is recovered each call. Example:
                        // content 500, view 300, maxOffset 200, offset -260; the excess is 60, so
                        // the offset becomes -230.
                        scrollOffset += ((-scrollOffset) - maxOffset) >> 1;
                    }
                }
                else
                {
                    // When the content fits in the view, any negative offset is halved back toward
                    // 0.
                    scrollOffset += (-scrollOffset) >> 1;
                }
            }
        }
    }

    /**
     * yOffset is the selected row's screen y from paint. The method does nothing while the pointer
     * is down or a menu is open.
     */
    protected final void applyDragScroll(int yOffset, int itemHeight)
    {
        if (MainCanvas.pointerDown)
        {
            return;
        }
        if ((optionsMenu != null && optionsMenu.visible) ||
            (popupMenu != null && popupMenu.visible))
        {
            return;
        }
        // Item fits in the viewport: scroll it into view
        if (itemHeight < bottomBound - topBound)
        {
            if (yOffset + itemHeight > bottomBound)
            {
                // Moves three quarters of the overflow per frame, so the row eases into view over
                // several paints. Example: a row bottom 40 px below bottomBound changes the offset
                // by 30.
                scrollOffset -= ((yOffset + itemHeight - bottomBound) * 3) / 4;
            }
            if (yOffset < topBound)
            {
                scrollOffset += ((topBound - yOffset) * 3) / 4;
            }
            // A row that fits the view can always hand the selection on to its neighbours.
            navigable = true;
        }
        else
        {
            switch (MainCanvas.actionCode)
            {
            case 2:  // DOWN
                if (yOffset + itemHeight > bottomBound)
                {
                    // A row taller than the view is scrolled in steps of 2 × moveStep. Unless the
                    // key is still held as lastKey, actionCode is set to -1 so the step happens
                    // only once.
                    if (MainCanvas.lastKey == 2)
                    {
                        scrollOffset -= (((moveStep) * 2));
                    }
                    else
                    {
                        scrollOffset -= (((moveStep) * 2));
                        MainCanvas.actionCode = -1;
                    }
                    navigable = false;
                }
                else if (selectedIndex < itemCount - 1)
                {
                    navigable = true;
                    selectedIndex++;
                }
                break;

            case 1:  // UP
                if (yOffset < topBound)
                {
                    if (MainCanvas.lastKey == 1)
                    {
                        scrollOffset += ((moveStep) * 2);
                    }
                    else
                    {
                        scrollOffset += ((moveStep) * 2);
                        MainCanvas.actionCode = -1;
                    }
                    navigable = false;
                }
                else if (selectedIndex > 0)
                {
                    selectedIndex--;
                    navigable = true;
                }
                else
                {
                    // On the first row, with its top already inside the view, the list snaps back
                    // to offset 0.
                    scrollOffset = 0;
                }
                break;
            }
        }
    }

    /**
     * Pushes the screen onto the navigator and resets shared drag state so the new screen starts
     * with no scrollbar showing. setScreen is passed 1 here, while the back paths pass 2.
     */
    public static void showView(Screen view)
    {
        AppConfig.navigator.push(view);
        dragging = false;
        lastInputTime = 0L;
        MainCanvas.setScreen(view, 1);
        // Makes the new screen's next updateInertia clear the pending-layout flag.
        view.pendingLayout = true;
    }

    protected static void showForm(Form f)
    {
        Renren2009.setScreen(f);
    }

    public void showPreviousView()
    {
        // Pending network work is flushed and the stream cancelled before the stack is popped. A
        // null previous screen is only logged.
        NetworkManager.flushPending();
        NetworkManager.cancelStream();
        Screen preView = AppConfig.navigator.pop();
        dragging = false;
        lastInputTime = 0L;
        if (preView != null)
        {
            MainCanvas.setScreen(preView, 2);
        }
        else
        {
            DebugLog.log("----preView发生错误，上一级view返回null。");
        }
    }

    /**
     * Shows the navigator's root screen without calling pop here. Network work is flushed the same
     * way as in showPreviousView.
     */
    protected static void showDesktop()
    {
        NetworkManager.flushPending();
        NetworkManager.cancelStream();
        Screen rootView = AppConfig.navigator.rootScreen();
        if (rootView != null)
        {
            MainCanvas.setScreen(rootView, 2);
        }
        else
        {
            DebugLog.log("----returnDesktop发生错误，view返回null。");
        }
    }

    protected final void showProfile(String userId, String userName)
    {
        showView(new ProfileScreen(userId, userName));
    }

    public final void setShowBar(boolean flag)
    {
        showBar = flag;
    }

    /**
     * Each row's y is the running total of the heights above it plus topBound + scrollOffset. Only
     * rows overlapping the range from topBound to bottomBound + 10 are drawn, but every row's
     * height is still added.
     */
    protected void paint(Graphics g, int offset)
    {
        g.setClip(offset, 0, MainCanvas.width, MainCanvas.height);
        paintBackground(g, offset);

        int yPos = topBound + scrollOffset;
        for (int idx = 0; idx < itemCount; idx++)
        {
            ListItem item = getItem(idx);
            int h = item.getItemHeight();
            if (idx == selectedIndex)
            {
                // Only the selected row drives auto-scroll, and it does so with its current screen
                // y.
                applyDragScroll(yPos, h);
                item.setSelected(true);
            }
            else
            {
                item.setSelected(false);
            }
            if (yPos + h >= topBound && yPos <= bottomBound + 10)
            {
                item.draw(g, offset, yPos);
                yPos += h;
            }
            else
            {
                yPos += h;
            }
        }

        paintEffects(g, offset);
        // Resets the clip to the whole screen so later drawing is not limited by offset.
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
    }

    /**
     * Draws, in order: the upload indicator, the optional bar along the bottom, the scrollbar,
     * then the title or strip, menus and soft keys on top of the list.
     */
    protected final void paintEffects(Graphics g, int xOff)
    {
        // Uploading indicator
        if (ApiRequestHandler.pendingUploads != 0)
        {
            // Anchor 24 in the drawImage call below is Graphics.TOP|RIGHT, so the background is
            // placed by its top-right corner at ix + 18.
            int ix = MainCanvas.width - 28;
            int iy = 4 + AppConfig.titleBarHeight;
            boolean indicatorShown = true;

            // Slide the indicator in or out
            if (!NetworkManager.uploading)
            {
                // AppConfig.uploadBarOffset moves by 5 px per paint, sliding the indicator down to
                // uploadingBgHeight while uploading and back up to 0 after. At 0 it is not drawn.
                if (AppConfig.uploadBarOffset <= 0)
                {
                    indicatorShown = false;
                }
                else
                {
                    AppConfig.uploadBarOffset -= 5;
                    iy = (2 + AppConfig.titleBarHeight + AppConfig.uploadBarOffset) - AppConfig.uploadingBgHeight;
                }
            }
            else if (AppConfig.uploadBarOffset < AppConfig.uploadingBgHeight)
            {
                AppConfig.uploadBarOffset += 5;
                iy = (2 + AppConfig.titleBarHeight + AppConfig.uploadBarOffset) - AppConfig.uploadingBgHeight;
            }

            if (indicatorShown)
            {
                g.drawImage(AppConfig.uploadingBgImage, ix + 18, iy - 4, 24);

                int cnt = ApiRequestHandler.pendingUploads;
                if (cnt > 0)
                {
                    // Shows a second copy of the flash image 14 px left when more than one upload
                    // is pending. It is revealed over 10 frames, and shownUploadCount records the
                    // count once the reveal is done.
                    if (AppConfig.shownUploadCount != 2 && cnt > 1)
                    {
                        if (AppConfig.shownUploadCount != 3 || cnt != 2)
                        {
                            if (AppConfig.secondFlashReveal < 10)
                            {
                                AppConfig.secondFlashReveal++;
                                ImageResource.drawImageClipped(g, AppConfig.uploadingFlashImages[0], (ix - 14) - 1, iy, 10 - AppConfig.secondFlashReveal, 0, AppConfig.secondFlashReveal, 13);
                            }
                            else
                            {
                                AppConfig.shownUploadCount = cnt;
                                g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 14) - 1, iy, 0);
                            }
                        }
                    }
                    else if (AppConfig.shownUploadCount == 2 && cnt == 1)
                    {
                        // When the count drops from 2 to 1, the second copy slides 1 px right per
                        // frame for 15 frames. This also starts the icon wipe, then the counters
                        // reset.
                        if (AppConfig.secondFlashSlide < 15)
                        {
                            AppConfig.uploadIconWiping = true;
                            AppConfig.secondFlashSlide++;
                            g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 14 + AppConfig.secondFlashSlide) - 1, iy, 0);
                            g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                        }
                        else
                        {
                            AppConfig.secondFlashReveal = 0;
                            AppConfig.secondFlashSlide = 0;
                            AppConfig.shownUploadCount = cnt;
                        }
                    }
                    else if (cnt > 1)
                    {
                        g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 14) - 1, iy, 0);
                    }

                    // The third copy at 30 px left follows the same pattern for a count of 3. When
                    // the count drops from 3 to 2, the third and second copies slide together and
                    // the second stays drawn at its normal spot afterwards.
                    if (AppConfig.shownUploadCount != 3 && cnt == 3)
                    {
                        if (AppConfig.thirdFlashReveal < 10)
                        {
                            AppConfig.thirdFlashReveal++;
                            ImageResource.drawImageClipped(g, AppConfig.uploadingFlashImages[0], (ix - 30) - 1, iy, 10 - AppConfig.thirdFlashReveal, 0, AppConfig.thirdFlashReveal, 13);
                            g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                        }
                        else
                        {
                            AppConfig.shownUploadCount = cnt;
                            g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 30) - 1, iy, 0);
                        }
                    }
                    else if (AppConfig.shownUploadCount == 3 && cnt == 2)
                    {
                        if (AppConfig.thirdFlashSlide < 15)
                        {
                            AppConfig.uploadIconWiping = true;
                            AppConfig.thirdFlashSlide++;
                            g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 30 + AppConfig.thirdFlashSlide) - 1, iy, 0);
                            g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 14 + AppConfig.thirdFlashSlide) - 1, iy, 0);
                            g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                        }
                        else
                        {
                            AppConfig.thirdFlashReveal = 0;
                            AppConfig.thirdFlashSlide = 0;
                            AppConfig.shownUploadCount = cnt;
                            g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 14) - 1, iy, 0);
                        }
                    }
                    else if (cnt > 2)
                    {
                        g.drawImage(AppConfig.uploadingFlashImages[0], (ix - 30) - 1, iy, 0);
                    }
                }

                // Upload icon animation
                Image uploadIcon = null;
                // uploadIconFrame bounces between 0 and 23. From 23 it drops to 17 and from 0 it
                // jumps to 6, and the direction flips at each turn. Example: 22 → 23 → 17 → 16 …
                if (AppConfig.uploadIconFrame < 23 && AppConfig.uploadIconFrame > 0)
                {
                    if (AppConfig.uploadIconRising)
                    {
                        AppConfig.uploadIconFrame++;
                    }
                    else
                    {
                        AppConfig.uploadIconFrame--;
                    }
                }
                else
                {
                    if (AppConfig.uploadIconFrame == 23)
                    {
                        AppConfig.uploadIconFrame -= 6;
                    }
                    else if (AppConfig.uploadIconFrame == 0)
                    {
                        AppConfig.uploadIconFrame += 6;
                    }
                    AppConfig.uploadIconRising = !AppConfig.uploadIconRising;
                }

                // Six frames per image: frames 0–5 pick image 1, 6–11 image 2, 12–17 image 3 and
                // 18–23 image 4.
                switch (AppConfig.uploadIconFrame / 6)
                {
                case 0:
                    uploadIcon = AppConfig.uploadingFlashImages[1];
                    break;
                case 1:
                    uploadIcon = AppConfig.uploadingFlashImages[2];
                    break;
                case 2:
                    uploadIcon = AppConfig.uploadingFlashImages[3];
                    break;
                case 3:
                    uploadIcon = AppConfig.uploadingFlashImages[4];
                    break;
                }

                // During a wipe, uploadIconWidth shrinks by 1 per frame from 14 to 0 and is passed
                // as a clip argument with the x moved right by the same amount. After that it
                // resets to 14 and the wipe ends.
                if (AppConfig.uploadIconWiping)
                {
                    if (AppConfig.uploadIconWidth > 0)
                    {
                        AppConfig.uploadIconWidth--;
                    }
                    else
                    {
                        AppConfig.uploadIconWidth = 14;
                        AppConfig.uploadIconWiping = false;
                    }
                    ImageResource.drawImageClipped(g, uploadIcon, ix + (14 - AppConfig.uploadIconWidth) + 1, iy, 0, 0, AppConfig.uploadIconWidth, 14);
                    g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                }
                else
                {
                    g.drawImage(uploadIcon, ix + 1, iy, 0);
                }
            }
        }
        // Tiled background bar (updating indicator)
        int barY;
        int textY;
        if (showBar)
        {
            // Tiles the background every 16 px across the width. One extra tile covers the
            // remainder.
            int tiles = (MainCanvas.width / 16) + 1;
            barY = bottomBound - AppConfig.updatingBgImage.getHeight();
            // The subtraction is evaluated before the shift, so the text is centered in the bar: a
            // 20 px bar with 12 px text gives a 4 px inset.
            textY = barY + (AppConfig.updatingBgImage.getHeight() - AppConfig.updatingFontImage.getHeight() >> 1);
            for (int tx = 0; tx < tiles; tx++)
            {
                g.drawImage(AppConfig.updatingBgImage, tx << 4, barY, 0);
            }
            g.drawImage(AppConfig.updatingFontImage, MainCanvas.centerX + xOff, textY, 0x11);
        }
        // Scrollbar indicator
        if (dragging || System.currentTimeMillis() - lastInputTime <= 1000L)
        {
             // 列表内容高度
            int contentH = getContentHeight();
             // 控制所在可见区域的高度
            int viewH = bottomBound - topBound;
            // The scrollbar is drawn only when the content is taller than the view.
            if (contentH > viewH && contentH > 0)
            {
                int adjH = contentH;
                // Overscroll at either end is added to the height, so the thumb shrinks while the
                // list is pulled past its bounds.
                if ((scrollOffset) > 0)
                {
                    adjH += scrollOffset;
                }
                else if ((-scrollOffset) > contentH - viewH)
                {
                    adjH += (-scrollOffset) - (contentH - viewH);
                }
                int trackH = viewH - 6;
                int thumbY;
                // Thumb size is view/content of the 6 px shorter track, with the two end caps as a
                // minimum. Example: content 600, view 300 gives a track of 294 and a thumb of 147.
                int thumbH = (viewH * trackH) / adjH;
                if (thumbH < (AppConfig.scrollUpHeight << 1))
                {
                    thumbH = AppConfig.scrollUpHeight << 1;
                }
                int midRepeat = 0;
                if (0 != AppConfig.scrollMiddleHeight)
                {
                    // The middle piece is repeated a whole number of times. With caps of 5 px and
                    // a 4 px middle, (147 − 10) / 4 gives 34 repeats and a 146 px body.
                    midRepeat = (thumbH - (AppConfig.scrollUpHeight << 1)) / (AppConfig.scrollMiddleHeight);
                }
                int thumbBodyH = (AppConfig.scrollUpHeight << 1) + AppConfig.scrollMiddleHeight * midRepeat;
                // Position follows the scrolled fraction. Continuing the example at offset -150:
                // 150 × (294 − 146) / 300 = 74. The value is then clamped to the track.
                thumbY = (((0 - (scrollOffset) ) * (trackH - thumbBodyH)) / (adjH - viewH));
                if (thumbY < 0)
                {
                    thumbY = 0;
                }
                if ((thumbY + thumbBodyH) > trackH)
                {
                    thumbY = trackH - thumbBodyH;
                }
                // barY and textY are reused here as the thumb's x and top y. The thumb sits 5 px
                // from the right edge, 3 px below topBound.
                barY = (MainCanvas.width - 5) + xOff;
                textY = topBound + thumbY + 3;
                g.drawImage(AppConfig.scrollBarImages[0], barY, textY, 0);
                for (int ry = 0; ry < midRepeat; ry++)
                {
                    g.drawImage(AppConfig.scrollBarImages[1], barY, textY + AppConfig.scrollUpHeight + ry * (AppConfig.scrollMiddleHeight), 0);
                }
                g.drawImage(AppConfig.scrollBarImages[2], barY, textY + AppConfig.scrollUpHeight + AppConfig.scrollMiddleHeight * midRepeat, 0);
            }
        }
        // Overlay layers
        if (titleBar != null)
        {
            titleBar.draw(g, xOff);
        }
        else if (imageStrip != null)
        {
            imageStrip.draw(g, 0);
        }
        if (optionsMenu != null && optionsMenu.visible)
        {
            optionsMenu.paint(g);
        }
        else if (popupMenu != null && popupMenu.visible)
        {
            popupMenu.paint(g);
        }
        if (softKeys != null)
        {
            softKeys.paint(g, xOff);
        }
    }

    /**
     * Fills the panel at xOffset with white before the rows are drawn.
     */
    protected static void paintBackground(Graphics g, int xOffset)
    {
        g.setColor(0xffffff);
        g.fillRect(xOffset, 0, MainCanvas.width, MainCanvas.height);
    }

    // Text item management (removes previous text placeholder)
    public final void addTextItem(String text)
    {
        // If the last row is a FormItem of type 10, it is removed before the new text row is
        // appended, so such a row is never kept behind a new one.
        if (itemCount > 0)
        {
            ListItem last = getItem(itemCount - 1);
            if (last instanceof FormItem && ((FormItem) last).type == 10)
            {
                removeItem(last);
            }
        }
        FormItem ti = new FormItem();
        ti.setWrappedText(text);
        addItem(ti);
    }

    /**
     * Sums every row's current height. It is used for overscroll limits and the scrollbar, so rows
     * whose height changes move both.
     */
    protected int getContentHeight()
    {
        int totalH = 0;
        int numItems = items.size();
        for (int i = 0; i < numItems; i++)
        {
            ListItem li = getItem(i);
            totalH += li.getItemHeight();
        }
        return totalH;
    }

    /**
     * Distance from the first row's top to the selected row's top. Example: heights 40, 60, 50
     * with selectedIndex 2 give 100.
     */
    protected int getSelectedOffset()
    {
        int y = 0;
        for (int idx = 0; idx < selectedIndex; idx++)
        {
            ListItem v = ((ListItem) (items.elementAt(idx)));
            y += v.getItemHeight();
        }
        return y;
    }
}
