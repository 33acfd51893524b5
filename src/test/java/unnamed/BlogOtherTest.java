/*
 * UI tests of other users' blogs, driven as 张三 through the app while lisi and zhaoliu act through
 * direct API calls. The tests run in name order and each starts on the screen the previous one
 * left, so their order matters. They reuse BlogTest's static helpers (login, pick, open, fill,
 * row). The tests cover a password form that rejects a bad password, a share that reaches lisi's
 * feed, a blog deleted on the server while still listed, and a blog whose privacy blocks 张三.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BlogTest.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Other users' blogs seen by 张三: a protected one from the feed, sharing, a deleted one, a private one shared by 李四. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlogOtherTest {
    /**
     * Sends one API call as lisi; params alternate name and value, as in the calls below.
     */
    static String lisi(String... params) throws Exception {
        return AppRun.api("lisi", "ls123456", params);
    }

    static String id(String json) {
        // The leading .* is greedy, so this keeps the digits of the last "id": in the text, e.g.
        // {"result":1,"id":42} gives "42". With no match the text comes back unchanged.
        return json.replaceAll(".*\"id\":(\\d+).*", "$1");
    }

    @Test
    public void aAProtectedBlogFromTheFeedRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        login();
        pick("不能说的秘密");
        AppRun.keys(AppRun.FIRE);
        open(CommentScreen.class);
        AppRun.waitFor("the password form", () -> AppRun.shown() instanceof InputForm);
        // Keeps the first form so the next wait can tell a freshly shown form apart from this one.
        Object first = AppRun.shown();
        fill("okCommand", false, "wrong");
        AppRun.waitFor("the password form again", () -> AppRun.shown() instanceof InputForm && AppRun.shown() != first);
        // A wrong password loads no rows on the blog screen.
        assertEquals(0, AppRun.screen().itemCount);
        fill("okCommand", false, "secret");
        row("这是一篇加了密码的日志。");
        // Row 0 is the header, and its first option carries the title.
        assertEquals("标题：不能说的秘密", AppRun.screen().getItem(0).options[0]);
    }

    @Test
    public void bShareTheBlogAndItIsInTheFriendsFeed() throws Exception {
        // Menu entry 2 on the open blog leads to the share form, whose text is 推荐一下.
        AppRun.menu(2);
        fill("okCommand", false, "推荐一下");
        AppRun.confirm("分享成功。");
        String feed = lisi("method", "phoneclient.getFeedList", "offset", "0", "limit", "30");
        // The share appears in lisi's feed as an entry of type 21, carrying the blog title and the
        // share text.
        assertTrue(feed.contains("\"type\":21,\"feed_id\""));
        assertTrue(feed.contains("\"title\":\"不能说的秘密\",\"content\":\"推荐一下\""));
    }

    @Test
    public void cADeletedBlogShowsItsNoticeAndGoesBack() throws Exception {
        String bid = id(lisi("method", "phoneclient.addBlog", "v", "1.1", "title", "旧日志", "content", "马上删除"));
        AppRun.keys(AppRun.RSK);
        open(MainScreen.class);
        // From the feed row, DOWN then FIRE picks the popup entry that opens the author's profile.
        pick("不能说的秘密");
        AppRun.keys(AppRun.DOWN, AppRun.FIRE);
        open(ProfileScreen.class);
        pick("日志");
        open(BlogList.class);
        // Waits until the row is listed before deleting the blog on the server, so the list still
        // shows a blog the server no longer has.
        row("旧日志");
        lisi("method", "blog.delete", "v", "1.1", "id", bid);
        pick("旧日志");
        AppRun.confirm("查看的日志已被删除。");
        open(BlogList.class);
    }

    @Test
    public void dAPrivateUsersBlogSharedByAFriendShowsItsNoticeAndGoesBack() throws Exception {
        String bid = id(AppRun.api("zhaoliu", "zl123456", "method", "phoneclient.addBlog", "v", "1.1", "title", "赵六的日志", "content", "仅好友可见"));
        lisi("method", "phoneclient.share", "v", "1.1", "type", "1", "id", bid, "uid", "200004", "content", "", "auth", "99");
        AppRun.menu(1);
        open(MainScreen.class);
        // '*' reloads the feed, so the new share row appears.
        AppRun.keys('*');
        pick("分享日志：赵六的日志");
        AppRun.keys(AppRun.FIRE);
        AppRun.confirm("查看的日志已设置隐私保护。");
        open(MainScreen.class);
    }
}
