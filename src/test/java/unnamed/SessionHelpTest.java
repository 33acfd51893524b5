/*
 * Tests the help menu from the login screen and from each main tab, the registration and feedback
 * links, and the traffic page, with the second test continuing where the first stopped. Links open
 * through platform requests, which the harness records and the tests look up by URL. Help pages
 * are HelpScreen instances: their title is read by reflection, and their text is the first row's
 * lines joined together.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.login.LoginMenu;
import com.meltavex.login.Renren2009;

/** Help, free registration and the traffic counter; the month's roll-over is in SessionRestartTest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionHelpTest {
    static String title() throws Exception {
        // Reads the title bar's title field by reflection.
        return (String) AppRun.field(AppRun.screen().titleBar, "title");
    }

    static String text() {
        // A page's whole text is its first row's lines run together.
        return String.join("", AppRun.screen().getItem(0).options);
    }

    /** Chooses row i of HelpScreen2 and waits for the page it opens. */
    static void row(int i) throws Exception {
        AppRun.waitFor("help", () -> AppRun.screen() instanceof HelpScreen2);
        while (AppRun.screen().selectedIndex != i) AppRun.keys(AppRun.screen().selectedIndex < i ? AppRun.DOWN : AppRun.UP);
        AppRun.keys(AppRun.FIRE);
    }

    static void openPage(int i, String title) throws Exception {
        row(i);
        // The page for row i counts as open once its title matches.
        AppRun.waitFor(title, () -> AppRun.screen() instanceof HelpScreen && title().equals(title));
    }

    @Test
    public void aOnTheLoginScreenRegistrationOpensTheSignUpPageAndHelpItsPages() throws Exception {
        AppRun.start();
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
        // Menu item 0 is free registration, which opens a web page through a platform request
        // instead of a screen.
        AppRun.menu(0);
        AppRun.waitFor("the sign-up page", () -> AppRun.platformRequests.contains("http://wap.social.example/ep.do?c=9001601&appid=APP_ID&ver=20"));
        AppRun.menu(1);
        AppRun.waitFor("help", () -> AppRun.screen() instanceof HelpScreen2);
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < AppRun.screen().itemCount; i++) rows.append(AppRun.screen().getItem(i).content).append('|');
        assertEquals("意见反馈|流量统计|流量说明|登录说明|常见问题解答(FAQ)|关于|", rows.toString());
        // Each pair is a page title and a phrase its text must contain; these pages sit at help
        // rows 2 to 5 in this order.
        String[][] pages = {{"流量说明", "流量包月"}, {"登录说明", "免费注册"}, {"常见问题解答(FAQ)", "10.0.0.172"}, {"关于", "版本：" + AppConfig.appVersion}};
        for (int i = 0; i < pages.length; i++) {
            openPage(2 + i, pages[i][0]);
            assertTrue(text(), text().contains(pages[i][1]));
            AppRun.keys(AppRun.RSK);
        }
        AppRun.waitFor("help", () -> AppRun.screen() instanceof HelpScreen2);
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
    }

    @Test
    public void bEachTabHasHelpWhereFeedbackCarriesTheTicketAndTrafficCountsTheBytes() throws Exception {
        AppRun.login("zhangsan", "zs123456");
        // Waits for the update check after login and for its notice to close before any menu is
        // used.
        AppRun.waitFor("the weekly update check", () -> AppConfig.lastUpdateCheck > 0 && !AppConfig.messageBox.visible);
        // The help entry's menu index differs per tab: helpOption[k] belongs to tabs[k], from tab
        // 0, home, to tab 4, notifications.
        int[] helpOption = {5, 4, 1, 1, 0};
        Class<?>[] tabs = {MainScreen.class, ProfileScreen.class, PinyinHelper.class, MessageMenu.class, NotificationMenu.class};
        for (int tab = 0; tab < 5; tab++) {
            Class<?> tabClass = tabs[tab];
            AppRun.waitFor("tab " + tab, () -> tabClass.isInstance(AppRun.screen()) && ScreenNavigator.transition == 0);
            AppRun.menu(helpOption[tab]);
            AppRun.waitFor("help on tab " + tab, () -> AppRun.screen() instanceof HelpScreen2);
            AppRun.keys(AppRun.RSK);
            AppRun.waitFor("back on tab " + tab, () -> tabClass.isInstance(AppRun.screen()));
            // RIGHT moves to the next tab, and after the fifth tab it wraps back to home, as the
            // wait below expects.
            AppRun.keys(AppRun.RIGHT);
        }
        AppRun.waitFor("the home tab", () -> AppRun.screen() instanceof MainScreen);
        AppRun.menu(5);
        row(0);
        // The feedback link carries the session ticket, the platform name and the app version.
        String feedback = "http://3g.social.example/help/guestbook.do?sid=" + AppConfig.ticket + "&mode=" + AppConfig.platformName
                + "(J2ME_GEN)&ver=" + AppConfig.appVersion + "&stage=client";
        AppRun.waitFor("the feedback page", () -> AppRun.platformRequests.contains(feedback));
        // The stub server maps the ticket back to the user id 200001.
        assertEquals(200001L, ((Map<?, ?>) AppRun.model("tickets")).get(AppConfig.ticket));

        // Traffic in KB is the sum of two byte counters divided by 1024 as integers, e.g. 3000 +
        // 1200 bytes gives 4. It is read before and after opening the page because opening may add
        // bytes, so the value shown must lie between the two.
        int before = (Renren2009.flowCount + Dispatcher.totalBytes) / 1024;
        openPage(1, "流量统计");
        int after = (Renren2009.flowCount + Dispatcher.totalBytes) / 1024;
        int shown = Integer.parseInt(text().replaceAll("^当月流量：(\\d+)KB.*", "$1"));
        assertTrue(text(), before > 0 && before <= shown && shown <= after);
        // Without a month roll-over in this session, last month's traffic is zero.
        assertTrue(text(), text().endsWith("上月流量：0KB"));
    }
}
