/*
 * Exercises the signed-in user's own albums through the UI, in name order, each test starting
 * where the last one stopped. It opens the album list and its photos, comments and replies on a
 * photo, deletes another photo, and refreshes the album list. The photo list screen is kept across
 * tests to check the comment count after posting. The deletion is also checked on the server
 * through the REST API.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BlogTest.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** My own albums (张三): albums with covers, photos with thumbnails, a photo with comments, comment / reply, delete. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlbumTest {
    /**
     * The album's photo list from test b, read again in test c after the posts.
     */
    static Screen photos;

    @Test
    public void aMyAlbumsShowWithCoversAndAreCached() throws Exception {
        login();
        // RIGHT moves to the profile screen, where the albums entry is.
        AppRun.keys(AppRun.RIGHT);
        open(ProfileScreen.class);
        pick("相册");
        open(AlbumListScreen.class);
        ListItem travel = AppRun.screen().getItem(row("旅行"));
        // The album row shows its photo count, 2 before any deletion.
        assertEquals(2, ((FormItem) travel).badgeCount);
        AppRun.waitFor("the cover", () -> travel.thumbImage != null);
        // The album list must also be written to the albums_2009 record.
        assertTrue(new String(IntShortHashMap.readRecord("albums_2009"), "UTF-8").contains("旅行"));
    }

    @Test
    public void bAnAlbumShowsItsPhotosAndAPhotoShowsLargeWithItsComments() throws Exception {
        pick("旅行");
        photos = open(DetailList.class);
        ListItem photo = AppRun.screen().getItem(row("故宫"));
        AppRun.waitFor("the thumbnail", () -> photo.thumbImage != null);
        pick("长城");
        open(CommentListScreen.class);
        row("好壮观！");
        // Row 0 of the comment screen carries the large photo once it has loaded.
        AppRun.waitFor("the large photo", () -> AppRun.screen().getItem(0).mainImage != null);
    }

    @Test
    public void cACommentAndAReplyShowAndTheCountRises() throws Exception {
        pick("发表评论");
        fill("okCommand", false, "我拍的");
        AppRun.confirm("评论回复成功。");
        row("我拍的");
        pick("好壮观！");
        // FIRE on a comment opens the reply form for it.
        AppRun.keys(AppRun.FIRE);
        fill("okCommand", false, "谢谢夸奖");
        AppRun.confirm("评论回复成功。");
        row("谢谢夸奖");
        // The 长城 row in the kept photo list must now count 3 comments.
        for (int i = 0; i < photos.itemCount; i++) if ("长城".equals(photos.getItem(i).extra)) assertEquals(3, photos.getItem(i).commentCount);
    }

    @Test
    public void dDeleteAPhotoAndItsRowGoes() throws Exception {
        AppRun.keys(AppRun.RSK);
        open(DetailList.class);
        select("故宫");
        AppRun.menu(1);
        ask("确定要删除该照片吗？");
        AppRun.confirm("照片已成功删除。");
        assertFalse(has("故宫"));
        assertTrue(has("长城"));
        // Checks on the server, through zhangsan's API session, that the photo is gone from album
        // 3001.
        assertFalse(AppRun.api("zhangsan", "zs123456", "method", "phoneclient.getPhotos", "v", "1.2", "aid", "3001", "uid", "200001").contains("故宫"));
    }

    @Test
    public void eTheAlbumListMenuRefreshesAndGoesHome() throws Exception {
        AppRun.keys(AppRun.RSK);
        open(AlbumListScreen.class);
        // The album list's options menu has exactly these two labels, read by reflection.
        assertArrayEquals(new String[] {"刷新", "返回主界面"}, (String[]) AppRun.field(AppRun.screen().optionsMenu, "items"));
        assertEquals(2, ((FormItem) AppRun.screen().getItem(row("旅行"))).badgeCount);
        AppRun.menu(0);
        // After refresh, the album's count falls to 1 because of the deletion in test d.
        AppRun.waitFor("the count after the delete", () -> ((FormItem) AppRun.screen().getItem(row("旅行"))).badgeCount == 1);
        AppRun.menu(1);
        open(ProfileScreen.class);
    }
}
