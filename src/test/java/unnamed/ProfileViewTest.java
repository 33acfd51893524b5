/*
 * Checks profile screens reached through the tabs, the profile rows, the recent visitors list and
 * a feed row's popup, with tests run in name order because each one starts from the screen the
 * previous one leaves. The setup has two other accounts fetch the seed user's profile through the
 * API so they become his visitors, then logs him in. Helpers find rows by their text, wait for a
 * profile whose header holds the expected name and an avatar URL, and read the options menu's
 * items by reflection. The menu differs for a stranger, for a friend and for a profile without
 * access.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The own and other users' profiles, personal info, recent visitors, adding a friend, writing a private message. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileViewTest {
    /** 赵六 and 王五 look at 张三's profile, so both are his recent visitors. */
    @BeforeClass
    public static void content() throws Exception {
        // Each profile fetch by another account records a visit, and the account that visited
        // later is expected first in the list.
        AppRun.api("zhaoliu", "zl123456", "method", "phoneclient.getProfile", "v", "1.2", "uid", "200001");
        AppRun.api("wangwu", "ww123456", "method", "phoneclient.getProfile", "v", "1.2", "uid", "200001");
        AppRun.login("zhangsan", "zs123456");
        AppRun.waitFor("the feed", () -> AppRun.screen().itemCount > 2);
        AppRun.confirm("当前已是最新版本");
    }

    /** Moves the selection to the row showing text (or, with text null, to row index) and presses FIRE. */
    static void open(String text, int index) throws Exception {
        // Waits for any tab slide to end, so the selection is read from the screen that ends up
        // shown.
        AppRun.waitFor("the slide", () -> ScreenNavigator.transition == 0);
        Screen s = AppRun.screen();
        // A row whose content equals text overrides index, and the last matching row wins; with
        // text null or no match, index is kept.
        for (int i = 0; i < s.itemCount; i++) if (text != null && text.equals(s.getItem(i).content)) index = i;
        // Moves the selection at most 30 times, then the assertion names the screen class if the
        // row was not reached.
        for (int i = 0; i < 30 && s.selectedIndex != index; i++) AppRun.keys(s.selectedIndex < index ? AppRun.DOWN : AppRun.UP);
        assertEquals(s.getClass() + " row", index, s.selectedIndex);
        AppRun.keys(AppRun.FIRE);
    }

    static String rows(Screen s) {
        StringBuffer b = new StringBuffer();
        // Joins the content of rows 1 onward with commas and skips row 0, the header; a screen
        // with only a header gives the empty string.
        for (int i = 1; i < s.itemCount; i++) b.append(s.getItem(i).content).append(i + 1 < s.itemCount ? "," : "");
        return b.toString();
    }

    /** The profile on display once loaded: its header carries the name and avatar URL the server gave. */
    static ProfileScreen profile(String name) throws Exception {
        // An item count above 1 means the rows below the header have loaded too.
        AppRun.waitFor(name + "'s profile", () -> AppRun.screen() instanceof ProfileScreen && AppRun.screen().itemCount > 1
                && name.equals(AppRun.screen().getItem(0).ownerName) && AppRun.screen().getItem(0).imageUrl.length() > 0);
        return (ProfileScreen) AppRun.screen();
    }

    static String[] menu(Screen s) throws Exception {
        // The items array is read by reflection, and its order matches the indexes AppRun.menu
        // takes.
        return (String[]) AppRun.field(s.optionsMenu, "items");
    }

    @Test
    public void aOwnProfileTabShowsNameStatusAvatarAndRows() throws Exception {
        AppRun.tabKey(AppRun.RIGHT);
        ProfileScreen own = profile("张三");
        // The own profile is the shared singleton instance.
        assertSame(ProfileScreen.getInstance(), own);
        assertEquals("状态,留言板,日志,相册,最近来访,个人信息", rows(own));
        ListItem header = own.getItem(0);
        assertEquals("今天天气不错，适合出去走走", header.options[0]);
        // The avatar image arrives after its URL, so it is polled for separately.
        AppRun.waitFor("the avatar", () -> header.thumbImage != null);
    }

    @Test
    public void bPersonalInfoShowsTheTags() throws Exception {
        // The row is found by its text, so the index 0 is only a fallback.
        open("个人信息", 0);
        AppRun.waitFor("the info screen", () -> AppRun.screen() instanceof PersonalInfoScreen);
        String[] lines = AppRun.screen().getItem(0).options;
        assertEquals("姓名：张三", lines[0]);
        assertEquals("生日：03-15", lines[2]);
        assertTrue(lines[3].startsWith("家乡：北京"));
        // Back returns to the own profile, which the next test waits for.
        AppRun.keys(AppRun.RSK);
    }

    @Test
    public void cRecentVisitorOpensAStrangersProfileWithAddFriendMenu() throws Exception {
        AppRun.waitFor("the own profile", () -> AppRun.screen() == ProfileScreen.getInstance());
        open("最近来访", 0);
        AppRun.waitFor("the visitors", () -> AppRun.screen() instanceof RecentVisitScreen && AppRun.screen().itemCount == 2);
        Screen visitors = AppRun.screen();
        assertEquals("王五", visitors.getItem(0).ownerName);
        assertEquals("赵六", visitors.getItem(1).ownerName);
        // With text null the row is chosen by index: the first visitor.
        open(null, 0);
        ProfileScreen wangwu = profile("王五");
        // The stranger's account id comes from the server.
        assertEquals("200003", wangwu.account);
        assertEquals("新工作第一天", wangwu.getItem(0).options[0]);
        assertEquals("状态,留言板,日志,相册,最近来访,个人信息", rows(wangwu));
        // A stranger's menu offers adding a friend first.
        assertEquals("[加为好友, 发站内信, 返回主界面]", java.util.Arrays.toString(menu(wangwu)));
        AppRun.keys(AppRun.RSK);
    }

    @Test
    public void dHiddenProfileShowsNoAccessAndAddFriendSendsARequest() throws Exception {
        AppRun.waitFor("the visitors", () -> AppRun.screen() instanceof RecentVisitScreen);
        // The second visitor's profile is hidden, so the screen sets noAccess and shows a single
        // notice row under the header.
        open(null, 1);
        AppRun.waitFor("赵六's profile", () -> AppRun.screen() instanceof ProfileScreen && ((ProfileScreen) AppRun.screen()).noAccess
                && AppRun.screen().itemCount == 2);
        ProfileScreen zhaoliu = (ProfileScreen) AppRun.screen();
        assertEquals("没有访问权限", rows(zhaoliu));
        assertEquals("加为好友", menu(zhaoliu)[0]);
        // Menu item 0 sends the friend request, which is then read back from the receiver's side
        // with its default message.
        AppRun.menu(0);
        AppRun.confirm("申请发送成功。");
        String seen = AppRun.api("zhaoliu", "zl123456", "method", "phoneclient.getFriendRequestInfo", "v", "1.1");
        assertTrue(seen, seen.contains("\"uid\":200001,\"user_name\":\"张三\",\"content\":\"你好...\""));
        // Two backs leave the profile and the visitors list, then LEFT returns to the home tab for
        // the next test.
        AppRun.keys(AppRun.RSK, AppRun.RSK);
        AppRun.tabKey(AppRun.LEFT);
    }

    @Test
    public void eFeedRowOpensAFriendsProfileWithFriendMenu() throws Exception {
        AppRun.waitFor("the home tab", () -> AppRun.screen() instanceof MainScreen);
        // Firing a feed row found by its text opens a popup rather than a new screen.
        open("周末去爬山，有人一起吗？", 0);
        Screen home = AppRun.screen();
        AppRun.waitFor("the popup", () -> home.popupMenu != null && home.popupMenu.visible);
        // Two DOWNs from the popup's first item reach the author's profile entry, whose text is
        // checked before firing.
        AppRun.keys(AppRun.DOWN, AppRun.DOWN);
        assertEquals("李四的主页", ((String[]) AppRun.field(home.popupMenu, "items"))[home.popupMenu.selectedIndex]);
        AppRun.keys(AppRun.FIRE);
        ProfileScreen lisi = profile("李四");
        // For a friend, refresh takes the place of add-friend in the menu.
        assertTrue(lisi.friend);
        assertEquals("[刷新, 发站内信, 返回主界面]", java.util.Arrays.toString(menu(lisi)));
    }

    @Test
    public void fPrivateMessageFromAProfileReachesTheInbox() throws Exception {
        // Picks up the friend's profile left by the previous test.
        ProfileScreen lisi = profile("李四");
        // Menu item 1 opens the message form over a chat screen.
        AppRun.menu(1);
        AppRun.waitFor("the letter form", () -> AppRun.screen() instanceof ChatScreen2 && AppRun.shown() instanceof InputForm);
        InputForm form = (InputForm) AppRun.shown();
        // Content made only of spaces counts as empty: an alert refuses it and then the same form
        // comes back.
        AppRun.submit("标题", "  ");
        AppRun.waitFor("the refusal", () -> AppRun.shown() instanceof Alert);
        assertEquals("内容不能为空...", ((Alert) AppRun.shown()).getString());
        AppRun.waitFor("the form again", () -> AppRun.shown() == form);
        AppRun.submit("周末", "周六一起去爬山");
        AppRun.confirm("回复成功。");
        // After the message is sent, the profile is the current screen again.
        assertSame(lisi, AppRun.screen());
        String inbox = AppRun.api("lisi", "ls123456", "method", "phoneclient.getMessages", "v", "1.1", "page", "1", "count", "10");
        assertTrue(inbox, inbox.contains("\"uid\":200001,\"user_name\":\"张三\""));
        // The message reaches the receiver's inbox marked unread.
        assertTrue(inbox, inbox.contains("\"content\":\"周六一起去爬山\",\"title\":\"周末\",\"read\":0"));
    }
}
