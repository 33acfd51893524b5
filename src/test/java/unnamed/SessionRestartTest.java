/*
 * Tests quitting and restarting the phone three times against one stub server. With auto-login
 * off, quitting removes the account, feed and notice records but keeps the traffic record. With
 * auto-login on, the caches are saved, and the next power-on logs in by itself and shows the saved
 * feed before the server's newer one. Each power-on loads a fresh copy of the app classes through
 * phone(), so static state starts empty while the record store on disk and the server carry over.
 * The steps run in order inside one test, and the second step's traffic count passes into the
 * third.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.meltavex.login.LoginMenu;
import com.meltavex.login.Renren2009;

import stubserver.StubServer;

/**
 * Quit and auto-login on restart. Each power-on of the phone runs in a class loader of its own (fresh
 * static state, as a new VM on the phone) from its JAD, with MicroEmulator's file record store under one temp
 * user.home kept from one power-on to the next; the stub server stays up in between.
 */
public class SessionRestartTest {
    /** Runs Phone.step(args) in a freshly powered-on phone. */
    static Object phone(String step, Object... args) throws Throwable {
        // Child-first loader: app and emulator classes are defined from its own copy of the class
        // path, so each power-on gets fresh statics. Names starting with java., stubserver. or
        // org.junit. go to the parent, so the server object and assertion errors are shared with
        // the test.
        URLClassLoader loader = new URLClassLoader(classpath(), SessionRestartTest.class.getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("java.") || name.startsWith("stubserver.") || name.startsWith("org.junit.")) return super.loadClass(name, resolve);
                // Returns a class this loader has already defined, so each name is defined only
                // once.
                Class<?> c = findLoadedClass(name);
                try {
                    return c != null ? c : findClass(name);
                } catch (ClassNotFoundException e) {
                    // Names not found on the class path fall back to the parent.
                    return super.loadClass(name, resolve);
                }
            }
        };
        // Only public methods are listed, so the steps can be called but the package-private
        // helpers cannot; the first method with the given name is invoked statically with args.
        for (java.lang.reflect.Method m : loader.loadClass(Phone.class.getName()).getMethods()) {
            if (m.getName().equals(step)) {
                try {
                    return m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the step's own exception so that assertion failures reach JUnit
                    // unchanged.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(step);
    }

    static URL[] classpath() throws Exception {
        // Turns each entry of the JVM's class path into a URL for the loader.
        String[] parts = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[parts.length];
        for (int i = 0; i < parts.length; i++) urls[i] = new File(parts[i]).toURI().toURL();
        return urls;
    }

    @Test
    public void quitSavesTheCachesAndAutoLoginSkipsTheLoginScreenOnRestart() throws Throwable {
        // A temporary user.home holds the file record store for all three power-ons and is deleted
        // at the end.
        java.nio.file.Path home = Files.createTempDirectory("phone");
        System.setProperty("user.home", home.toString());
        // Port 0 lets the server choose a port, and the proxy properties then send the app's HTTP
        // requests to it.
        AppRun.server = StubServer.start(0, "stubs/seed.txt");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(AppRun.server.port()));
        try {
            phone("loginAndQuitWithAutoLoginOff", AppRun.server);
            int lastMonth = (Integer) phone("loginWithAutoLoginAndQuit", AppRun.server);
            // Posted between the second and third power-on, so only a freshly fetched feed can
            // contain it.
            AppRun.api("lisi", "ls123456", "method", "users.setStatus", "status", "重启之后的新状态");
            phone("restartShowsTheCachedFeedThenTheFreshOne", AppRun.server, lastMonth);
        } finally {
            // Deletes the deepest paths first, so each directory is empty when it is removed.
            Files.walk(home).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Runs inside one phone's class loader. */
    public static class Phone {
        static void powerOn(Object server) throws Exception {
            AppRun.server = (StubServer) server;
            // Starts the MIDlet headless with a file record store under user.home and with
            // properties read from the JAD.
            Headless.main(new String[] {"--rms", "file", "--propertiesjad", "src/main/jad/Renren2009.jad", "--appclassloader", "system", Renren2009.class.getName()});
            // Ready once a screen exists and the canvas is on display.
            AppRun.waitFor("the first screen", () -> AppRun.screen() != null && AppRun.shown() == AppConfig.mainCanvas);
        }

        static void login(boolean autoLogin) throws Exception {
            assertTrue(AppRun.screen() instanceof LoginMenu);
            AppRun.keys(AppRun.FIRE);
            AppRun.waitFor("the login form", () -> AppRun.shown() instanceof InputForm);
            ((InputForm) AppRun.shown()).optionGroup.setSelectedFlags(new boolean[] {autoLogin, false});
            AppRun.submit("zhangsan", "zs123456");
            AppRun.waitFor("the feed", () -> AppRun.screen() instanceof MainScreen && AppRun.screen().itemCount > 1);
            // Waits out the update check and its notice before any menu choice.
            AppRun.waitFor("the weekly update check", () -> AppConfig.lastUpdateCheck > 0 && !AppConfig.messageBox.visible);
        }

        static void quit(int option, String question) throws Exception {
            // The MIDlet must be running before quitting; confirming with the left soft key
            // destroys it, which removes its context.
            assertNotNull(MIDletBridge.getMIDletContext(Renren2009.instance));
            AppRun.menu(option);
            AppRun.waitFor("the question", () -> AppConfig.messageBox.visible && AppRun.message().equals(question));
            AppRun.keys(AppRun.LSK);
            AppRun.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(Renren2009.instance) == null);
        }

        static String feed() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < AppRun.screen().itemCount; i++) sb.append(AppRun.screen().getItem(i).content).append('\n');
            return sb.toString();
        }

        public static void loginAndQuitWithAutoLoginOff(Object server) throws Exception {
            powerOn(server);
            login(false);
            quit(7, "真的要退出手机乐聊吗？");
            // With auto-login off, only the traffic record of these is left after quitting.
            for (String store : new String[] {"account", "newsfeed", "notice"}) assertNull(store, IntShortHashMap.readRecord(store + "_2009"));
            assertNotNull(IntShortHashMap.readRecord("flow_2009"));
        }

        public static int loginWithAutoLoginAndQuit(Object server) throws Exception {
            powerOn(server);
            login(true);
            // Visits the profile and letters tabs so that their caches exist to be saved.
            AppRun.keys(AppRun.RIGHT);
            AppRun.waitFor("my profile", () -> AppRun.screen() instanceof ProfileScreen && ProfileScreen.instance.tags != null);
            AppRun.keys(AppRun.RIGHT, AppRun.RIGHT);
            AppRun.waitFor("my letters", () -> AppRun.screen() instanceof MessageMenu && AppRun.screen().itemCount > 0);
            // Setting the traffic month to the previous one makes the next power-on roll this
            // count into last month's, e.g. a current index of 0 gives (0 + 11) % 12 = 11.
            Renren2009.flowMonth = (Clock.currentMonthIndex() + 11) % 12; // this phone was switched on last month
            // On the letters tab, quit is menu option 3.
            quit(3, "真的要退出手机人人吗？");
            for (String store : new String[] {"account", "newsfeed", "profile", "letter", "notice", "flow"})
                assertNotNull(store, IntShortHashMap.readRecord(store + "_2009"));
            // More than 1 KB of traffic, so last month's figure shown later is at least 1 KB.
            assertTrue(Renren2009.flowCount > 1024);
            return Renren2009.flowCount;
        }

        public static void restartShowsTheCachedFeedThenTheFreshOne(Object server, int lastMonth) throws Exception {
            // While this block holds the lock, the screen can show only cached content; the fresh
            // status appears after the lock is released.
            synchronized (AppRun.field(server, "m")) { // the server answers late: the saved feed shows first
                powerOn(server);
                // Auto-login skips the login screen and opens on the home tab.
                assertTrue(AppRun.screen() instanceof MainScreen);
                AppRun.waitFor("the saved feed", () -> AppRun.screen().itemCount > 1);
                assertTrue(feed().contains("今天天气不错，适合出去走走"));
                assertFalse(feed().contains("重启之后的新状态"));
            }
            AppRun.waitFor("the fresh feed", () -> feed().contains("重启之后的新状态"));
            assertEquals("200001", AppConfig.currentUserId);
            // The month roll-over moved the count from quit time into last month's.
            assertEquals(lastMonth, Renren2009.flowPrevCount);
            AppRun.menu(5);
            SessionHelpTest.openPage(1, "流量统计");
            // Shown in whole KB by integer division, e.g. 5000 bytes show as 4KB.
            assertTrue(String.join("", AppRun.screen().getItem(0).options).endsWith("上月流量：" + lastMonth / 1024 + "KB"));
            AppRun.keys(AppRun.RSK); // about: the version from the JAD
            SessionHelpTest.openPage(5, "关于");
            assertTrue(String.join("", AppRun.screen().getItem(0).options).contains("版本：2.0.20100202"));
        }
    }
}
