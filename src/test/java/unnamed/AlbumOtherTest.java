/*
 * Walks through 李四's password-protected album as 张三 would, in name order, each test continuing
 * from the screen the previous one left. Posts made through the app are checked against 李四's feed,
 * fetched over the REST API as 李四. A photo deleted on the server behind the app's back must show a
 * notice when opened.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BlogTest.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 李四's protected album seen by 张三 from the feed: password (kept on refresh), sharing a photo and the album, a deleted photo. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlbumOtherTest {
    static String lisiFeed() throws Exception {
        // Logs in to the API as lisi on first use and returns the raw JSON of his first 30 feed
        // entries.
        return AppRun.api("lisi", "ls123456", "method", "phoneclient.getFeedList", "offset", "0", "limit", "30");
    }

    @Test
    public void aAProtectedAlbumFromTheFeedAsksForItsPassword() throws Exception {
        login();
        pick("私人相册");
        AppRun.keys(AppRun.FIRE);
        open(DetailList.class);
        AppRun.waitFor("the password form", () -> AppRun.shown() instanceof InputForm);
        // Enters the album password; the photo row must then appear with item type 18.
        fill("okCommand", false, "secret");
        assertEquals(18, AppRun.screen().getItem(row("合影")).type);
    }

    @Test
    public void aBRefreshKeepsThePasswordAndReloadsThePhotos() throws Exception {
        // The old row object is kept so that a reload can be detected by the row no longer being
        // the same object.
        ListItem before = AppRun.screen().getItem(row("合影"));
        AppRun.menu(0);
        // Waits until either the password form reappears or the photo row has been replaced; the
        // assertion then tells the two outcomes apart.
        AppRun.waitFor("the reload", () -> AppRun.shown() instanceof InputForm || has("合影") && AppRun.screen().getItem(row("合影")) != before);
        assertFalse("asked for the password again", AppRun.shown() instanceof InputForm);
    }

    @Test
    public void bShareAPhotoAndItIsInTheFriendsFeed() throws Exception {
        pick("合影");
        open(CommentListScreen.class);
        AppRun.menu(2);
        fill("okCommand", false, "好照片");
        AppRun.confirm("分享成功。");
        // The shared photo must appear as a type-32 entry carrying the comment text and the album
        // name.
        assertTrue(lisiFeed().contains("\"type\":32,\"feed_id\""));
        assertTrue(lisiFeed().contains("\"content\":\"好照片\",\"album_name\":\"合影\""));
    }

    @Test
    public void cShareTheAlbumAndItIsInTheFriendsFeed() throws Exception {
        // RSK goes back from the photo to the album list.
        AppRun.keys(AppRun.RSK);
        open(DetailList.class);
        AppRun.menu(1);
        fill("okCommand", false, "好相册");
        AppRun.confirm("分享成功。");
        assertTrue(lisiFeed().contains("\"content\":\"好相册\",\"album_name\":\"私人相册\""));
    }

    @Test
    public void dADeletedPhotoShowsItsNoticeAndGoesBack() throws Exception {
        // Deletes photo 4003 on the server as lisi, so the app still lists a photo that no longer
        // exists.
        AppRun.api("lisi", "ls123456", "method", "photos.delete", "v", "1.1", "type", "0", "ids", "4003");
        pick("合影");
        AppRun.confirm("该照片已被删除。");
        open(DetailList.class);
    }
}
