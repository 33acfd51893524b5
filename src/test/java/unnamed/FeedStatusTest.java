/*
 * UI tests of statuses on the Home tab, run in name order on one session. The tests share the home
 * screen and the stub server's status 1002 and 张三's status. Setup gives 李四's status 1002 fifty
 * more replies, logs in and waits for the feed. The tests then post, reject and reply through the
 * app and read the server's model maps to check what was stored. The last reply test removes
 * status 1002 from the server to see the app refuse a reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Home tab: post a status, reply to a status, read its replies. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedStatusTest {
    /**
     * The MainScreen singleton, taken once after login; tests watch its rows and selection
     * directly.
     */
    static MainScreen home;

    /** 李四's status 1002 (row 1 of 张三's feed) gets 50 more replies: two pages. */
    @BeforeClass
    public static void content() throws Exception {
        for (int i = 1; i <= 50; i++)
            AppRun.api("lisi", "ls123456", "method", "users.replyStatus", "status_id", "1002", "uid", "200002", "content", "回复" + i);
        AppRun.login("zhangsan", "zs123456");
        home = MainScreen.getInstance();
        // Waits for more than two rows before dismissing the update notice.
        AppRun.waitFor("the feed", () -> home.itemCount > 2);
        AppRun.confirm("当前已是最新版本");   // the first weekly update check
    }

    /**
     * Looks an entity up by id in a named model map; the long argument boxes to Long, matching the
     * map's keys.
     */
    static Object server(String map, long id) throws Exception {
        return ((Map<?, ?>) AppRun.model(map)).get(id);
    }

    static void select(Screen s, int index) throws Exception {
        // Capped at 60 presses and then asserted, so a selection that cannot reach the index fails
        // instead of looping.
        for (int i = 0; i < 60 && s.selectedIndex != index; i++) AppRun.keys(s.selectedIndex < index ? AppRun.DOWN : AppRun.UP);
        assertEquals(index, s.selectedIndex);
    }

    @Test
    public void aRskPostsAStatusThatHeadsTheProfile() throws Exception {
        AppRun.tabKey(AppRun.RIGHT);                                     // Tab1, the profile, loads first
        // The profile header row is kept so the status posted below can be checked on it.
        FormItem header = (FormItem) ProfileScreen.getInstance().getItem(0);
        // Waits for the profile to load before switching back, so the header is filled when
        // checked.
        AppRun.waitFor("the profile", () -> "张三".equals(header.ownerName));
        AppRun.tabKey(AppRun.LEFT);
        AppRun.keys(AppRun.RSK);                                         // Tab0, 状态
        AppRun.waitFor("the form", () -> AppRun.shown() instanceof InputForm);
        assertEquals("发状态", AppRun.shown().getTitle());
        AppRun.submit("去看电影");
        AppRun.confirm("更新状态成功。");
        assertEquals("去看电影", AppRun.field(server("users", 200001L), "status"));
        // The header shows the name followed by the new status.
        assertEquals("张三 去看电影", header.ownerName + " " + header.options[0]);
    }

    @Test
    public void bThePromptRowRefusesAnEmptyStatus() throws Exception {
        select(home, 0);
        AppRun.keys(AppRun.FIRE);                                        // 你正在做什么？
        AppRun.submit("  ");
        // A blank status gets an Alert instead of being sent.
        assertTrue(AppRun.shown() instanceof Alert);
        assertEquals("内容不能为空...", ((Alert) AppRun.shown()).getString());
        AppRun.waitFor("the form again", () -> AppRun.shown() instanceof InputForm);
        AppRun.command(AppRun.shown(), "cancelCommand");
        // The server status is still the one from the first test.
        assertEquals("去看电影", AppRun.field(server("users", 200001L), "status"));
    }

    @Test
    public void cAddReplyRaisesTheRowsReplyCount() throws Exception {
        select(home, 1);
        FeedItem2 row = (FeedItem2) home.getItem(1);
        // Row 1 is status 1002, with 51 replies after the 50 added in setup.
        assertEquals("周末去爬山，有人一起吗？ 回复数(51)", row.options[0]);
        AppRun.keys(AppRun.FIRE, AppRun.FIRE);                           // popup > 添加回复
        AppRun.submit("算我一个");
        AppRun.confirm("回复成功。");
        // One more reply raises both the row's count and the server's list to 52.
        assertEquals(52, row.commentCount);
        assertEquals(52, ((List<?>) AppRun.field(server("statuses", 1002L), "replies")).size());
    }

    @Test
    public void dRepliesLoadByPageAnswerOneReplyAndOpenTheRepliersProfile() throws Exception {
        AppRun.keys(AppRun.FIRE, AppRun.DOWN, AppRun.FIRE);              // popup > 查看回复
        // The first page gives 52 rows: the last, index 51, is the more row.
        AppRun.waitFor("the replies", () -> AppRun.screen() instanceof ReplyPanel && AppRun.screen().itemCount == 52);
        ReplyPanel panel = (ReplyPanel) AppRun.screen();
        assertEquals("算我一个！", panel.getItem(1).content);
        assertEquals("更多回复...", panel.getItem(51).content);
        AppRun.keys('7', AppRun.FIRE);
        // Page two replaces the more row and takes the list to 53 rows, ending with the newest
        // reply.
        AppRun.waitFor("page 2", () -> panel.itemCount == 53 && "算我一个".equals(panel.getItem(52).content));
        select(panel, 2);
        AppRun.keys(AppRun.FIRE, AppRun.FIRE);                           // popup > 回复李四
        AppRun.submit("好的");
        AppRun.confirm("回复成功。");
        List<?> replies = (List<?>) AppRun.field(server("statuses", 1002L), "replies");
        // The newest reply is addressed to uid 200002, the replied-to row's author.
        assertEquals(200002L, AppRun.field(replies.get(replies.size() - 1), "rid"));
        // After replying, the panel reloads its first page, back to 52 rows.
        AppRun.waitFor("the reloaded replies", () -> panel.itemCount == 52);
        select(panel, 2);
        AppRun.keys(AppRun.FIRE, AppRun.DOWN, AppRun.FIRE);              // popup > 李四的主页
        AppRun.waitFor("李四's profile", () -> AppRun.screen() instanceof ProfileScreen && "200002".equals(((ProfileScreen) AppRun.screen()).account));
    }

    @Test
    public void eAReplyToADeletedStatusIsRefused() throws Exception {
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the replies", () -> AppRun.screen() instanceof ReplyPanel);
        // Two RSK presses go from the profile back to the replies, then to home.
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the home tab", () -> AppRun.screen() == home);
        ((Map<?, ?>) AppRun.model("statuses")).remove(1002L);
        AppRun.keys(AppRun.FIRE, AppRun.FIRE);                           // popup > 添加回复
        AppRun.submit("还在吗");
        AppRun.confirm("该条状态已被删除！");
    }

    @Test
    public void fAStatusWithAnEmoji() throws Exception {
        AppRun.keys(AppRun.RSK);
        // The surrogate pair encodes one character outside the Basic Multilingual Plane; the
        // server must store it unchanged.
        AppRun.submit("去看电影\uD83C\uDFAC");
        AppRun.confirm("更新状态成功。");
        assertEquals("去看电影\uD83C\uDFAC", AppRun.field(server("users", 200001L), "status"));
    }
}
