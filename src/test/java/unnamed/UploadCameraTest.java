package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 拍照上传 with the camera stand-in (stubs/src/javax/microedition/media), to the mobile album or as the avatar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadCameraTest {
    @BeforeClass
    public static void login() throws Exception {
        // Set before the camera opens, so snapshots are taken as JPEG.
        System.setProperty("video.snapshot.encodings", "encoding=jpeg");
        AppRun.login("zhangsan", "zs123456");
        // Dismisses the weekly check's notice once for the whole class.
        AppRun.confirm("当前已是最新版本");
    }

    /** Presses FIRE once the camera runs and waits for the photo with its size and the two buttons; returns the JPEG. */
    static byte[] shoot() throws Exception {
        AppRun.waitFor("the camera", () -> AppRun.screen() instanceof CameraScreen && (Boolean) AppRun.field(AppRun.screen(), "isPlayerStarted"));
        AppRun.keys(AppRun.FIRE);
        // Four items once the photo is in: the size in item 1, upload in item 2 and set as avatar
        // in item 3.
        AppRun.waitFor("the photo", () -> AppRun.screen().itemCount == 4);
        byte[] jpeg = (byte[]) AppRun.field(AppRun.screen(), "snapshotData");
        // Size in whole KB, e.g. 25000 bytes shows as 24KB.
        assertEquals("照片分辨率：320 x 240，照片大小：" + jpeg.length / 1024 + "KB", AppRun.screen().getItem(1).content);
        assertEquals("上传照片", AppRun.screen().getItem(2).content);
        assertEquals("设置为头像", AppRun.screen().getItem(3).content);
        return jpeg;
    }

    static Object me() throws Exception {
        return ((Map<?, ?>) AppRun.model("users")).get(200001L);
    }

    @Test
    public void aTakeAPhotoOnTheHomeTabAndUploadIt() throws Exception {
        AppRun.menu(1);
        byte[] jpeg = shoot();
        // The stub answers nothing while this is held, so the upload is still pending when it is
        // counted.
        synchronized (AppRun.field(AppRun.server, "m")) {   // the stub answers nothing while held
            AppRun.keys(AppRun.FIRE);
            assertEquals(1, ApiRequestHandler.pendingUploads);
        }
        AppRun.confirm("照片已成功上传至 [手机相册]。");
        assertEquals(0, ApiRequestHandler.pendingUploads);
        Object album = ((Map<?, ?>) AppRun.model("albums")).get(AppRun.field(me(), "mobileAid"));
        assertEquals("手机相册", AppRun.field(album, "name"));
        assertArrayEquals(jpeg, (byte[]) AppRun.field(((List<?>) AppRun.field(album, "photos")).get(0), "data"));
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the home tab", () -> AppRun.screen() instanceof MainScreen);
    }

    @Test
    public void bRetakeOnTheProfileAndSetAsAvatar() throws Exception {
        AppRun.tabKey(AppRun.RIGHT);
        AppRun.waitFor("the profile tab", () -> AppRun.screen() instanceof ProfileScreen);
        AppRun.keys(AppRun.RSK);
        byte[] first = shoot();
        // LSK discards the photo and empties the list until the next shot.
        AppRun.keys(AppRun.LSK);
        assertEquals(0, AppRun.screen().itemCount);
        byte[] jpeg = shoot();
        // The second shot must differ, so the avatar checked below is the retaken photo.
        assertFalse(java.util.Arrays.equals(first, jpeg));
        AppRun.keys(AppRun.DOWN, AppRun.FIRE);
        // The avatar takes effect on the next login, hence the switch user and second login.
        AppRun.confirm("头像已设置成功，将在下次登录客户端后生效。");
        assertArrayEquals(jpeg, (byte[]) AppRun.field(me(), "avatar"));
        AppRun.keys(AppRun.RSK);
        AppRun.waitFor("the profile", () -> AppRun.screen() instanceof ProfileScreen);
        AppRun.tabKey(AppRun.LEFT);   // the next login: 切换用户 on the home tab, then log in again
        AppRun.waitFor("the home tab", () -> AppRun.screen() instanceof MainScreen);
        AppRun.menu(6);
        AppRun.confirm("切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
        AppRun.login("zhangsan", "zs123456");
        AppRun.tabKey(AppRun.RIGHT);
        AppRun.waitFor("the new avatar", () -> AppRun.screen() instanceof ProfileScreen
                && "http://img.meltavex.com/0/200001-1".equals(AppRun.screen().getItem(0).imageUrl));
        AppRun.waitFor("the new avatar's picture", () -> AppRun.screen().getItem(0).thumbImage != null);
        // The avatar thumbnail is 50x50. A 320 x 240 photo scales to 50 x 37.5, shown as 50x38.
        assertEquals("50x50", size(AppRun.screen().getItem(0).thumbImage));
        BlogTest.pick("相册");
        BlogTest.open(AlbumListScreen.class);
        BlogTest.pick("手机相册");
        BlogTest.open(DetailList.class);
        ListItem photo = AppRun.screen().getItem(BlogTest.row("手机照片"));
        AppRun.waitFor("the thumbnail", () -> photo.thumbImage != null);
        assertEquals("50x38", size(photo.thumbImage));
    }

    static String size(javax.microedition.lcdui.Image image) {
        return image.getWidth() + "x" + image.getHeight();
    }
}
