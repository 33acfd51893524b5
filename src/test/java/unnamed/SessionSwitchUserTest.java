package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

import com.meltavex.login.LoginMenu;
import com.meltavex.login.Renren2009;

/** Switch user: 切换用户 + confirm wipes the local data and a second user sees only his own; then quit from the login screen. */
public class SessionSwitchUserTest {
    static String rows() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < AppRun.screen().itemCount; i++) sb.append(AppRun.screen().getItem(i).content).append('|').append(AppRun.screen().getItem(i).ownerName).append('\n');
        return sb.toString();
    }

    @Test
    public void switchUserWipesTheLocalDataAndTheNextUserSeesOnlyHisOwn() throws Exception {
        AppRun.login("zhangsan", "zs123456");
        AppRun.waitFor("the weekly update check", () -> AppConfig.lastUpdateCheck > 0 && !AppConfig.messageBox.visible);
        // One friend request for zhangsan; lisi must see 0 below, so the count does not carry
        // over.
        assertEquals(1, NotificationMenu.getInstance().friendRequestCount);
        assertTrue(NetworkManager.keepAlive != null);
        assertTrue(rows().contains("今天天气不错，适合出去走走") && !rows().contains("新工作第一天"));
        AppRun.keys(AppRun.RIGHT);
        AppRun.waitFor("my profile", () -> ProfileScreen.instance.tags != null && ProfileScreen.instance.tags[0].endsWith("帐号：zhangsan"));
        AppRun.keys(AppRun.LEFT);
        // Switch user is index 6 on the home tab and index 5 on the profile tab.
        AppRun.menu(6);
        AppRun.confirm("切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
        assertNull(IntShortHashMap.readRecord("account_2009"));
        assertNull(IntShortHashMap.readRecord("newsfeed_2009"));
        // After the switch the id is the empty string, not null.
        assertEquals("", AppConfig.currentUserId);
        // The keep-alive and client set up at login are both dropped.
        assertTrue(NetworkManager.keepAlive == null && NetworkManager.client == null);

        AppRun.login("lisi", "ls123456");
        AppRun.waitFor("his feed", () -> rows().contains("新工作第一天"));
        assertEquals(0, NotificationMenu.getInstance().friendRequestCount);
        AppRun.keys(AppRun.RIGHT);
        AppRun.waitFor("his profile", () -> AppRun.screen() == ProfileScreen.instance && ProfileScreen.instance.tags != null);
        assertTrue(ProfileScreen.instance.tags[0].endsWith("帐号：lisi") && ProfileScreen.instance.getItem(0).ownerName.equals("李四"));
        assertEquals("200002", ProfileScreen.instance.account);

        AppRun.menu(5); // switch again, from the profile tab
        AppRun.confirm("切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
        // Quit is index 2 on the login screen, and its question differs from the logged-in quit.
        AppRun.menu(2); // quit, from the login screen
        AppRun.waitFor("the question", () -> AppConfig.messageBox.visible && AppRun.message().equals("真的要退出手机小站吗？"));
        AppRun.keys(AppRun.LSK);
        AppRun.waitFor("the MIDlet to quit", () -> MIDletBridge.getMIDletContext(Renren2009.instance) == null);
        // The account store stays empty after quitting.
        assertNull(IntShortHashMap.readRecord("account_2009"));
    }
}
