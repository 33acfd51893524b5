/*
 * Drives the running client through the online-friends tab (tab 2) and the all-friends list while
 * a second account (uid 200002) is logged on to the talk server. It checks rows, menus and what
 * reaches the stub server's API. The @BeforeClass step sets a two-second poll interval, puts the
 * second account online and logs in the first. The tests then run in name order, each starting on
 * the screen the previous one left: tab 2 after test a, the all-friends list after b. Test c swaps
 * the online-friends endpoint on the stub's HTTP server and counts the requests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The friends tab (online friends from the talk server) and the all-friends list, with 李四 online. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTabTest {
    @BeforeClass
    public static void lisiOnline() throws Exception {
        // Set before the sessions below start, so the stub's poll interval is two seconds for the
        // whole class.
        System.setProperty("stubserver.pollSeconds", "2");
        // The second account goes online, so the first user's tab 2 has exactly one online row.
        talk("lisi", "ls123456", null, null);
        login("zhangsan", "zs123456");
        confirm("当前已是最新版本");
    }

    @Test
    public void aTab2ListsOnlineFriendsWithPinyinInitialAndOpensChat() throws Exception {
        tabKey(RIGHT);
        tabKey(RIGHT);
        // Waiting until row 0 is a FeedItem means the online list has been rendered, not just the
        // tab.
        waitFor("tab 2 with 李四", () -> screen() instanceof PinyinHelper && screen().getItem(0) instanceof FeedItem);
        FeedItem li = (FeedItem) screen().getItem(0);
        assertEquals(1, screen().itemCount);
        assertEquals("李四", li.ownerName);
        // The summary holds the pinyin initial of the friend's name, here L.
        assertEquals("L", li.summary);
        // The avatar URL carries the friend's uid; on failure the message prints the URL.
        assertTrue(li.imageUrl, li.imageUrl.startsWith("http://img.meltavex.com/0/200002"));
        assertEquals("周末去爬山，有人一起吗？", field(li, "subtitle"));
        waitFor("李四's avatar on the selected row", () -> li.scaledImage != null);
        // LSK must show the options menu; RSK then leaves it, so FIRE acts on the selected row and
        // opens the chat.
        keys(LSK);
        assertTrue(screen().optionsMenu.visible);
        keys(RSK);
        keys(FIRE);
        waitFor("the chat with 李四", () -> screen() instanceof ChatScreen);
        // The open conversation is read by reflection; its peer must be the friend's uid.
        assertEquals("200002", ((IconListModel) field(screen(), "activeConversation")).peerId);
        keys(RSK);
        waitFor("tab 2 again", () -> screen() instanceof PinyinHelper);
    }

    @Test
    public void bAllFriendsRowsOpenProfileWallAndPrivateMessage() throws Exception {
        // Two LSK presses from tab 2 go through the options menu to the all-friends list.
        keys(LSK, LSK);
        waitFor("all friends", () -> screen() instanceof FriendListMenu && screen().getItem(0) instanceof FeedItem);
        assertEquals("全部好友列表", field(screen().titleBar, "title"));
        FeedItem li = (FeedItem) screen().getItem(0);
        assertEquals(1, screen().itemCount);
        assertEquals("李四", li.ownerName);
        Screen list = screen();
        // FIRE opens the row's menu and LSK takes its first entry; comparing with getInstance
        // rules out the user's own profile.
        keys(FIRE, LSK);
        waitFor("李四's profile", () -> screen() instanceof ProfileScreen && screen() != ProfileScreen.getInstance());
        keys(RSK);
        waitFor("the list again", () -> screen() == list);
        // One step down in the same row menu is the gossip entry, whose form is then submitted.
        keys(FIRE, DOWN, LSK);
        submit("留个言：周末见");
        // Read back through the friend's own API call, so the wait ends only when the text is on
        // that wall on the server.
        waitFor("the message on 李四's wall", () -> api("lisi", "ls123456", "method", "phoneclient.getGossipWall", "uid", "200002").contains("留个言：周末见"));
        confirm("留言成功。");
        // Two steps down is the private-message entry; its form takes a title and a body.
        keys(FIRE, DOWN, DOWN, LSK);
        waitFor("the private-message form", () -> screen() instanceof ChatScreen2 && shown() instanceof InputForm);
        submit("周末", "一起去爬山");
        waitFor("the letter to 李四", () -> api("lisi", "ls123456", "method", "phoneclient.getMessages").contains("一起去爬山"));
    }

    /** The list is loaded again after a 403 from the talk server; an empty answer is asked for three times, no more. */
    @Test
    public void cAnEmptyAnswerIsAskedForThreeTimes() throws Exception {
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        com.sun.net.httpserver.HttpServer http = (com.sun.net.httpserver.HttpServer) field(server, "http");
        // The replacement handler counts each call and answers 200 with no body (length -1), the
        // empty answer.
        http.createContext("/wap_getonlinefriends.do", ex -> { asked.incrementAndGet(); ex.sendResponseHeaders(200, -1); ex.close(); });
        // Dropping the first user's talk sessions under the model lock makes the next poll fail,
        // so the client loads the list anew.
        synchronized (field(server, "m")) { ((java.util.Map<?, ?>) model("sids")).values().removeIf(uid -> uid.equals(200001L)); }
        Thread.sleep(28000);   // CometPoller waits 30 s after a 403
        waitFor("the first ask", () -> asked.get() > 0);
        // Three more seconds leave room for any ask beyond the expected three before the endpoint
        // is removed.
        Thread.sleep(3000);
        http.removeContext("/wap_getonlinefriends.do");
        assertEquals(3, asked.get());
    }
}
