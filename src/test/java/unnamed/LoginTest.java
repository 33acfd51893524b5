package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {
    @Test
    public void aGoodAccountReachesTheHomeTabAndIsSaved() throws Exception {
        AppRun.login("zhangsan", "zs123456");
        assertEquals("200001", AppConfig.currentUserId);
        AppRun.waitFor("the saved session", () -> IntShortHashMap.readRecord("account_2009") != null);
        AppRun.waitFor("the feed", () -> AppRun.screen().itemCount > 1);
        assertTrue(AppConfig.sessionCookie.length() > 0);
    }
}
