/*
 * Runs the notices tab (Tab4) end to end: a cached birthday shown while the home load is held
 * back, and comment replies from the home load and from a push. It then covers friend requests
 * over two pages with ignore and accept, and gossip notices. The @BeforeClass step starts the app
 * and, through the stub model's private addUser and request methods, adds twenty users who each
 * ask to be friends, so with the request already there the list spans two pages. Tests run in name
 * order and share the Tab4 screen captured in test a. Holding the model's monitor stalls the
 * server, so cached views can be seen before live data replaces them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.LetterTest.open;
import static unnamed.LetterTest.press;
import static unnamed.LetterTest.rows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.login.LoginMenu;

/** The Tab4 notices: birthdays, comment replies, friend requests, gossip notices. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticeTest {
    static Object model;
    static NotificationMenu tab4;

    @BeforeClass
    public static void content() throws Exception {
        AppRun.start();
        model = AppRun.field(AppRun.server, "m");
        Method add = null, request = null;
        // The two methods are found by name among the declared methods, so their parameter types
        // need not be spelled out.
        for (Method m : model.getClass().getDeclaredMethods()) {
            if (m.getName().equals("addUser")) add = m;
            if (m.getName().equals("request")) request = m;
        }
        add.setAccessible(true);
        request.setAccessible(true);
        synchronized (model) {   // 20 more people ask 张三 to be friends: two pages of requests
            for (int i = 1; i <= 20; i++) {
                // Uids 300001 to 300020, with user names u1 to u20 and display names ending in the
                // same number.
                Object u = add.invoke(model, 300000L + i, "u" + i, "pw", "请求人" + i, 0x808080, "男", "01-01", "北京", false);
                // Each new user asks uid 200001 to be friends, with a greeting carrying the same
                // number.
                request.invoke(model, u, ((Map<?, ?>) AppRun.model("users")).get(200001L), "你好" + i);
            }
        }
    }

    static int badge() throws Exception {
        return (Integer) AppRun.field(ImageCarousel.class, "noticeCount");
    }

    static List<?> notices() throws Exception {
        // The notices the server holds for uid 200001, read from the model by reflection.
        return (List<?>) AppRun.field(((Map<?, ?>) AppRun.model("users")).get(200001L), "notices");
    }

    static void back(Screen to) throws Exception {
        press(AppRun.RSK);
        AppRun.waitFor("back to " + to, () -> AppRun.screen() == to);
    }

    @Test
    public void aBirthdaysShowFromTheCacheThenFromTheHomeLoadAndOpenTheProfile() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int n : new int[] {0, 0, 0, 1, 0, 0, 1}) out.writeInt(n);   // counts, no notices, one birthday
        for (String s : new String[] {"200004", "赵六", "7月21日"}) out.writeUTF(s);
        // Written before login so Tab4 can show it before any server answer.
        IntShortHashMap.writeRecord("notice_2009", bytes.toByteArray());
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
        AppRun.keys(AppRun.FIRE);
        AppRun.submit("zhangsan", "zs123456");
        // Spins for up to 20 seconds until the home screen is up, without failing if it is not.
        for (long end = System.currentTimeMillis() + 20000; !(AppRun.screen() instanceof MainScreen) && System.currentTimeMillis() < end; ) Thread.yield();
        synchronized (model) {   // the home load waits: Tab4 shows the cached birthday
            press(AppRun.LEFT);
            AppRun.waitFor("Tab4", () -> AppRun.screen() instanceof NotificationMenu);
            tab4 = (NotificationMenu) AppRun.screen();
            // Row 3 of Tab4 is the birthday entry; its badge shows the one cached birthday.
            AppRun.waitFor("the cached count", () -> ((FormItem) tab4.getItem(3)).badgeCount == 1);
            open(tab4, "生日提醒");
            AppRun.waitFor("the birthdays", () -> AppRun.screen() instanceof BirthdayScreen && AppRun.screen().itemCount > 0);
            assertEquals("赵六 7月21日", AppRun.screen().getItem(0).ownerName + " " + AppRun.screen().getItem(0).note);
        }
        AppRun.waitFor("the home load", () -> MainScreen.initialized);
        back(tab4);   // (not before: going back cancels the pending home load)
        open(tab4, "生日提醒");
        AppRun.waitFor("the birthdays", () -> AppRun.screen() instanceof BirthdayScreen && AppRun.screen().itemCount > 0);
        Screen days = AppRun.screen();
        assertEquals(1, days.itemCount);
        // After the home load the list comes from the server: one birthday, today's.
        assertEquals("李四 今天", days.getItem(0).ownerName + " " + days.getItem(0).note);
        press(AppRun.FIRE);
        AppRun.waitFor("李四's profile", () -> AppRun.screen() instanceof ProfileScreen);
        assertEquals("200002", ((ProfileScreen) AppRun.screen()).account);
        back(days);
        back(tab4);
    }

    @Test
    public void bCommentRepliesFromHomeAndPushOpenWhatTheyConcernAndAreHandled() throws Exception {
        // The model records uid 200001 in lastSeen once the client has polled the talk server;
        // only then is the reply below made.
        AppRun.waitFor("张三 online on the talk server", () -> ((Map<?, ?>) AppRun.model("lastSeen")).containsKey(200001L));
        int before = badge();
        // A reply to status 1001 made through the API as the other user; the client learns of it
        // by push.
        AppRun.api("lisi", "ls123456", "method", "users.replyStatus", "status_id", "1001", "uid", "200001", "content", "天气真好");
        // Two comment replies came with the home load, so the push makes three.
        AppRun.waitFor("the pushed reply", () -> tab4.commentCount == 3);
        assertEquals(before + 1, badge());
        open(tab4, "评论回复");
        AppRun.waitFor("the replies", () -> AppRun.screen() instanceof CommentReplyScreen && AppRun.screen().itemCount == 3);
        Screen replies = AppRun.screen();
        // The pushed status reply comes first, then the photo and blog replies; the leading number
        // is each row's type.
        assertEquals("65549:李四:今天天气不错，适合出去走走在状态 今天天气不错，适合出去走走 中回复了你|4:李四:长城在照片：长城 中回复我|"
                + "1:李四:北京一日游在日志：北京一日游 中回复我|", rows(replies));
        // Each case gives the row text, the screen it opens, a text shown there, and the notice
        // source id that must be gone afterwards.
        Object[][] cases = {{"在状态", ReplyPanel.class, "天气真好", 1001L}, {"在日志", CommentScreen.class, "写得真好", 2001L},
                {"在照片", CommentListScreen.class, "好壮观！", 4001L}};
        for (int i = 0; i < 3; i++) {
            Object[] c = cases[i];
            open(replies, (String) c[0]);
            press(AppRun.FIRE);   // 查看回复
            AppRun.waitFor("the " + c[1], () -> ((Class<?>) c[1]).isInstance(AppRun.screen()) && rows(AppRun.screen()).contains((String) c[2]));
            // Each handled reply lowers both counts by one: after the first (i = 0) the count is 2
            // and the badge is back to its value before the push.
            assertEquals(2 - i, tab4.commentCount);
            assertEquals(before - i, badge());
            for (Object n : notices()) assertFalse(AppRun.field(n, "source").equals(c[3]));
            back(replies);
        }
        // With all three handled, only the empty row is left.
        assertTrue(replies.itemCount == 1 && rows(replies).startsWith("10::没有评论回复..."));
        back(tab4);
    }

    @Test
    public void cFriendRequestsPageProfileIgnoreAndAccept() throws Exception {
        // Twenty new requests plus the one already waiting make 21.
        assertEquals(21, tab4.friendRequestCount);
        open(tab4, "好友申请");
        AppRun.waitFor("the requests", () -> AppRun.screen() instanceof FriendRequestScreen && rows(AppRun.screen()).contains("更多好友请求..."));
        Screen asks = AppRun.screen();
        // 20 requests plus the more row fill the first page.
        assertEquals(21, asks.itemCount);
        assertTrue(rows(asks), rows(asks).matches("21:王五:你好，我是王五，我们在[^|]*\\|21:请求人1:你好1\\|.*"));   // cut to the font's width
        open(asks, "更多好友请求...");
        // The second page puts the last request where the more row was, keeping 21 rows.
        AppRun.waitFor("the second page", () -> rows(asks).endsWith("21:请求人20:你好20|"));
        assertEquals(21, asks.itemCount);
        // The trailing colon matches requester 1 only, not requesters 10 to 19, whose names
        // continue with a digit.
        open(asks, "请求人1:");
        press(AppRun.DOWN, AppRun.DOWN, AppRun.FIRE);   // 个人主页
        AppRun.waitFor("请求人1's profile", () -> AppRun.screen() instanceof ProfileScreen);
        assertEquals("300001", ((ProfileScreen) AppRun.screen()).account);
        back(asks);
        int before = badge();
        // FIRE opens the row's menu; one step down is ignore.
        press(AppRun.FIRE, AppRun.DOWN, AppRun.FIRE);   // 忽略
        AppRun.confirm("操作已成功。");
        assertFalse(rows(asks).contains("请求人1:"));
        assertEquals(20, tab4.friendRequestCount);
        // Row 2 of Tab4 is the friend-request entry; its badge follows the count.
        assertEquals(20, ((FormItem) tab4.getItem(2)).badgeCount);
        assertEquals(before, badge());   // the Tab4 badge counts comment replies and gossip notices only
        open(asks, "王五");
        press(AppRun.FIRE);   // 接受
        AppRun.confirm("操作已成功。");
        // Accepting removes the row too: 20 rows less the accepted one.
        assertEquals(19, asks.itemCount);
        assertEquals(19, tab4.friendRequestCount);
        Map<?, ?> users = (Map<?, ?>) AppRun.model("users");
        // On the server the two users are now friends and the ignored request is gone.
        assertTrue(((Set<?>) AppRun.field(users.get(200003L), "friends")).contains(200001L));
        assertFalse(((Map<?, ?>) AppRun.field(users.get(200001L), "requests")).containsKey(300001L));
        back(tab4);
        // RIGHT goes back to home and 42 ('*') reloads it.
        press(AppRun.RIGHT, 42);   // Home: 王五's status is in the feed now, and his profile offers the friend's menu
        Screen home = MainScreen.getInstance();
        open(home, "新工作第一天");
        press(AppRun.DOWN, AppRun.DOWN, AppRun.FIRE);
        AppRun.waitFor("王五's profile with the friend's menu", () -> AppRun.screen() instanceof ProfileScreen
                && Arrays.equals((String[]) AppRun.field(AppRun.screen().optionsMenu, "items"), MenuLabels.friendMenu));
        back(home);
        press(AppRun.LEFT);
        AppRun.waitFor("Tab4", () -> AppRun.screen() == tab4);
    }

    @Test
    public void dGossipNoticesOpenTheWallAndAreHandled() throws Exception {
        open(tab4, "留言");
        // Two gossip notices, each a shortened message ending in the notice phrase.
        AppRun.waitFor("the notices", () -> AppRun.screen() instanceof NoticeScreen && AppRun.screen().itemCount == 2);
        Screen gossip = AppRun.screen();
        assertTrue(rows(gossip), rows(gossip).matches("16:李四:悄悄告诉你.*给你留言了\\|16:李四:好久不见.*给你留言了\\|"));
        press(AppRun.FIRE, AppRun.DOWN, AppRun.FIRE);   // 李四的主页
        AppRun.waitFor("李四's profile", () -> AppRun.screen() instanceof ProfileScreen);
        assertEquals("200002", ((ProfileScreen) AppRun.screen()).account);
        back(gossip);
        int before = badge();
        // The row's itemId is kept so the handled notice can be matched by its source below.
        String source = gossip.getItem(0).itemId;
        press(AppRun.FIRE, AppRun.FIRE);   // 查看回复
        AppRun.waitFor("my wall", () -> AppRun.screen() instanceof GossipList && rows(AppRun.screen()).contains("好久不见"));
        // The wall opened is the logged-in user's own.
        assertEquals("200001", ((GossipList) AppRun.screen()).owner);
        // One gossip notice remains, and the badge dropped by one.
        assertEquals(1, tab4.messageCount);
        assertEquals(before - 1, badge());
        for (Object n : notices()) assertFalse(String.valueOf(AppRun.field(n, "source")).equals(source));
        back(gossip);
        // The handled notice's row is gone on return.
        assertEquals(1, gossip.itemCount);
    }
}
