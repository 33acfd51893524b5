package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 本地上传 from phone memory (MicroEmulator's JSR-75 file system on a temp folder with root1/photo.jpg). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadFileTest {
    static final String NOTICE = "目前仅支持jpg、jpeg格式。根据手机性能，图片大小超过300K可能会无法预览，超过400K可能会无法上传。";
    static byte[] jpeg;
    static File phoneRoot;

    @BeforeClass
    public static void phone() throws Exception {
        File root = Files.createTempDirectory("phone").toFile();
        new File(root, "root1/pics").mkdirs();
        jpeg = Files.readAllBytes(Paths.get("stubs/photo.jpg"));
        Files.write(new File(root, "root1/photo.jpg").toPath(), jpeg);
        Files.write(new File(root, "root1/readme.txt").toPath(), "not a photo".getBytes());
        Files.write(new File(root, "root1/bad.jpg").toPath(), "not a photo".getBytes());
        for (String f : new String[] {"", "root1", "root1/pics", "root1/photo.jpg", "root1/readme.txt", "root1/bad.jpg"}) new File(root, f).deleteOnExit();
        phoneRoot = root;
        AppRun.startWithFiles(root);
        AppRun.login("zhangsan", "zs123456");
        AppRun.confirm("当前已是最新版本");
    }

    static String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < AppRun.screen().itemCount; i++) b.append(AppRun.screen().getItem(i).content).append(' ');
        return b.toString().trim();
    }

    /** Waits for the folder's rows (after the notice row), then moves to the named row and presses FIRE. */
    static void open(String name) throws Exception {
        AppRun.waitFor(name, () -> (" " + rows() + " ").contains(" " + name + " "));
        Screen s = AppRun.screen();
        int i = 1;
        while (!name.equals(s.getItem(i).content)) i++;
        while (s.selectedIndex != i) AppRun.keys(s.selectedIndex < i ? AppRun.DOWN : AppRun.UP);
        AppRun.keys(AppRun.FIRE);
    }

    /** The popup of photo.jpg: item 0 预览图片, 1 本地上传, 2 设置为头像. */
    static void photoMenu(int item) throws Exception {
        open("photo.jpg");
        AppRun.waitFor("the popup", () -> AppRun.screen().popupMenu != null && AppRun.screen().popupMenu.visible);
        for (int i = 0; i < item; i++) AppRun.keys(AppRun.DOWN);
        AppRun.keys(AppRun.FIRE);
    }

    static List<?> mobilePhotos() throws Exception {
        Object me = ((Map<?, ?>) AppRun.model("users")).get(200001L);
        Object album = ((Map<?, ?>) AppRun.model("albums")).get(AppRun.field(me, "mobileAid"));
        return album == null ? java.util.Collections.emptyList() : (List<?>) AppRun.field(album, "photos");
    }

    @Test
    public void aWithoutFileAccessTheHomeTabShowsTheNotice() throws Exception {
        String version = System.clearProperty("microedition.io.file.FileConnection.version");
        try {
            AppRun.menu(2);
            AppRun.confirm("该设备不支持Java程序访问本地目录。");
            assertTrue(AppRun.screen() instanceof MainScreen);
        } finally {
            System.setProperty("microedition.io.file.FileConnection.version", version);
        }
    }

    @Test
    public void bBrowseFoldersPreviewAndUploadFromTheProfileTab() throws Exception {
        AppRun.tabKey(AppRun.RIGHT);
        AppRun.waitFor("the profile tab", () -> AppRun.screen() instanceof ProfileScreen);
        AppRun.menu(2);
        AppRun.waitFor("the roots", () -> AppRun.screen() instanceof ImagePickerScreen && rows().equals("root1/"));
        assertEquals(NOTICE, AppRun.screen().getItem(0).content);
        open("root1/");
        open("pics/");
        AppRun.waitFor("the empty folder", () -> rows().equals("上一级.."));
        open("上一级..");
        open("readme.txt");
        assertNull("a text file is not offered", AppRun.screen().popupMenu);
        photoMenu(0);
        AppRun.waitFor("the preview", () -> AppRun.field(AppRun.screen(), "previewImage") != null);
        assertEquals("200x150", AppRun.field(AppRun.screen(), "previewDimensions"));
        assertEquals("3KB", AppRun.field(AppRun.screen(), "previewSize"));
        AppRun.keys(AppRun.RSK);
        assertNull(AppRun.field(AppRun.screen(), "previewImage"));
        photoMenu(1);
        AppRun.confirm("照片已成功上传至 [手机相册]。");
        assertArrayEquals(jpeg, (byte[]) AppRun.field(mobilePhotos().get(0), "data"));
        AppRun.menu(1);
        AppRun.waitFor("the roots again", () -> rows().equals("root1/"));
        AppRun.menu(1);
        AppRun.confirm("已到达磁盘根目录。");
    }

    @Test
    public void cSetAsAvatarFromPhoneMemory() throws Exception {
        open("root1/");
        photoMenu(2);
        AppRun.confirm("头像已设置成功，将在下次登录客户端后生效。");
        Object me = ((Map<?, ?>) AppRun.model("users")).get(200001L);
        assertArrayEquals(jpeg, (byte[]) AppRun.field(me, "avatar"));
        assertEquals("http://img.meltavex.com/0/200001-1", AppConfig.headUrl);
    }

    @Test
    public void dAtMostThreeUploadsRunAtOnceWithTheIndicator() throws Exception {
        int before = mobilePhotos().size();
        synchronized (AppRun.field(AppRun.server, "m")) {   // the stub answers nothing while held
            for (int i = 0; i < 3; i++) {
                photoMenu(1);
                AppRun.confirm("照片已加入上传队列，可以继续上传其它图片。");
            }
            photoMenu(1);
            AppRun.confirm("上传图片队列已达最大值，右上角动画可以查看上传情况。");
            assertEquals(3, ApiRequestHandler.pendingUploads);
            AppRun.waitFor("the upload indicator", () -> AppConfig.uploadBarOffset >= AppConfig.uploadingBgHeight);
        }
        AppRun.waitFor("the uploads", () -> ApiRequestHandler.pendingUploads == 0);
        assertEquals(before + 3, mobilePhotos().size());
    }

    @Test
    public void eACorruptOrVanishedJpgIsNotPreviewed() throws Exception {
        AppRun.waitFor("the upload notices to close", () -> !AppConfig.messageBox.visible);
        open("bad.jpg");
        AppRun.waitFor("the popup", () -> AppRun.screen().popupMenu != null && AppRun.screen().popupMenu.visible);
        AppRun.keys(AppRun.FIRE);
        AppRun.confirm("无法预览图片，可能是图片已损坏。");
        assertNull(AppRun.field(AppRun.screen(), "previewImage"));
        new File(phoneRoot, "root1/bad.jpg").delete();
        open("bad.jpg");
        AppRun.waitFor("the popup", () -> AppRun.screen().popupMenu != null && AppRun.screen().popupMenu.visible);
        AppRun.keys(AppRun.FIRE);
        assertNull(AppRun.screen().popupMenu);
        assertNull(AppRun.field(AppRun.screen(), "previewImage"));
    }
}
