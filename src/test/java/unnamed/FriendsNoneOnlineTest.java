package unnamed;

import static unnamed.AppRun.*;

import org.junit.Test;

/** The friends tab when no friend is on the talk server. */
public class FriendsNoneOnlineTest {
    @Test
    public void tab2SaysNoFriendIsOnline() throws Exception {
        // Nobody is on the talk server here, so the only row is the notice.
        login("zhangsan", "zs123456");
        confirm("当前已是最新版本");
        tabKey(RIGHT);
        tabKey(RIGHT);
        waitFor("没有在线好友", () -> screen() instanceof PinyinHelper && screen().itemCount == 1
                && "没有在线好友".equals(screen().getItem(0).content));
    }
}
