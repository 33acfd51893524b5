package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.meltavex.login.LoginMenu;

public class StartTest {
    @Test
    public void startsThroughTheLoadingScreenToTheLoginScreen() throws Exception {
        AppRun.start();
        AppRun.waitFor("the login screen", () -> AppRun.screen() instanceof LoginMenu);
        assertTrue(AppRun.shown() == AppConfig.mainCanvas);
    }
}
