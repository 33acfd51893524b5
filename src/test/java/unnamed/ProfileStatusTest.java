/*
 * Drives the logged-in user's own status list through simulated keys, with tests run in name order
 * so each one starts on the screen the previous one left. The setup posts twenty statuses through
 * the server API, logs in and moves one tab right to the profile. The first test opens the list
 * and stores it in the shared static field, and the later tests reuse it for selection, the popup
 * menu and reply counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The own status list (row 状态 of the profile), page by page, with replies. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileStatusTest {
    /**
     * Set by the first test and read by the later ones, so those depend on it having run first.
     */
    static StatusList list;

    /** 张三 has posted 20 more statuses (21 with the seeded one: a page of 20 and one more). */
    @BeforeClass
    public static void content() throws Exception {
        for (int i = 1; i <= 20; i++) {
            AppRun.api("zhangsan", "zs123456", "method", "users.setStatus", "v", "1.1", "type", "1", "status", "状态" + i);
            // Spaces the posts apart in time; the first test expects the last one posted, status
            // 20, at the top.
            Thread.sleep(2);
        }
        AppRun.login("zhangsan", "zs123456");
        AppRun.waitFor("the feed", () -> AppRun.screen().itemCount > 2);
        // Dismisses the notice shown after login before any key goes to the tabs.
        AppRun.confirm("当前已是最新版本");
        AppRun.tabKey(AppRun.RIGHT);
        // The profile counts as loaded once its header row has an avatar URL.
        AppRun.waitFor("the profile", () -> AppRun.screen().getItem(0).imageUrl.length() > 0);
    }

    static void select(int index) throws Exception {
        // Steps one row at a time toward index, with at most 30 presses, then asserts it arrived,
        // so an unreachable row fails the assertion instead of looping.
        for (int i = 0; i < 30 && list.selectedIndex != index; i++) AppRun.keys(list.selectedIndex < index ? AppRun.DOWN : AppRun.UP);
        assertEquals(index, list.selectedIndex);
    }

    static void popup(int index) throws Exception {
        AppRun.keys(AppRun.FIRE);
        AppRun.waitFor("the popup", () -> list.popupMenu != null && list.popupMenu.visible);
        // Only DOWN is pressed, at most five times, so the popup must open on a row no later than
        // index.
        for (int i = 0; i < 5 && list.popupMenu.selectedIndex != index; i++) AppRun.keys(AppRun.DOWN);
        AppRun.keys(AppRun.FIRE);
    }

    @Test
    public void aStatusListLoadsPageByPageAndCachesTheFirst() throws Exception {
        // From the profile's header row, DOWN and FIRE open the status row below it.
        AppRun.keys(AppRun.DOWN, AppRun.FIRE);
        // 21 rows: a full page of 20 statuses plus the trailing row that loads more.
        AppRun.waitFor("the status list", () -> AppRun.screen() instanceof StatusList && AppRun.screen().itemCount == 21);
        list = (StatusList) AppRun.screen();
        FeedItem2 first = (FeedItem2) list.getItem(0);
        assertEquals("张三", first.ownerName);
        assertEquals("状态20 回复数(0)", first.options[0]);
        assertEquals("更多状态...", list.getItem(20).content);
        // The cached first page starts with its count, 20, followed by the top status's id.
        DataInputStream cache = new DataInputStream(new ByteArrayInputStream(IntShortHashMap.readRecord("status_2009")));
        assertEquals(20, cache.readInt());
        assertEquals(first.itemId, cache.readUTF());
        select(20);
        AppRun.keys(AppRun.FIRE);
        // Firing the last row replaces it with the next page's single status, the seeded one, so
        // the count stays at 21 and row 20 becomes a real status.
        AppRun.waitFor("the second page", () -> list.itemCount == 21 && list.getItem(20) instanceof FeedItem2);
        assertEquals("今天天气不错，适合出去走走", list.getItem(20).content);
    }

    @Test
    public void bReplyingRaisesTheRowsCount() throws Exception {
        select(0);
        // Popup option 0 is the reply action, and a reply raises the row's count from 0 to 1.
        popup(0);
        AppRun.submit("我也这么觉得");
        AppRun.confirm("回复成功。");
        FeedItem2 first = (FeedItem2) list.getItem(0);
        assertEquals("状态20 回复数(1)", first.options[0]);
        // Checks the server side through another account and looks for the reply with the poster's
        // uid.
        String replies = AppRun.api("lisi", "ls123456", "method", "phoneclient.getStatusReply", "v", "1.1", "doingId", first.itemId, "uid", "200001");
        assertTrue(replies, replies.contains("\"uid\":200001,\"user_name\":\"张三\",\"content\":\"我也这么觉得\""));
    }

    @Test
    public void cReadingRepliesShowsThemAndUpdatesTheCount() throws Exception {
        String doing = list.getItem(0).itemId;
        // This reply is posted on the server only, so the client still shows a count of 1 until
        // the replies are read.
        AppRun.api("lisi", "ls123456", "method", "users.replyStatus", "v", "1.1", "status_id", doing, "r_id", "", "content", "顶", "uid", "200001");
        popup(1);
        // Popup option 1 opens the replies, which take rows 1 and 2.
        AppRun.waitFor("the replies", () -> AppRun.screen() instanceof ReplyPanel && AppRun.screen().itemCount == 3);
        Screen panel = AppRun.screen();
        assertEquals("我也这么觉得", panel.getItem(1).content);
        assertEquals("李四", panel.getItem(2).ownerName);
        // Loading the replies also writes their new count back to the list row.
        assertEquals("状态20 回复数(2)", list.getItem(0).options[0]);
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the status list", () -> AppRun.screen() == list);
    }
}
