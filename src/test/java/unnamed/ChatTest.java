package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat over the talk server and the live pushes, with 张三 in the app and 李四 (and 王五) on the talk server over HTTP. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    @BeforeClass
    public static void bothOnline() throws Exception {
        // Set before any login, so the talk server polls every 2 s for the whole class.
        System.setProperty("stubserver.pollSeconds", "2");
        // 李四 is on the talk server before 张三 logs in.
        talk("lisi", "ls123456", null, null);
        login("zhangsan", "zs123456");
        confirm("当前已是最新版本");
        // Chat needs the talk-server sid, which the app gets only after the REST login.
        waitFor("the talk-server login", () -> CometPoller.getSid() != null);
    }

    static void says(String account, String password, String uid, String text) throws Exception {
        // text goes into the XML unescaped, so it must not hold markup characters.
        talk(account, password, "wap_comet_broadcast", "<sendlist><message type=\"chat\" from=\"" + uid
                + "@talk.xiaonei.com\" to=\"200001@talk.xiaonei.com\"><body>" + text + "</body></message></sendlist>/0");
    }

    static IconListModel conversation() throws Exception {
        // The open conversation is a private field, read by reflection.
        return (IconListModel) field(screen(), "activeConversation");
    }

    static String last(IconListModel c) {
        // sender 1 is the peer and 0 is 张三, e.g. "1:在吗？" for an incoming line.
        FeedItem line = (FeedItem) c.items.lastElement();
        return line.sender + ":" + String.join("", line.lines);
    }

    /** An incoming line waits under the bottom bar; key 5 opens it, and 张三's answer reaches 李四. */
    @Test
    public void aIncomingMessageKey5AndAReply() throws Exception {
        says("lisi", "ls123456", "200002", "在吗？");
        waitFor("the new-message mark", () -> BottomBar.newMessage);
        keys('5');
        waitFor("the chat", () -> screen() instanceof ChatScreen);
        IconListModel c = conversation();
        assertEquals("200002", c.peerId);
        assertEquals("1:在吗？", last(c));
        // The avatar loads in the background; it is compared by identity with the default icon.
        waitFor("李四's avatar", () -> c.icon != field(c, "defaultIcon"));
        keys(FIRE);
        submit("在，什么事？");
        assertEquals("0:在，什么事？", last(c));
        // Polls 李四's queue until the line arrives marked as from 张三.
        waitFor("the line at 李四", () -> talk("lisi", "ls123456", "wap_comet_get?mid=0", null)
                .contains("from=\"200001@talk.xiaonei.com\" fname=\"张三\"><body>在，什么事？</body>"));
    }

    /** A second conversation gets its own tab; 结束当前会话 and 关闭全部 close them, and later lines still arrive. */
    @Test
    public void bCloseConversationsThenAnotherLineArrives() throws Exception {
        says("wangwu", "ww123456", "200003", "你好，我是王五");
        // slotCount is the number of open conversation tabs.
        waitFor("王五's tab", () -> (Integer) field(ChatScreen.class, "slotCount") == 2);
        keys(UP, RIGHT);
        assertEquals("200003", conversation().peerId);
        // Closes only the current tab (王五's), leaving 李四's.
        keys(LSK, LSK);
        assertEquals(1, field(ChatScreen.class, "slotCount"));
        assertEquals("200002", conversation().peerId);
        // 关闭全部 closes every tab and leaves the chat screen.
        keys(LSK, DOWN, LSK);
        waitFor("the screen before the chat", () -> !(screen() instanceof ChatScreen));
        says("lisi", "ls123456", "200002", "还在吗？");
        waitFor("the new-message mark", () -> BottomBar.newMessage);
        keys('5');
        waitFor("the chat again", () -> screen() instanceof ChatScreen);
        assertEquals("1:还在吗？", last(conversation()));
    }

    /** Live pushes: 李四's new status heads the Home feed; his reply to 张三's status raises the 评论回复 count (Tab4). */
    @Test
    public void cLivePushes() throws Exception {
        keys(RSK);
        waitFor("home", () -> screen() instanceof MainScreen);
        api("lisi", "ls123456", "method", "users.setStatus", "status", "刚到山顶，风景很好");
        // Row 0 is the prompt row, so the newest status is row 1.
        waitFor("the status at the head of the feed", () -> screen().getItem(1) instanceof FeedItem2
                && "刚到山顶，风景很好".equals(((FeedItem2) screen().getItem(1)).content));
        assertEquals("李四", screen().getItem(1).ownerName);
        // Read first, so the check holds whatever notices came before.
        int before = NotificationMenu.getInstance().commentCount;
        api("lisi", "ls123456", "method", "users.replyStatus", "status_id", "1001", "uid", "200001", "content", "我也去");
        waitFor("the reply notice", () -> NotificationMenu.getInstance().commentCount == before + 1);
        tabKey(LEFT);
        assertTrue(screen() instanceof NotificationMenu);
        assertEquals(before + 1, ((FormItem) screen().getItem(0)).badgeCount);
        keys(FIRE);
        waitFor("评论回复", () -> screen() instanceof CommentReplyScreen && screen().itemCount > 0);
        FeedItem2 reply = (FeedItem2) screen().getItem(0);
        assertEquals("李四", reply.ownerName);
        assertEquals(65549, reply.type);
    }

    /** A 403 from the talk server (its sid is gone): the app logs in to the REST server again, as CometPoller does,
     *  then to the talk server with the new ticket, and chat goes on both ways. */
    @Test
    public void dA403LogsInAgainAndChatGoesOn() throws Exception {
        String session = AppConfig.sessionKey;
        // The sid is removed while holding the server's m, so its threads never see a half-changed
        // map; the next poll then gets a 403.
        synchronized (field(server, "m")) { ((java.util.Map<?, ?>) model("sids")).values().removeIf(uid -> uid.equals(200001L)); }
        Thread.sleep(28000);   // CometPoller waits 30 s after a 403
        // 28 s of sleep plus this wait covers the 30 s pause.
        waitFor("the new login", () -> !AppConfig.sessionKey.equals(session));
        // The new session key belongs to 张三 (200001) on the REST server.
        assertEquals(200001L, ((java.util.Map<?, ?>) model("sessions")).get(AppConfig.sessionKey));
        waitFor("the new talk-server login", () -> CometPoller.getSid() != null);
        says("lisi", "ls123456", "200002", "重新连上了吗？");
        waitFor("the new-message mark", () -> BottomBar.newMessage);
        keys('5');
        waitFor("the chat", () -> screen() instanceof ChatScreen);
        assertEquals("1:重新连上了吗？", last(conversation()));
        keys(FIRE);
        submit("连上了");
        waitFor("the line at 李四", () -> talk("lisi", "ls123456", "wap_comet_get?mid=0", null).contains("<body>连上了</body>"));
    }

    /** A line with markup characters reaches 李四 as it was typed. */
    @Test
    public void eALineWithMarkupCharacters() throws Exception {
        keys(FIRE);
        submit("1<2 & 3>2");
        // The talk-server payload is XML, so <, & and > must arrive escaped.
        waitFor("the line at 李四", () -> talk("lisi", "ls123456", "wap_comet_get?mid=0", null).contains("<body>1&lt;2 &amp; 3&gt;2</body>"));
    }

    /** Key 5 opens a new conversation with 王五, whose tab was closed, over 李四's longer one: the selection stays in the new list. */
    @Test
    public void fANewConversationOverALongerOne() throws Exception {
        says("wangwu", "ww123456", "200003", "还有一件事");
        waitFor("王五's tab", () -> (Integer) field(ChatScreen.class, "slotCount") == 2);
        // Selects 王五's tab and closes it, back to 李四's.
        keys(UP, RIGHT, LSK, LSK);
        assertEquals("200002", conversation().peerId);
        // 李四's list is longer, so its selection can be past 0.
        assertTrue(screen().itemCount > 1);
        keys(RSK, '5');
        waitFor("王五's new conversation", () -> screen() instanceof ChatScreen && conversation().peerId.equals("200003"));
        assertEquals(0, screen().itemCount);
        // The new list is empty, so the selection must be 0 or -1, not an index carried over from
        // 李四's list.
        assertTrue(String.valueOf(screen().selectedIndex), screen().selectedIndex <= 0);
    }
}
