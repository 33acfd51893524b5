package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import com.meltavex.login.LoginMenu;
import com.meltavex.login.Renren2009;

import stubserver.StubServer;

/** Test helper: the stub server in-process, the MIDlet in headless MicroEmulator, and keys / form input as a user gives them. */
public final class AppRun {
    public static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;
    public static StubServer server;

    /** Starts the stub server and the MIDlet once per JVM and waits for the login screen (or the home tab, after auto-login). */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = StubServer.start(0, "stubs/seed.txt");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Headless.main(new String[] {"--appclassloader", "system", Renren2009.class.getName()});
        waitFor("the first screen", () -> ScreenNavigator.cachedScreen != null && AppConfig.mainCanvas != null);
    }

    public interface Check { boolean ok() throws Exception; }

    public static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) return;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    /** Presses and releases each key on the MainCanvas, as the phone's keypad does. */
    public static void keys(int... codes) throws Exception {
        for (int code : codes) {
            AppConfig.mainCanvas.keyPressed(code);
            AppConfig.mainCanvas.keyReleased(code);
            Thread.sleep(120);
        }
    }

    public static Screen screen() {
        return ScreenNavigator.cachedScreen;
    }

    public static Displayable shown() {
        return Renren2009.display.getCurrent();
    }

    /** Types the values into the text fields of the form on display, in order, ticks the given choices, and presses its OK command. */
    public static void submit(String... values) throws Exception {
        waitFor("a form", () -> shown() instanceof Form);
        Form form = (Form) shown();
        for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
            if (form.get(i) instanceof TextField) ((TextField) form.get(i)).setString(values[v++]);
        }
        command(form, "okCommand");
    }

    public static void command(Displayable form, String field) throws Exception {
        Field f = form.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((CommandListener) form).commandAction((Command) f.get(form), form);
    }

    /** Logs in through the login form, as the user types it. */
    public static void login(String account, String password) throws Exception {
        start();
        waitFor("the login screen", () -> screen() instanceof LoginMenu);
        keys(FIRE);
        submit(account, password);
        waitFor("the home tab", () -> screen() instanceof MainScreen && AppConfig.currentUserId.length() > 0);
    }
}
