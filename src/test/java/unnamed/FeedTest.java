/*
 * UI tests of the Home news feed, run in name order on one session; they share the home screen,
 * its selection and the server model. Setup has 李四 post 26 statuses and three shares, then sets
 * the type of the feed entry whose object is 3002 to 40 through reflection. After that it logs in
 * as 张三. rows and types list the feed rows only, and select moves the selection with a 60-press
 * cap. The tests check the first page, the next page, reload and refresh, and hiding entries, with
 * counts that depend on the earlier steps.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Home tab: read the news feed (first show, next page, refresh) and hide an item. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedTest {
    static MainScreen home;

    /** 李四 writes 26 statuses and shares 张三's blog, photo and album; his photo upload gets a type the client doesn't know. */
    @BeforeClass
    public static void content() throws Exception {
        for (int i = 1; i <= 26; i++) AppRun.api("lisi", "ls123456", "method", "users.setStatus", "status", "状态" + i);
        // Each pair is a share type and the id of the shared object.
        for (String[] s : new String[][] {{"1", "2001"}, {"2", "4001"}, {"8", "3001"}})
            AppRun.api("lisi", "ls123456", "method", "phoneclient.share", "type", s[0], "id", s[1]);
        for (Object f : (List<?>) AppRun.model("feeds")) {
            if (!AppRun.field(f, "obj").equals(3002L)) continue;
            // type is set through reflection, directly on the server's stored feed object.
            Field type = f.getClass().getDeclaredField("type");
            type.setAccessible(true);
            type.setInt(f, 40);
        }
        AppRun.login("zhangsan", "zs123456");
        home = MainScreen.getInstance();
        AppRun.waitFor("the feed", () -> rows().size() > 0);
        AppRun.confirm("当前已是最新版本");   // the first weekly update check
    }

    /**
     * Keeps only FeedItem2 rows in screen order, so indices here count feed entries only.
     */
    static List<FeedItem2> rows() {
        List<FeedItem2> l = new ArrayList<>();
        for (int i = 0; i < home.itemCount; i++) if (home.getItem(i) instanceof FeedItem2) l.add((FeedItem2) home.getItem(i));
        return l;
    }

    static int[] types() {
        List<FeedItem2> l = rows();
        int[] t = new int[l.size()];
        for (int i = 0; i < t.length; i++) t[i] = l.get(i).type;
        return t;
    }

    static ListItem last() {
        return home.getItem(home.itemCount - 1);
    }

    static void select(int index) throws Exception {
        // Capped at 60 presses and then asserted, so an unreachable index fails instead of
        // looping.
        for (int i = 0; i < 60 && home.selectedIndex != index; i++) AppRun.keys(home.selectedIndex < index ? AppRun.DOWN : AppRun.UP);
        assertEquals(index, home.selectedIndex);
    }

    @Test
    public void aFirstShowFillsTheFeedBadgesAndNotices() throws Exception {
        int[] t = types();
        assertEquals(30, t.length);
        // Newest first: the three shares in reverse order of sharing (album 104, photo 103, blog
        // 102), then 状态26.
        assertArrayEquals(new int[] {104, 103, 102, 502}, new int[] {t[0], t[1], t[2], t[3]});
        FeedItem2 blog = rows().get(2);
        assertEquals("李四", blog.ownerName);
        // For a shared blog, ownerName is the sharer, author is the writer and extra is the title.
        assertEquals("张三", blog.author);
        assertEquals("北京一日游", blog.extra);
        assertEquals("状态26", rows().get(3).content);
        assertEquals("你正在做什么？", home.getItem(0).content);
        assertEquals("更多新鲜事...", last().content);
        NotificationMenu n = NotificationMenu.getInstance();
        assertEquals(1, AppRun.field(ImageCarousel.class, "letterCount"));                 // the unread letter
        // The carousel's notice count is the sum of the comment and message counts.
        assertEquals(n.commentCount + n.messageCount, AppRun.field(ImageCarousel.class, "noticeCount"));
        assertEquals("1 1 2 2", n.friendRequestCount + " " + n.birthdayCount + " " + n.commentCount + " " + n.messageCount);
        assertEquals("李四", n.menuItems[0].ownerName);
    }

    @Test
    public void bTheMoreRowLoadsTheNextPageWithoutUnknownTypes() throws Exception {
        AppRun.keys('7', AppRun.FIRE);
        // The next page adds 4 entries to the 30.
        AppRun.waitFor("the next page", () -> rows().size() == 34);
        int[] t = types();
        assertArrayEquals(new int[] {601, 502, 701, 601}, new int[] {t[30], t[31], t[32], t[33]});
        // No more row follows the second page.
        assertTrue(last() instanceof FeedItem2);
    }

    @Test
    public void cStarAndRefreshReloadTheFirstPage() throws Exception {
        AppRun.keys('*');
        // '*' goes back to the first page, with the more row restored.
        AppRun.waitFor("the first page", () -> rows().size() == 30 && "更多新鲜事...".equals(last().content));
        ((Map<?, ?>) AppRun.model("statuses")).remove(Long.valueOf(rows().get(3).time));   // 状态26 is deleted on the site
        AppRun.keys(AppRun.LSK, AppRun.FIRE);                                            // 菜单 > 刷新
        // After refresh 状态26 is gone and 状态25 moves up to feed row 3.
        AppRun.waitFor("the refreshed feed", () -> "状态25".equals(rows().get(3).content));
    }

    @Test
    public void dDeleteAndClearHideItemsForGood() throws Exception {
        select(1);
        // Home row 1 is the album share and row 2 the photo share; row 0 is the prompt.
        String album = home.getItem(1).itemId, photo = home.getItem(2).itemId;
        AppRun.keys(AppRun.FIRE, AppRun.DOWN, AppRun.DOWN, AppRun.DOWN, AppRun.FIRE);     // popup > 删除
        // Deleting the album row moves the photo row up to index 1.
        assertEquals(photo, home.getItem(1).itemId);
        AppRun.keys(AppRun.CLEAR);
        // CLEAR removes the photo row as well, leaving the blog share (102) at index 1.
        assertEquals(102, home.getItem(1).type);
        Set<?> hidden = (Set<?>) AppRun.field(((Map<?, ?>) AppRun.model("users")).get(200001L), "hiddenFeeds");
        // The server's hidden set is filled asynchronously, so this waits for both ids.
        AppRun.waitFor("feed.read twice", () -> hidden.contains(Long.valueOf(album)) && hidden.contains(Long.valueOf(photo)));
        AppRun.keys('*');
        AppRun.waitFor("the refreshed feed", () -> rows().size() == 29);                  // 27 left + 2 older (the type-40 one dropped)
        // Neither hidden entry comes back after the refresh.
        for (FeedItem2 r : rows()) assertFalse(r.itemId.equals(album) || r.itemId.equals(photo));
    }
}
