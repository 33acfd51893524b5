/*
 * Checks the gossip wall reached from the profile tab: the own wall with paging and its cache
 * record, writing a whisper, and a wall whose owner turned private. It also covers gossip and
 * letters sent from the all-friends list. The @BeforeClass step logs in, moves to the profile tab
 * and waits for the profile's picture; tests then run in name order, each on the screen the last
 * one left. open(index) waits for any slide, moves the selection to the row, asserts it got there
 * and presses FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The gossip wall (row 留言板 of a profile) and the all-friends list's 留言 / 站内信. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileGossipTest {
    /** 王五 looks at 张三's profile (a recent visitor, so his profile can be opened). */
    @BeforeClass
    public static void content() throws Exception {
        AppRun.api("wangwu", "ww123456", "method", "phoneclient.getProfile", "v", "1.2", "uid", "200001");
        AppRun.login("zhangsan", "zs123456");
        AppRun.waitFor("the feed", () -> AppRun.screen().itemCount > 2);
        AppRun.confirm("当前已是最新版本");
        AppRun.tabKey(AppRun.RIGHT);
        // Row 0's image URL is filled once the profile has loaded.
        AppRun.waitFor("the profile", () -> AppRun.screen().getItem(0).imageUrl.length() > 0);
    }

    static void open(int index) throws Exception {
        AppRun.waitFor("the slide", () -> ScreenNavigator.transition == 0);
        Screen s = AppRun.screen();
        // At most 30 moves; the assert then names the screen class if the row was not reached.
        for (int i = 0; i < 30 && s.selectedIndex != index; i++) AppRun.keys(s.selectedIndex < index ? AppRun.DOWN : AppRun.UP);
        assertEquals(s.getClass() + " row", index, s.selectedIndex);
        AppRun.keys(AppRun.FIRE);
    }

    static String wall(String uid) throws Exception {
        // The wall is fetched as the other user, so it shows only what that user may see, which
        // test b relies on.
        return AppRun.api("lisi", "ls123456", "method", "phoneclient.getGossipWall", "v", "1.1", "uid", uid);
    }

    @Test
    public void aOwnWallShowsTheMessagesAndCachesThem() throws Exception {
        open(2);
        // Four rows: the write row, two messages and the more row.
        AppRun.waitFor("the wall", () -> AppRun.screen() instanceof GossipList && AppRun.screen().itemCount == 4);
        Screen g = AppRun.screen();
        assertEquals("写新留言", g.getItem(0).content);
        assertEquals("悄悄告诉你：周六是王五的生日", g.getItem(1).content);
        assertEquals(1, g.getItem(1).flags);
        assertEquals("李四", g.getItem(2).ownerName);
        assertEquals("更多留言...", g.getItem(3).content);
        // The cache starts with the message count, then the ids, the first matching the first
        // message row.
        DataInputStream cache = new DataInputStream(new ByteArrayInputStream(IntShortHashMap.readRecord("gossip_2009")));
        assertEquals(2, cache.readInt());
        assertEquals(g.getItem(1).itemId, cache.readUTF());
        open(3);
        // The more row is replaced by the all-shown row and no further messages come, so the count
        // stays at four.
        AppRun.waitFor("the last page", () -> "已显示全部留言...".equals(g.getItem(g.itemCount - 1).content));
        assertEquals(4, g.itemCount);
    }

    @Test
    public void bWritingAWhisperShowsTheNewEntry() throws Exception {
        Screen g = AppRun.screen();
        open(0);
        AppRun.waitFor("the form", () -> AppRun.shown() instanceof Form);
        ((ChoiceGroup) ((Form) AppRun.shown()).get(1)).setSelectedIndex(0, true);
        AppRun.submit("给自己留个言");
        AppRun.confirm("留言成功。");
        // The new entry goes first, just below the write row.
        AppRun.waitFor("the new entry", () -> "给自己留个言".equals(g.getItem(1).content));
        assertEquals(1, g.getItem(1).flags);
        assertEquals("张三", g.getItem(1).ownerName);
        assertTrue(wall("200001").indexOf("给自己留个言") < 0);   // a whisper: 李四 does not see it
    }

    @Test
    public void cPrivateWallSaysSoAndGoesBack() throws Exception {
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the own profile", () -> AppRun.screen() == ProfileScreen.getInstance());
        // Row 5 of the own profile lists recent visitors; the setup's profile visit makes one.
        open(5);
        AppRun.waitFor("the visitors", () -> AppRun.screen() instanceof RecentVisitScreen && AppRun.screen().itemCount == 1);
        open(0);
        AppRun.waitFor("王五's profile", () -> AppRun.screen() instanceof ProfileScreen && AppRun.screen().getItem(0).imageUrl.length() > 0);
        Screen wangwu = AppRun.screen();
        Object user = ((Map<?, ?>) AppRun.model("users")).get(200003L);
        java.lang.reflect.Field priv = user.getClass().getDeclaredField("priv");
        priv.setAccessible(true);
        priv.setBoolean(user, true);   // 王五 hides his profile meanwhile
        // Row 2 is the wall, as in test a; the refusal leaves the same profile screen in place.
        open(2);
        AppRun.confirm("查看的留言板已设置隐私保护。");
        assertSame(wangwu, AppRun.screen());
        // Two RSKs go back through the visitors to the own profile, which test d waits for.
        AppRun.keys(AppRun.RSK, AppRun.RSK);
    }

    @Test
    public void dAllFriendsListWritesGossipAndLetters() throws Exception {
        AppRun.waitFor("the own profile", () -> AppRun.screen() == ProfileScreen.getInstance());
        AppRun.tabKey(AppRun.RIGHT);
        // The first menu entry of tab 2 opens the all-friends list.
        AppRun.menu(0);
        AppRun.waitFor("the friends", () -> AppRun.screen() instanceof FriendListMenu && AppRun.screen().itemCount == 1);
        Screen friends = AppRun.screen();
        assertEquals("李四", friends.getItem(0).ownerName);
        open(0);
        // One step down in the row menu is gossip; two steps down, used below, is the private
        // letter.
        AppRun.keys(AppRun.DOWN, AppRun.FIRE);
        AppRun.submit("有空来玩");
        AppRun.confirm("留言成功。");
        // Read back from the server, with the writer's uid and name ahead of the content.
        assertTrue(wall("200002").contains("\"uid\":200001,\"user_name\":\"张三\",\"content\":\"有空来玩\""));
        open(0);
        AppRun.keys(AppRun.DOWN, AppRun.DOWN, AppRun.FIRE);
        AppRun.waitFor("the letter form", () -> AppRun.screen() instanceof ChatScreen2 && AppRun.shown() instanceof InputForm);
        // The title is left empty; the server's inbox shows the body used as the title too.
        AppRun.submit("", "晚上见");
        AppRun.confirm("回复成功。");
        assertSame(friends, AppRun.screen());
        String inbox = AppRun.api("lisi", "ls123456", "method", "phoneclient.getMessages", "v", "1.1", "page", "1", "count", "10");
        assertTrue(inbox, inbox.contains("\"content\":\"晚上见\",\"title\":\"晚上见\""));
    }
}
