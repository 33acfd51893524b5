/*
 * Tests the debug mode switches and the server address form, with tests run in name order: the
 * first one starts the app, and each later one continues on the screen the one before left. Either
 * a keypad code on the login screen or five taps on the help title turns debug mode on. After
 * that, # opens the log form and * turns debug mode off. On the login screen the right soft key
 * opens a form with three server addresses, and the next login uses the saved values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.login.LoginMenu;

/** Debug mode: the keypad code or five taps on help's title; # shows the log, * closes it, LoginMenu's back key edits the servers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionDebugTest {
    static void debugLogShows() throws Exception {
        // The log form is recognised by its title, and its text starts with the platform name on a
        // line of its own.
        AppRun.waitFor("the log form", () -> AppRun.shown() instanceof InputForm && ((InputForm) AppRun.shown()).getTitle().equals("Debug"));
        assertTrue(((InputForm) AppRun.shown()).primaryField.getString().startsWith(AppConfig.platformName + "\n"));
        // Cancel closes the log and returns to the canvas.
        AppRun.command(AppRun.shown(), "cancelCommand");
        AppRun.waitFor("the canvas", () -> AppRun.shown() == AppConfig.mainCanvas);
    }

    static void notice(String text) throws Exception {
        // Waits both for the notice and for it to close, so the next step starts with no notice
        // shown.
        AppRun.waitFor(text, () -> AppConfig.messageBox.visible && AppRun.message().equals(text));
        AppRun.waitFor("the notice to close by itself", () -> !AppConfig.messageBox.visible);
    }

    @Test
    public void aTheKeypadCodeOpensDebugModeHashShowsTheLogAndStarClosesIt() throws Exception {
        AppRun.start();
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
        // The code sets the debug flag at once, before its notice appears.
        AppRun.keys('#', '0', '9', '0', '5', '0', '8');
        assertTrue(DebugLog.debugMode);
        notice("Debug mode is opening...");
        AppRun.keys('#');
        debugLogShows();
        AppRun.keys('*');
        assertFalse(DebugLog.debugMode);
        notice("Debug mode was closed...");
        // With debug mode off, # opens nothing and the canvas stays shown.
        AppRun.keys('#');
        assertTrue(AppRun.shown() == AppConfig.mainCanvas);
    }

    @Test
    public void bFiveTapsOnHelpsTitleOpenDebugModeTheSixthTheLog() throws Exception {
        // Menu item 1 on the login screen opens help.
        AppRun.menu(1);
        AppRun.waitFor("help", () -> AppRun.screen() instanceof HelpScreen2);
        for (int i = 0; i < 5; i++) {
            // Taps at the top centre hit the title bar: five turn debug mode on and a sixth opens
            // the log.
            AppConfig.mainCanvas.pointerPressed(MainCanvas.width / 2, 10);
            AppConfig.mainCanvas.pointerReleased(MainCanvas.width / 2, 10);
        }
        assertTrue(DebugLog.debugMode);
        notice("Debug mode is opening...");
        AppConfig.mainCanvas.pointerPressed(MainCanvas.width / 2, 10);
        AppConfig.mainCanvas.pointerReleased(MainCanvas.width / 2, 10);
        debugLogShows();
        // Back from help leads to the login screen, where the next test starts.
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
    }

    static InputForm serverForm() throws Exception {
        // The server form is told apart from the log form by its title.
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the server form", () -> AppRun.shown() instanceof InputForm && ((InputForm) AppRun.shown()).getTitle().equals("Debug Mode"));
        return (InputForm) AppRun.shown();
    }

    @Test
    public void cOnTheLoginScreenTheBackKeyEditsTheServersTheNextLoginUses() throws Exception {
        InputForm form = serverForm();
        assertEquals(AppConfig.loginUrl, form.primaryField.getString());
        // A wrong login address makes the next login fail with the connection notice and stay on
        // the login screen.
        form.primaryField.setString("http://login.api.social.example/nothing.do");
        AppRun.command(form, "okCommand");
        LoginTest.openLoginForm();
        AppRun.submit("zhangsan", "zs123456");
        AppRun.confirm("暂时无法连接到服务器，请稍后再试。");
        assertTrue(AppRun.screen() instanceof LoginMenu);

        form = serverForm();
        // Restore puts the default addresses back in all three fields, and OK then saves them.
        AppRun.command(form, "restoreCommand");
        assertEquals("http://login.api.social.example/CL.do", form.primaryField.getString());
        assertEquals("http://m1.api.social.example/restserver.do", form.secondaryField.getString());
        assertEquals("http://m.talk.social.example", form.thirdField.getString());
        AppRun.command(form, "okCommand");
        // Requests are recorded from here on, so only this login's addresses are checked.
        List<URI> asked = AppRun.watchRequests();
        AppRun.login("zhangsan", "zs123456");
        AppRun.waitFor("the feed", () -> AppRun.screen().itemCount > 1);
        assertTrue(asked.toString(), asked.contains(URI.create("http://login.api.social.example/CL.do")));
        assertTrue(asked.toString(), asked.contains(URI.create("http://m1.api.social.example/restserver.do")));
    }
}
