package unnamed;

// Online-friends roster and chat sink fed by CometPoller. The one instance is the
// friends tab (PinyinHelper).
public abstract class AppController extends Screen {
    // GB2312 codes where each pinyin initial starts (level-1 hanzi are sorted by pinyin):
    // 啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝, then the end of level 1 (after 座)
    private static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * 23 letters against 24 bounds: GB_BOUNDS[i] is where INITIALS[i] starts, and the extra last
     * entry is the end bound.
     */
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public final Indicator loadingIndicator = new Indicator();

    public static AppController getInstance() {
        return PinyinHelper.getInstance();
    }

    public final void clearOnlineFriends() {
        clearItems();
    }

    public final void showMessage(String text) {
        addTextItem(text);
    }

    // Friend rows stay sorted by pinyin initial ("#" last); the initial rides in FeedItem.summary
    public final void addOnlineFriend(String tiny, String id, String name, String doing, String status, String initial) {
        FeedItem row = new FeedItem(tiny, id, name, doing == null ? "" : doing, status, initial);
        int pos = 0;
        // A row goes after every row with an equal or lower key, so friends with the same initial
        // keep their arrival order. The scan stops at the first row that is not a FeedItem.
        while (pos < itemCount && getItem(pos) instanceof FeedItem
                && sortKey(((FeedItem) getItem(pos)).summary) <= sortKey(initial)) {
            pos++;
        }
        insertItem(row, pos);
    }

    private static int sortKey(String initial) {
        char c = initial.charAt(0);
        // '#' maps past 'Z', so unknown initials sort last.
        return c == '#' ? 'Z' + 1 : c;
    }

    // An incoming chat line: file it under its sender and remember him for quick chat (key 5)
    public final void showChatMessage(String fromId, String body, String fromName) {
        ChatScreen chat = ChatScreen.show(new FeedItem("", fromId, fromName, "", "", ""), false);
        chat.appendMessage(fromId, body);
        AppConfig.chatPeerId = fromId;
        AppConfig.chatPeerName = fromName;
        // The new-message icon is raised only when no chat is on screen.
        if (!(ScreenNavigator.currentScreen instanceof ChatScreen)) {
            BottomBar.newMessage = true;
        }
    }

    // Pinyin initial ("A".."Z") of the first character of a name; "#" when unknown
    public static String getInitial(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        try {
            byte[] gb = name.substring(0, 1).getBytes("GB2312");
            // Only two-byte GB2312 characters are looked up; anything else gives "#".
            if (gb.length == 2) {
                int code = ((gb[0] & 0xff) << 8) | (gb[1] & 0xff);
                // Finds the highest bound not above the code, e.g. 0xB0C5 gives "B". Codes below
                // 0xB0A1, or at or past the end bound, give "#".
                for (int i = INITIALS.length() - 1; i >= 0; i--) {
                    if (code >= GB_BOUNDS[i]) {
                        return code < GB_BOUNDS[INITIALS.length()] ? INITIALS.substring(i, i + 1) : "#";
                    }
                }
            }
        } catch (Exception e) {
            // no GB2312 on this handset
        }
        return "#";
    }

    // The updating bar at the bottom of the tab
    public final class Indicator {
        public final void setVisible(boolean on) {
            setShowBar(on);
        }
    }
}
