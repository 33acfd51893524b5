/*
 * Shows the friends tab as a list screen, a single shared instance created on demand, with a
 * placeholder row until the roster arrives. Choosing a friend row or the back action opens a chat
 * with that friend through launch(). Called without a usable uid, launch() falls back to the
 * existing conversations, or shows a notice when there are none. The options menu opens the
 * friends menu or help, or asks to confirm switching user or quitting.
 */
package unnamed;

// Tab 2 "好友": the online friends pushed by CometPoller (see AppController); a row opens chat.
public final class PinyinHelper extends AppController {
    private static PinyinHelper instance = null;

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * Dropping the instance makes the next getInstance() build a fresh screen; the new-message
     * flag is cleared along with it.
     */
    public static void reset() {
        instance = null;
        BottomBar.newMessage = false;
    }

    private PinyinHelper() {
        setFrames(AppConfig.tabImages);
        setSoftKeys("菜单", "聊天");
        softKeys.setText("在线好友");
        setOptionsMenu(this, MenuLabels.friendsMenu);
        addTextItem("正在读取在线好友...");
    }

    // The roster is reloaded by CometPoller every six minutes; nothing to ask for here
    public final void onRefresh() {
    }

    // Quick chat (key 5 / centre of the bar): the given friend, else the open conversations
    public final void launch(String uid, String name) {
        BottomBar.newMessage = false;
        ChatScreen chat;
        // A non-empty uid becomes the current chat peer, and a placeholder FeedItem carries its id
        // and name into ChatScreen.show.
        if (uid != null && uid.length() > 0) {
            AppConfig.chatPeerId = uid;
            AppConfig.chatPeerName = name;
            chat = ChatScreen.show(new FeedItem("", uid, name, "", "", ""), true);
        } else {
            chat = ChatScreen.show(null, false);
        }
        // A null from ChatScreen.show means there is no chat to open, so the user gets a hint
        // instead.
        if (chat == null) {
            AppConfig.messageBox.show(MessageBox.MODE_NONE, "还没有聊天，请在好友页选择一位在线好友。");
        } else if (ScreenNavigator.currentScreen != chat) {
            showView(chat);
        }
    }

    // Same shortcut from the camera screen
    public final void openChat(String uid, String name) {
        launch(uid, name);
    }

    protected final void onItemSelected() {
        if (itemCount > 0 && getItem(selectedIndex) instanceof FeedItem) {
            FeedItem friend = (FeedItem) getItem(selectedIndex);
            launch(friend.ownerId, friend.ownerName);
        }
    }

    protected final void onBack() {
        // Back behaves like selecting the row, opening chat with the selected friend.
        onItemSelected();
    }

    public final void onOptionChosen() {
        switch (optionsMenu.selectedIndex) {
            case 0:
                showView(new FriendListMenu());
                break;
            case 1:
                showView(new HelpScreen2());
                break;
            case 2:
                // Each confirmation question stores its own value in ApiRequestHandler.errorCode
                // just before the OK/Cancel box appears.
                ApiRequestHandler.errorCode = 911340;
                AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
                break;
            case 3:
                ApiRequestHandler.errorCode = 911341;
                AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "真的要退出手机人人吗？");
                break;
        }
    }
}
