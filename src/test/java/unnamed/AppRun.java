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
    /**
     * Negative codes are the soft, fire and arrow keys as the MainCanvas receives them.
     */
    public static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;
    public static StubServer server;

    /** Starts the stub server and the MIDlet once per JVM and waits for the login screen (or the home tab, after auto-login). */
    public static synchronized void start() throws Exception {
        // Once per JVM. Later test classes reuse the same app and stub, so their state carries
        // over.
        if (server != null) return;
        // Port 0 lets the stub take any free port.
        server = StubServer.start(0, "stubs/seed.txt");
        // Every HttpURLConnection, whatever its host, goes through this proxy to the stub. That is
        // why the API hosts below resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The system class loader lets the tests reach the same static fields the MIDlet uses.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/jad/Renren2009.jad", Renren2009.class.getName()});
        waitFor("the first screen", () -> ScreenNavigator.currentScreen != null && AppConfig.mainCanvas != null);
    }

    public interface Check { boolean ok() throws Exception; }

    public static void waitFor(String what, Check check) throws Exception {
        // Polls every 50 ms for up to 20 s. A check that throws counts as not yet, and the last
        // exception is attached to the failure.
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
            waitFor("the screen transition to end", () -> ScreenNavigator.transition == 0); // MainCanvas drops keys meanwhile
            AppConfig.mainCanvas.keyPressed(code);
            AppConfig.mainCanvas.keyReleased(code);
            // Gives the app time to react before the next key.
            Thread.sleep(120);
        }
    }

    public static Screen screen() {
        return ScreenNavigator.currentScreen;
    }

    public static Displayable shown() {
        return Renren2009.display.getCurrent();
    }

    /** Types the values into the text fields of the form on display, in order, ticks the given choices, and presses its OK command. */
    public static void submit(String... values) throws Exception {
        waitFor("a form", () -> shown() instanceof Form);
        Form form = (Form) shown();
        // Values fill the text fields in form order, and other items are skipped. Values beyond
        // the last text field are ignored.
        for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
            if (form.get(i) instanceof TextField) ((TextField) form.get(i)).setString(values[v++]);
        }
        command(form, "okCommand");
    }

    public static void command(Displayable form, String field) throws Exception {
        // getDeclaredField looks only in the form's own class, not its superclasses.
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
        // The home tab alone is not enough: the user id must be set as well.
        waitFor("the home tab", () -> screen() instanceof MainScreen && AppConfig.currentUserId.length() > 0);
    }

    /** A field's value by reflection (target a Class for a static field). */
    public static Object field(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    /** A field of the stub server's in-memory model (stubs/src/stubserver/Model.java): content changed behind the app's back. */
    public static Object model(String name) throws Exception {
        return field(field(server, "m"), name);
    }

    /** The text of the MessageBox shown last. */
    public static String message() throws Exception {
        StringBuilder sb = new StringBuilder();
        // The lines are joined without a separator.
        for (String line : (String[]) field(AppConfig.messageBox, "lines")) sb.append(line);
        return sb.toString();
    }

    /** Waits for the MessageBox to show the text, then closes it with LSK (确认) as the user does. */
    public static void confirm(String text) throws Exception {
        waitFor("the message " + text, () -> AppConfig.messageBox.visible && message().equals(text));
        keys(LSK);
        waitFor("the message to close", () -> !AppConfig.messageBox.visible);
    }

    private static final java.util.Map<String, String> apiKeys = new java.util.HashMap<>();

    /** Calls the REST server over HTTP as another seeded user (logged in on first use); params: name, value pairs. Returns the JSON answer. */
    public static String api(String account, String password, String... params) throws Exception {
        start();
        if (!apiKeys.containsKey(account)) {
            // The password is sent hashed, in lower case. The session key is kept per account for
            // the rest of the JVM.
            String r = post("http://login.api.meltavex.com/CL.do", "user=" + account + "&password=" + Hasher.hash(password).toLowerCase());
            apiKeys.put(account, r.replaceAll(".*\"session_key\":\"([^\"]+)\".*", "$1"));
        }
        StringBuilder q = new StringBuilder("api_key=YOUR_API_KEY&session_key=" + apiKeys.get(account));
        // Values are URL-encoded and names are not. An odd trailing name is ignored.
        for (int i = 0; i + 1 < params.length; i += 2) q.append('&').append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
        return post("http://m1.api.meltavex.com/restserver.do", q.toString());
    }

    private static String post(String url, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The "\A" delimiter reads the whole body as one token. An empty body gives "".
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    /** Presses LEFT or RIGHT on a tab and waits for the tab switch and the title strip's slide to end. */
    public static void tabKey(int key) throws Exception {
        keys(key);
        // The title strip can still be sliding after the screen transition ends.
        waitFor("the tab switch", () -> ScreenNavigator.transition == 0 && !(Boolean) field(ImageCarousel.class, "scrollingLeft")
                && !(Boolean) field(ImageCarousel.class, "scrollingRight"));
    }

    private static final java.util.Map<String, String> talkIds = new java.util.HashMap<>();

    /** Another seeded user on the talk server (logged in to it on first use, which shows him online to his friends).
     *  path null: just log in; "wap_comet_get?mid=N": a long-poll; "wap_comet_broadcast": body is the sendlist. Returns the unzipped answer. */
    public static String talk(String account, String password, String path, String body) throws Exception {
        start();
        if (!talkIds.containsKey(account)) {
            String r = post(AppConfig.loginUrl, "user=" + account + "&password=" + Hasher.hash(password).toLowerCase());
            String uid = r.replaceAll(".*\"uid\":(\\d+).*", "$1");
            // The login ticket serves as pw for a first long-poll with mid=0. Its trimmed answer
            // is the sid kept with the uid.
            talkIds.put(account, "uid=" + uid + "&sid=" + post(AppConfig.talkServerUrl + "/wap_comet_get?uid=" + uid + "&pw="
                    + r.replaceAll(".*\"ticket\":\"([^\"]+)\".*", "$1") + "&mid=0", "").trim());
        }
        if (path == null) return "";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppConfig.talkServerUrl + "/" + path
                + (path.indexOf('?') < 0 ? "?" : "&") + talkIds.get(account)).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body == null ? new byte[0] : body.getBytes("UTF-8"));
        java.io.InputStream in = c.getInputStream();
        // Answers sent gzipped are unzipped before reading.
        if ("gzip".equals(c.getContentEncoding())) in = new java.util.zip.GZIPInputStream(in);
        java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /** Opens the options menu of the screen on display (LSK), moves the selection to item index (UP / DOWN) and chooses it (LSK). */
    public static void menu(int index) throws Exception {
        keys(LSK);
        waitFor("the options menu", () -> screen().optionsMenu.visible);
        while (screen().optionsMenu.selectedIndex != index) keys(screen().optionsMenu.selectedIndex < index ? DOWN : UP);
        keys(LSK);
    }

    /** URLs the MIDlet asked the phone to open with platformRequest (headless MicroEmulator reports each as a message). */
    public static final java.util.List<String> platformRequests = new java.util.Vector<>();
    static {
        // Registered once, in the static initialiser. A Vector is used because messages can arrive
        // on another thread.
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> {
            String p = "MIDlet requests that the device handle the following URL: ";
            if (text != null && text.startsWith(p)) platformRequests.add(text.substring(p.length()));
        });
    }

    /** Starts as start() does, with phone memory: MicroEmulator's JSR-75 extension (org.microemu.cldc.file.FileSystem, what
     *  --impl registers) rooted on fsRoot, whose sub-folders are the roots (file:///root1/...); config2.xml would give fsRoot. */
    public static void startWithFiles(java.io.File fsRoot) throws Exception {
        start();
        java.util.Map<String, String> p = new java.util.HashMap<>();
        // fsRoot gets a trailing slash.
        p.put("fsRoot", fsRoot.getAbsolutePath() + "/");
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).registerImplementation("org.microemu.cldc.file.FileSystem", p, true);
    }

    /** Records the URIs of the HTTP requests made from now on (a ProxySelector that notes each one; the JVM proxy still takes them to the stub). */
    public static java.util.List<java.net.URI> watchRequests() {
        java.util.List<java.net.URI> seen = new java.util.Vector<>();
        java.net.ProxySelector jvm = java.net.ProxySelector.getDefault();
        // Replaces the JVM-wide default for the rest of the run. Each call wraps the previous
        // selector, so lists from earlier calls keep growing.
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            public java.util.List<java.net.Proxy> select(java.net.URI uri) { seen.add(uri); return jvm.select(uri); }
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) { jvm.connectFailed(uri, sa, e); }
        });
        return seen;
    }
}
