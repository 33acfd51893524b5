/*
 * Takes the client from a fresh start through the login form's checks, a refused password, and a
 * good login with its first-run activation and device info. It then covers a session the server no
 * longer knows and a login through the proxy gateway. Tests run in name order on one app instance:
 * a1 starts it, and each later test begins where the last left off. openLoginForm waits until the
 * login screen is idle, then opens the input form with FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Alert;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.login.LoginMenu;

/** Log in and the first run, with the error paths: empty field, wrong password, session invalid, proxy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    static void openLoginForm() throws Exception {
        // Waiting for loggingIn to clear keeps FIRE from landing while an earlier login is still
        // running.
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu && !LoginMenu.loggingIn);
        AppRun.keys(AppRun.FIRE);
        AppRun.waitFor("the login form", () -> AppRun.shown() instanceof InputForm);
    }

    @Test
    public void a1EmptyFieldsAreRefusedByTheForm() throws Exception {
        AppRun.start();
        openLoginForm();
        // The form refuses an empty account itself; no session key is set, as the end of the test
        // checks.
        AppRun.submit("", "zs123456");
        assertEquals("帐号不能为空...", ((Alert) AppRun.shown()).getString());
        // A password of one space counts as empty too.
        AppRun.submit("zhangsan", " ");
        assertEquals("密码不能为空...", ((Alert) AppRun.shown()).getString());
        AppRun.waitFor("the form again", () -> AppRun.shown() instanceof InputForm);
        // Cancel is fired through the form's command field rather than by a key.
        AppRun.command(AppRun.shown(), "cancelCommand");
        assertTrue(AppRun.screen() instanceof LoginMenu);
        assertEquals("", AppConfig.sessionKey);
    }

    @Test
    public void a2AWrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        openLoginForm();
        AppRun.submit("zhangsan", "wrong");
        AppRun.confirm("帐号或密码错误");
        assertTrue(AppRun.screen() instanceof LoginMenu);
        assertEquals("", AppConfig.sessionKey);
        // A failed login leaves no saved account record.
        assertNull(IntShortHashMap.readRecord("account_2009"));
    }

    @Test
    public void aGoodAccountReachesTheHomeTabAndIsSaved() throws Exception {
        AppRun.login("zhangsan", "zs123456");
        // The current user id comes from the login answer: 200001 for this account.
        assertEquals("200001", AppConfig.currentUserId);
        AppRun.waitFor("the saved session", () -> IntShortHashMap.readRecord("account_2009") != null);
        AppRun.waitFor("the feed", () -> AppRun.screen().itemCount > 1);
        assertTrue(AppConfig.sessionKey.length() > 0);
    }

    @Test
    public void bTheFirstRunActivatesTheClientAndSendsTheDeviceInfo() throws Exception {
        // The stub model counts activations; a first run makes one.
        assertEquals(1, AppRun.model("activations"));
        Object me = ((Map<?, ?>) AppRun.model("users")).get(200001L);
        // The device info arrives later, as XML that starts with the j2me platform type.
        AppRun.waitFor("the device info", () -> ((String) AppRun.field(me, "deviceInfo")).startsWith("<deviceinfo><platform_type>j2me"));
        assertTrue(!AppConfig.isFirstRun);
    }

    @Test
    public void cASessionInvalidCodeWipesLocalDataAndReturnsToLogin() throws Exception {
        // The update check and its message box must be done first, or the box would take the '*'
        // below.
        AppRun.waitFor("the weekly update notice to go", () -> AppConfig.lastUpdateCheck > 0 && !AppConfig.messageBox.visible);
        synchronized (AppRun.field(AppRun.server, "m")) {
            ((Map<?, ?>) AppRun.model("sessions")).clear();
        }
        AppRun.keys('*');
        AppRun.confirm("会话已过期，请重新登录");
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
        // Both the account and the cached feed records are deleted.
        assertNull(IntShortHashMap.readRecord("account_2009"));
        assertNull(IntShortHashMap.readRecord("newsfeed_2009"));
        assertEquals("", AppConfig.sessionKey);
    }

    @Test
    public void dWithTheProxyBoxTheLoginGoesThroughTheCmwapGateway() throws Exception {
        // The returned list fills with the URIs requested during this login.
        List<URI> asked = AppRun.watchRequests();
        openLoginForm();
        InputForm form = (InputForm) AppRun.shown();
        // The second option, the proxy box, is checked; the first stays unchecked.
        form.optionGroup.setSelectedFlags(new boolean[] {false, true});
        AppRun.submit("lisi", "ls123456");
        AppRun.waitFor("the home tab", () -> AppRun.screen() instanceof MainScreen && AppConfig.currentUserId.equals("200002"));
        // The login request goes to the gateway address rather than straight to the API host.
        assertTrue(asked.toString(), asked.contains(URI.create("http://10.0.0.172:80/CL.do")));
        AppRun.waitFor("the saved session", () -> IntShortHashMap.readRecord("account_2009") != null);
        assertTrue(NetworkManager.useProxy);
    }
}
