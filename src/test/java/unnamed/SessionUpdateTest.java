package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.meltavex.login.Renren2009;

/** Check for a new version: the weekly check in the first home load, then Home 检查新版本 before and after a new build. */
public class SessionUpdateTest {
    @Test
    public void theHomeLoadChecksWeeklyAndTheMenuCheckQuitsOnANewVersion() throws Exception {
        // Taken before login, so the weekly check's timestamp must be at or after it.
        long t0 = System.currentTimeMillis();
        AppRun.login("zhangsan", "zs123456");
        AppRun.waitFor("the weekly check's notice", () -> AppConfig.messageBox.visible && AppRun.message().equals("当前已是最新版本"));
        assertTrue(AppConfig.lastUpdateCheck >= t0);
        AppRun.waitFor("the notice to close by itself", () -> !AppConfig.messageBox.visible);

        AppRun.menu(4);
        AppRun.waitFor("no update", () -> AppConfig.messageBox.visible && AppRun.message().equals("当前已是最新版本"));
        AppRun.waitFor("the notice to close by itself", () -> !AppConfig.messageBox.visible);

        // The build is set by reflection on the stub's model; the next menu check compares it with
        // the app's own.
        Object model = AppRun.field(AppRun.server, "m");
        synchronized (model) { // the server now offers build 20100301
            java.lang.reflect.Field build = model.getClass().getDeclaredField("build");
            build.setAccessible(true);
            build.set(model, "20100301");
        }
        AppRun.menu(4);
        // The current build comes from the JAD and the new one from the stub.
        AppRun.waitFor("the update", () -> AppConfig.messageBox.visible && AppRun.message().equals("发现新版本 20100301（当前 20100202），是否退出并下载？"));
        assertNotNull(MIDletBridge.getMIDletContext(Renren2009.instance));
        AppRun.keys(AppRun.LSK);
        AppRun.waitFor("the MIDlet to quit", () -> MIDletBridge.getMIDletContext(Renren2009.instance) == null);
        // Quitting for the download still saves the traffic store.
        assertNotNull(IntShortHashMap.readRecord("flow_2009"));
    }
}
