/*
 * Implements a single chat screen that keeps a small static cache of open conversations, shows
 * them as tabs across the top, lists the active conversation's messages in a scrolled middle area
 * and draws an input bar at the bottom. show() finds, fills or replaces a cache slot for a feed
 * item and may make it active. switchConversation() then loads that slot's saved selection, scroll
 * offset and draft into the screen fields, so callers save those fields onto the old conversation
 * before moving activeIndex. Key, tap and drag handlers move focus between the list (viewMode 0)
 * and the input bar (viewMode 1), cycle tabs and scroll. onEnter() sends typed text and
 * appendMessage() adds incoming text by peer id; init() reallocates the cache, so conversations
 * last only as long as one instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen extends Screen {

    /**
     * Incremented once per paint call and shared by all instances.
     */
    private static long frameCount;

    /**
     * Height of the tab strip, one pixel less than the selected tab image; list drawing, tab
     * hit-testing and drag scrolling all measure from it.
     */
    private int topBarHeight;

    /**
     * Height of the message area, the space between the tab strip and the input bar.
     */
    private int listHeight;

    private int inputBarHeight;

    private int scrollOffset2;
    private int viewMode;   // focus: 0 message list / tabs, 1 input bar
    /**
     * Number of focus states cycled by keys 1 and 2 while the input bar has focus; with 2, either
     * key from state 1 lands on 0 (1-1 = 0, 1+1 = 2 wraps to 0).
     */
    private int tabCount;

    /**
     * Draft text of the active conversation; null makes the input bar draw its prompt, and it is
     * saved into and restored from each conversation's label when switching.
     */
    private String inputText;

    /**
     * Bottom edge of the chat area, one pixel above the menu bar.
     */
    private int bottomY;

    /**
     * Static conversation cache indexed by slot; show() and the close options keep filled slots
     * contiguous from index 0, and every init() allocates a new array.
     */
    private static IconListModel[] conversations;

    /**
     * Cache capacity; the initial 2 only feeds the static slotCount initializer, since init()
     * recomputes it from the screen width.
     */
    private static int cacheSize = 2;

    /**
     * Slot that show() overwrites when every slot holds another peer; it wraps modulo cacheSize.
     */
    private static int nextSlot;

    /**
     * Slot of the conversation being shown; -1 after the last conversation is closed until init()
     * sets it back.
     */
    private static int activeIndex;

    /**
     * Deadline used to time the input prompt in drawInputBar.
     */
    private long blinkTime = System.currentTimeMillis();

    /**
     * Peer name cut to titleMaxWidth, recomputed whenever the active conversation changes so paint
     * need not measure it.
     */
    private String titleText;

    /**
     * Number of filled slots, counted from 0 up to the first empty one; tab cycling and closing
     * wrap within it.
     */
    private static int slotCount = cacheSize;

    /**
     * Conversation whose messages are listed and onto which draft, selection and scroll are saved
     * before activeIndex moves.
     */
    private IconListModel activeConversation;

    /**
     * Width left for the title on the selected tab: the tab image width minus 25 pixels.
     */
    private int titleMaxWidth;

    private static ChatScreen instance;
    /**
     * Side length of the square avatar in the input bar, set in the static block.
     */
    private static final int bubbleSize;

    /**
     * 获取或创建单例，传入新会话时创建对应的 IconListModel 缓存
     */
    public static ChatScreen show(FeedItem item, boolean showIt) {
        // With no instance and no item there is nothing to show, so null is returned rather than
        // building an empty screen.
        if (instance == null) {
            if (item == null) {
                return null;
            }
            instance = new ChatScreen();
        }
        if (item != null) {
            // 查找是否已有该会话
            boolean exists = false;
            // Slots are scanned in order; since filled slots are contiguous, reaching an empty
            // slot means the peer is not cached and that slot is the first free one.
            for (int slot = 0; slot < cacheSize; slot++) {
                if (conversations[slot] != null && conversations[slot].peerId.equals(item.ownerId)) {
                    exists = true;
                    if (showIt) {
                        ChatScreen.activeIndex = slot;
                        conversations[slot].unreadCount = 0;
                        // switchConversation restores the selection and scroll saved on this
                        // conversation.
                        instance.switchConversation();
                    }
                    break;
                }
                if (conversations[slot] == null) {
                    conversations[slot] = new IconListModel(item);
                    if (showIt) {
                        ChatScreen.activeIndex = slot;
                        // A new conversation has no saved state, so its last message is selected
                        // directly instead of going through switchConversation.
                        instance.activeConversation = conversations[activeIndex];
                        instance.itemCount = instance.activeConversation.items.size();
                        instance.selectedIndex = instance.itemCount - 1;
                        instance.titleText = ListMenu.truncateText(MainCanvas.font, instance.activeConversation.parent.ownerName, instance.titleMaxWidth);
                    }
                    exists = true;
                    // Runs even when showIt is false, keeping activeConversation tied to
                    // activeIndex after the new slot is filled.
                    instance.activeConversation = conversations[activeIndex];
                    break;
                }
            }
            // Every slot holds another peer, so the slot at nextSlot is replaced: with cacheSize 3
            // and nextSlot 2 the third slot is reused and nextSlot wraps to 0.
            if (!exists) {
                conversations[nextSlot] = new IconListModel(item);
                if (showIt) {
                    ChatScreen.activeIndex = nextSlot;
                    instance.activeConversation = conversations[nextSlot];
                    instance.itemCount = instance.activeConversation.items.size();
                    instance.selectedIndex = instance.itemCount - 1;
                    instance.titleText = ListMenu.truncateText(MainCanvas.font, instance.activeConversation.parent.ownerName, instance.titleMaxWidth);
                }
                nextSlot = ++nextSlot % cacheSize;
            }
        }
        // 更新计数
        for (int slot = 0; slot < cacheSize; slot++) {
            // Recounts the filled prefix: slots A, B, empty give slotCount 2; with no empty slot
            // it stays cacheSize.
            if (conversations[slot] == null) {
                slotCount = slot;
                break;
            }
            slotCount = cacheSize;
        }
        return instance;
    }

    public final void onRefresh() {
    }

    public static void releaseInstance() {
        instance = null;
    }

    protected ChatScreen() {
        init();
    }

    /**
     * 初始化页面布局与输入框
     */
    public final void init() {
        // Number of 24-pixel tabs that fit beside the two arrows and the selected tab, plus one
        // for the selected tab; width 240, arrow 10 and tab 80 give (240-20-80-15)/24+1 = 5+1 = 6.
        cacheSize = (MainCanvas.width - (AppConfig.navigationImages[0].getWidth() << 1) - AppConfig.chatTabSelectedImages[0].getWidth() - 15) / 24 + 1;
        this.titleMaxWidth = AppConfig.chatTabSelectedImages[0].getWidth() - 17 - 8;
        this.tabCount = 2;
        this.setSoftKeys("\u83dc\u5355", "\u540e\u9000");
        this.softKeys.setText("\u804a\u5929");
        this.setOptionsMenu(this, MenuLabels.sessionMenu);
        this.viewMode = 1;
        // A fresh array, so a new instance starts with an empty cache.
        conversations = new IconListModel[cacheSize];
        activeIndex = 0;   // closing the last conversation left it at -1
        this.margin = 10;
        this.bottomY = MainCanvas.height - AppConfig.menuBarHeight - 1;
        this.topBarHeight = AppConfig.chatTabSelectedImages[1].getHeight() - 1;
        this.scrollOffset2 = 0;
        this.inputBarHeight = AppConfig.chatSendSelectedImages[2].getHeight();
        this.listHeight = this.bottomY - this.topBarHeight - this.inputBarHeight;
        // Items entirely outside topBound to bottomBound are skipped when painting.
        this.topBound = this.topBarHeight;
        this.bottomBound = this.bottomY - this.inputBarHeight;
        this.overlay = new InputForm("\u8f93\u5165\u6d88\u606f", this);
        this.inputText = null;
        this.overlay.initChatMode(null, this.inputText, 140, 0);
        // -1 until a conversation is loaded, so paint and getContentHeight loop over nothing.
        this.itemCount = -1;
    }

    protected final void onFirstShow() {
        // Requests data for the current user on first display; the MenuCallback receives the
        // reply.
        final ApiRequest req = new ApiRequest(AppConfig.currentUserId, 0, false);
        req.setListener(new MenuCallback(this));
        NetworkManager.dispatch(req);
        super.onFirstShow();
    }

    public final void appendMessage(String who, String msg) {
        // Each cached slot for that peer gets the message as sender 1 with the current clock text;
        // a slot that is not active also gains an unread count, drawn as a bubble on its tab.
        for (int i = 0; i < cacheSize; ++i) {
            if (ChatScreen.conversations[i] != null && ChatScreen.conversations[i].peerId.equals(who)) {
                ChatScreen.conversations[i].addItem(msg, 1, Clock.formatClock());
                if (i != ChatScreen.activeIndex) {
                    ++ChatScreen.conversations[i].unreadCount;
                }
                // The active conversation's count is refreshed and its last message selected,
                // whichever slot received the text.
                this.itemCount = this.activeConversation.items.size();
                this.selectedIndex = this.itemCount - 1;
                this.scrollToSelected();
            }
        }
    }

    protected final void paint(final Graphics g, final int n) {
        frameCount += 1L;
        Screen.paintBackground(g, n);
        // 标题栏背景
        Image image;
        Image image2;
        if (viewMode == 0) {
            image = AppConfig.chatTabSelectedImages[1];
            image2 = AppConfig.chatTabSelectedImages[0];
        } else {
            image = AppConfig.chatSendSelectedImages[1];
            image2 = AppConfig.chatSendSelectedImages[0];
        }
        final int _yOff = 0;
        // Header tiles are 16 pixels wide; width/16+1 tiles cover a width that is not a multiple
        // of 16, e.g. 240 is covered by 16 tiles.
        for (int t = 0; t < MainCanvas.width / 16 + 1; ++t) {
            g.drawImage(image, t << 4, 0, 0);
        }
        // 顶部会话标签
        int tabOffset = n + (this.margin << 1);
        for (int slotIndex = 0; slotIndex != cacheSize; ++slotIndex) {
            if (conversations[slotIndex] != null) {
                final int iconY;
                if (slotIndex == activeIndex) {
                    final int tabWidth = image2.getWidth();
                    // Anchor 20 is TOP|LEFT; the selected tab advances tabOffset by its image
                    // width, the others by a fixed 24.
                    g.drawImage(image2, tabOffset, 0, 20);
                    g.setColor(7053790);
                    iconY = (topBarHeight + 1 - conversations[slotIndex].icon.getHeight() - 2 >> 1) + _yOff;
                    final int curTabW = conversations[slotIndex].icon.getWidth();
                    final int curTabH = conversations[slotIndex].icon.getHeight();
                    // Draws a square frame two pixels larger than the icon height, then the icon
                    // one pixel inside it.
                    g.fillRect(tabOffset + 3, iconY, curTabH + 2, curTabH + 2);
                    g.drawImage(conversations[slotIndex].icon, tabOffset + 4, iconY + 1, 20);
                    g.setColor(24236);
                    // The title is centred vertically using scrollStep as the text line height.
                    g.drawString(titleText, tabOffset + curTabW + 6, topBarHeight - MainCanvas.scrollStep >> 1, 0);
                    tabOffset += tabWidth;
                } else {
                    g.setColor(7053790);
                    iconY = (topBarHeight + 1 - conversations[slotIndex].smallIcon.getHeight() - 2 >> 1) + _yOff;
                    final int icoTabW = conversations[slotIndex].smallIcon.getWidth();
                    final int icoTabH = conversations[slotIndex].smallIcon.getHeight();
                    g.fillRect(tabOffset + 3, iconY, icoTabH + 2, icoTabH + 2);
                    g.drawImage(conversations[slotIndex].smallIcon, tabOffset + 4, iconY + 1, 20);
                    if (conversations[slotIndex].unreadCount > 0) {
                        // The unread bubble is right-aligned to the small icon's width.
                        g.drawImage(AppConfig.bubbleImage, tabOffset - AppConfig.bubbleImage.getWidth() + icoTabW, 10 + _yOff, 0);
                    }
                    tabOffset += 24;
                }
            }
        }
        // 左右切换箭头
        if (viewMode == 0) {
            g.drawImage(AppConfig.navigationImages[1], n + 6, topBarHeight >> 1, 6);
            g.drawImage(AppConfig.navigationImages[0], MainCanvas.width - 6 + n, topBarHeight >> 1, 10);
        }
        final int listY = topBarHeight + 2;
        // Scrolling runs before drawing so this frame uses the corrected scroll offset.
        this.scrollToSelected();
        // 内容区滚动
        int itemY = listY + this.scrollOffset;
        g.setClip(0, topBarHeight, MainCanvas.width, listHeight);
        for (int j = 0; j < this.itemCount; ++j) {
            final FeedItem item = (FeedItem) this.activeConversation.items.elementAt(j);
            // Items outside the bounds still advance itemY so later items keep their positions.
            if (itemY + item.itemHeight < this.topBound || itemY > this.bottomBound) {
                itemY += item.itemHeight;
            } else {
                if (viewMode == 0 && this.selectedIndex == j) {
                    g.setColor(10472181);
                    g.fillRect(n, itemY - 1, MainCanvas.width, item.itemHeight);
                    for (int h = 0; h < AppConfig.tileColumns; ++h) {
                        g.drawImage(AppConfig.itemSelectedBgImage, n + h * 16, itemY - 1, 0);
                    }
                }
                final String owner;
                // Sender 0 marks messages added by onEnter, sender 1 those added by appendMessage
                // with the peer's name.
                if (item.sender == 0) {
                    owner = "\u6211";
                    g.setColor(24236);
                } else if (item.sender == 1) {
                    owner = this.activeConversation.parent.ownerName;
                    g.setColor(340340);
                } else {
                    owner = null;
                }
                // A second check against the clipped area before drawing the header line, text
                // lines and the separator row, whose bottom-left corner (anchor 36) sits at the
                // item's lower edge.
                if (itemY > topBarHeight - item.itemHeight && itemY < topBarHeight + listHeight) {
                    g.drawString(owner + " " + item.label, n + (this.margin >> 1), itemY, 0);
                    drawLines(g, item, n, itemY + MainCanvas.scrollStep);
                    for (int bg = 0; bg < AppConfig.tileColumns; ++bg) {
                        g.drawImage(AppConfig.itemBgImage, n + bg * 16, itemY + item.itemHeight, 36);
                    }
                }
                itemY += item.itemHeight;
            }
        }
        // The clip widens to bottomY so the input bar, drawn from listY plus listHeight, is
        // visible.
        g.setClip(0, 0, MainCanvas.width, bottomY);
        // 底部输入栏
        this.drawInputBar(g, n, listY + listHeight);
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        paintEffects(g, n);
    }

    /**
     * 将当前选中的消息滚动到可见区域
     */
    private void scrollToSelected() {
        // While the pointer is down the drag handler owns scrollOffset, so scrolling to the
        // selection is skipped.
        if (MainCanvas.pointerDown) {
            return;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.activeConversation != null && this.itemCount > 0) {
            // h becomes the selected item's on-screen top: tab strip height plus earlier item
            // heights plus the scroll offset, passed to applyDragScroll with the item's height.
            int h = topBarHeight;
            for (int i = 0; i < this.selectedIndex; ++i) {
                h += ((FeedItem) this.activeConversation.items.elementAt(i)).itemHeight;
            }
            h += this.scrollOffset;
            this.applyDragScroll(h, ((FeedItem) this.activeConversation.items.elementAt(this.selectedIndex)).itemHeight);
        }
    }

    @Override
    protected final int getContentHeight() {
        int contentHeight = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            contentHeight += ((FeedItem) this.activeConversation.items.elementAt(i)).itemHeight;
        }
        return contentHeight;
    }

    @Override
    protected final int getSelectedOffset() {
        int sliderY = 0;
        for (int i = 0; i < this.selectedIndex; ++i) {
            sliderY += ((FeedItem) this.activeConversation.items.elementAt(i)).itemHeight;
        }
        final int listTotalHeight = this.getContentHeight();
        if (this.itemCount > 1) {   // one line alone sits at the top
            // Scales so the last item maps to the full height: heights 20, 30, 50 give total 100,
            // index 2 gives 50*100/50 = 100 and index 1 gives 20*100/50 = 40.
            sliderY = sliderY * listTotalHeight / (listTotalHeight - ((FeedItem) this.activeConversation.items.elementAt(this.itemCount - 1)).itemHeight);
        }
        return sliderY;
    }

    /**
     * Draws each wrapped line one scrollStep lower than the previous, indented 6 pixels.
     */
    private static void drawLines(final Graphics g, final FeedItem item, final int xoff, final int yoff) {
        for (int line = 0; line < item.lines.length; ++line) {
            g.drawString(item.lines[line], xoff + 6, yoff + line * MainCanvas.scrollStep, 0);
        }
    }

    private void drawInputBar(final Graphics g, final int xoff, final int yoff) {
        // The bar starts two pixels above the given y, and its image set follows the focus state.
        final int barTopY = yoff - 2;
        final Image leftImg;
        final Image centerImg;
        final Image rightImg;
        final Image endImg;
        if (this.viewMode == 1) {
            leftImg = AppConfig.chatSendSelectedImages[2];
            centerImg = AppConfig.chatSendSelectedImages[3];
            rightImg = AppConfig.chatSendSelectedImages[4];
            endImg = AppConfig.chatSendSelectedImages[5];
        } else {
            leftImg = AppConfig.chatTabSelectedImages[2];
            centerImg = AppConfig.chatTabSelectedImages[3];
            rightImg = AppConfig.chatTabSelectedImages[4];
            endImg = AppConfig.chatTabSelectedImages[5];
        }
        int barLeftX = 0;
        final int leftTiles = leftImg.getHeight() / 16;
        // leftTiles is the left image height in whole 16-pixel units; rightTiles fills what is
        // left after those, the centre tile and the end cap, plus one for a remainder: width 240
        // with 2 left tiles gives (240-64)/16+1 = 12.
        final int rightTiles = (MainCanvas.width - (leftTiles + 2 << 4)) / 16 + 1;
        for (int i = 0; i < leftTiles; ++i) {
            g.drawImage(leftImg, xoff + barLeftX, barTopY, 20);
            barLeftX += 16;
        }
        g.drawImage(centerImg, xoff + barLeftX, barTopY, 20);
        barLeftX += 16;
        for (int j = 0; j < rightTiles; ++j) {
            g.drawImage(rightImg, xoff + barLeftX, barTopY, 20);
            barLeftX += 16;
        }
        // Anchor 24 is TOP|RIGHT, so the end cap is aligned to the screen's right edge.
        g.drawImage(endImg, xoff + MainCanvas.width, barTopY, 24);
        // 头像
        if (inputIcon != null) {
            g.setColor(7053790);
            g.fillRect(xoff + 4, barTopY + 4, inputIcon.getHeight() + 2, inputIcon.getHeight() + 2);
            g.drawImage(inputIcon, xoff + 5, barTopY + 5, 20);
        }
        // 输入文本闪烁文案
        if (this.viewMode == 1 && this.inputText == null) {
            g.setColor(3421236);
            final long nowTime = System.currentTimeMillis();
            final int txtX = xoff + 48;
            final int txtY = barTopY + (inputBarHeight - MainCanvas.scrollStep >> 1) + 1;
            if (nowTime < this.blinkTime - 400L) {
                g.drawString("\u70b9\u51fb\u8f93\u5165 |", txtX, txtY, 0);
            } else if (nowTime > this.blinkTime) {
                // Once the deadline passes it is moved 800 ms ahead.
                this.blinkTime = nowTime + 800L;
            }
            g.drawString("\u70b9\u51fb\u8f93\u5165 |", txtX, txtY, 0);
        }
    }

    public final void onKeyAction(final int key) {
        switch (viewMode) {
            case 0: {
                boolean do_it = true;
                switch (key) {
                    // keyCode == 1 / 2
                    case 1:
                    case 2: {
                        // In list focus, key 2 on the last message, or key 1 or 2 on an empty
                        // list, moves focus to the input bar; the key still goes on to the base
                        // class.
                        if (key == 2 && this.selectedIndex == this.itemCount - 1 || this.itemCount == 0) {
                            this.viewMode = 1;
                        }
                        do_it = false;
                        break;
                    }
                    // last
                    case 3: {
                        // The outgoing conversation's draft, selection and scroll are saved before
                        // activeIndex moves, because switchConversation overwrites these fields.
                        this.activeConversation.label = this.inputText;
                        this.activeConversation.lastIndex = this.selectedIndex;
                        this.activeConversation.offset = this.scrollOffset;
                        // Wraps within the filled slots, so going back from slot 0 lands on
                        // slotCount-1.
                        if (ChatScreen.activeIndex - 1 < 0) {
                            ChatScreen.activeIndex = slotCount - 1;
                        } else {
                            --ChatScreen.activeIndex;
                        }
                        // Clears the outgoing conversation's unread count; switchConversation
                        // clears the incoming one.
                        this.activeConversation.unreadCount = 0;
                        this.switchConversation();
                        break;
                    }
                    // next
                    case 4: {
                        this.activeConversation.label = this.inputText;
                        this.activeConversation.lastIndex = this.selectedIndex;
                        this.activeConversation.offset = this.scrollOffset;
                        if (ChatScreen.activeIndex + 1 > slotCount - 1) {
                            ChatScreen.activeIndex = 0;
                        } else {
                            ++ChatScreen.activeIndex;
                        }
                        this.activeConversation.unreadCount = 0;
                        this.switchConversation();
                        break;
                    }
                    default:
                        do_it = false;
                        break;
                }
                if (do_it) return;
                break;
            }
            case 1: {
                boolean do_it = true;
                switch (key) {
                    case 3:
                    case 4:
                        do_it = false;
                        break;

                    case 1: {
                        // When the screen is not navigable the key is consumed with no effect.
                        if (!this.navigable) break;
                        if (--this.viewMode < 0) {
                            this.viewMode = this.tabCount - 1;
                        }
                        break;
                    }

                    case 2: {
                        if (!this.navigable) break;
                        if (++this.viewMode > this.tabCount - 1) {
                            this.viewMode = 0;
                        }
                        break;
                    }

                    case 20:
                    case 21:
                    case 6:
                    case 7:
                        do_it = false;
                        break;

                    default: {
                        // Any key not listed opens the input form and is consumed.
                        this.showInput();
                        break;
                    }
                }
                if (do_it) return;
            }

        }
        super.onKeyAction(key);
    }

    /**
     * 切换到当前选中的会话并恢复其状态
     */
    private void switchConversation() {
        // Needs the slot at activeIndex to be filled; restores saved state, clears the unread
        // count, re-truncates the title and scrolls to the restored selection.
        this.activeConversation = ChatScreen.conversations[ChatScreen.activeIndex];
        this.selectedIndex = this.activeConversation.lastIndex;
        this.scrollOffset = this.activeConversation.offset;
        this.inputText = this.activeConversation.label;
        this.itemCount = this.activeConversation.items.size();
        this.activeConversation.unreadCount = 0;
        this.titleText = ListMenu.truncateText(MainCanvas.font, this.activeConversation.parent.ownerName, this.titleMaxWidth);
        scrollToSelected();
    }

    private void selectTab(final int n, final int n2) {
        // Tabs before the active one are 24 pixels each from two margins in, the active tab counts
        // as titleMaxWidth plus 27. With margin 10, activeIndex 1, titleMaxWidth 55: x 30 gives
        // (30-20)/24 = slot 0; with slotCount 3, x 130 gives (130-44-82)/24+1 = one step to slot
        // 2.
        if (n2 < topBarHeight) {
            final int endPadding = this.margin << 1;
            final int tabOffsetX = ChatScreen.activeIndex * 24;
            if (n > this.margin << 1 && n < endPadding + tabOffsetX) {
                ChatScreen.activeIndex = (n - (this.margin << 1)) / 24;
            } else if (n > 20 + 2 + this.titleMaxWidth + 5 + (endPadding + tabOffsetX) && n < (slotCount - 1) * 24 + (this.margin << 1) + 20 + 2 + this.titleMaxWidth + 5) {
                ChatScreen.activeIndex += (n - (endPadding + tabOffsetX) - (20 + 2 + this.titleMaxWidth + 5)) / 24 + 1;
            }
            // activeConversation still holds the old tab here, so its state is saved before
            // switchConversation loads the new slot; a tap on the active tab saves and reloads the
            // same one.
            this.activeConversation.label = this.inputText;
            this.activeConversation.lastIndex = this.selectedIndex;
            this.activeConversation.offset = this.scrollOffset;
            this.activeConversation.unreadCount = 0;
            this.switchConversation();
        }
    }

    @Override
    protected final void selectItemAt(final int n, final int n2) {
        // A tap between the list's bottom and bottomY falls on the input bar.
        if (n2 > listHeight + topBarHeight && n2 < this.bottomY) {
            this.showInput();
        }
        if (n2 < topBarHeight) {
            this.selectTab(n, n2);
        }
    }

    @Override
    protected final void onPointerDragged(final int n, final int n2) {
        // dragY 0 means no drag in progress, so the first event records the start.
        if (this.dragY == 0) {
            this.dragY = n2;
        }
        if (n2 < topBarHeight) {
            this.selectTab(n, n2);
        }
        if (n2 > topBarHeight && n2 < listHeight + topBarHeight + 2) {
            int currentMaxY = this.getContentHeight();
            // Full-speed scrolling only when content is taller than the list and the offset lies
            // between listHeight minus content and 0, otherwise movement is halved; content 300,
            // list 200: offset -50 passes (250 <= 300), -120 fails (320 > 300).
            if (currentMaxY > listHeight && this.scrollOffset <= 0 && listHeight - this.scrollOffset <= currentMaxY) {
                this.scrollOffset += n2 - this.dragY;
            } else {
                this.scrollOffset += (n2 - this.dragY) / 2;
            }
            this.dragY = n2;
        } else {
            // Leaving the list area ends the drag.
            this.dragY = 0;
        }
    }

    private void showInput() {
        // Focus goes to the input bar and the emptied form is shown; the typed text comes back
        // through onEnter.
        this.viewMode = 1;
        this.overlay.primaryField.setString("");
        Screen.showForm(this.overlay);
    }

    /**
     * 文本确认点击事件
     */
    public final void onEnter() {
        // Sends the text to the peer, adds it as sender 0, then clears inputText so the prompt
        // returns, and selects the new last message.
        this.inputText = this.overlay.primaryField.getString();
        NetworkManager.sendChatMessage(this.activeConversation.peerId, this.inputText);
        this.activeConversation.addItem(this.inputText, 0, Clock.formatClock());
        this.itemCount = this.activeConversation.items.size();
        this.inputText = null;
        this.selectedIndex = this.itemCount - 1;
        this.scrollToSelected();
    }

    private void clearAll() {
        // Dropping the instance makes the next show() build a new screen with an empty cache.
        instance = null;
        this.showPreviousView();
    }

    public final void showPreviousView() {
        // The flag is cleared whenever the screen is left.
        chatActive = false;
        super.showPreviousView();
    }

    public final void onOptionChosen() {
        // Option 0 closes the active conversation, option 1 closes all.
        switch (optionsMenu.selectedIndex) {
            // 关闭
            case 0: {
                // With one conversation left, its slot is cleared and the screen is left.
                if (ChatScreen.slotCount == 1) {
                    ChatScreen.conversations[ChatScreen.activeIndex] = null;
                    --ChatScreen.slotCount;
                    ChatScreen.activeIndex = -1;
                    clearAll();
                } else {
                    // slotCount drops first so it names the old last slot; if that was active it
                    // is cleared and the previous one shown, else later slots shift left. A, B, C
                    // with B active: slotCount 2, C moves to slot 1, slot 2 cleared, C shown.
                    --ChatScreen.slotCount;
                    if (ChatScreen.activeIndex == ChatScreen.slotCount) {
                        ChatScreen.conversations[ChatScreen.activeIndex] = null;
                        --ChatScreen.activeIndex;
                        this.switchConversation();
                    } else {
                        for (int i = ChatScreen.activeIndex; i < ChatScreen.slotCount; ++i) {
                            ChatScreen.conversations[i] = ChatScreen.conversations[i + 1];
                        }
                        ChatScreen.conversations[ChatScreen.slotCount] = null;
                        this.switchConversation();
                    }
                }
                break;
            }
            // 全部关闭
            case 1: {
                // Clears every filled slot, then leaves the screen.
                final int n = ChatScreen.slotCount;
                ChatScreen.slotCount = 0;
                for (int i = 0; i < n; ++i) {
                    ChatScreen.conversations[i] = null;
                }
                ChatScreen.activeIndex = -1;
                clearAll();
                break;
            }
        }
    }

    static int getBubbleSize() {
        return bubbleSize;
    }

    static {

        activeIndex = 0;
        // Reads AppConfig images, so they must exist when this class first initializes.
        bubbleSize = AppConfig.chatTabSelectedImages[3].getHeight() - 10;
    }

    /**
     * The friend list icon fitted into a bubbleSize square, drawn framed at the left of the input
     * bar.
     */
    public Image inputIcon = ImageResource.fitImage(AppConfig.friendListIcon, bubbleSize, bubbleSize, false);
    /**
     * Set to false by showPreviousView.
     */
    public static boolean chatActive = false;
}
