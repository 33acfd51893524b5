/*
 * Lets the user browse the phone's file system, preview a JPEG and queue it for upload as a photo
 * or as the head-album picture. listDirectory clears the list, adds a hint line at index 0 and
 * starts a background thread whose run fills in the entries of currentPath. Selecting a directory
 * or the parent entry rewrites currentPath and relists; selecting a JPEG opens a popup whose
 * choices are handled in onPopupDismiss. A loaded preview is held in previewImage and drawn by
 * paint as a box at the top right, and while it is set the next select or back only dismisses it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePickerScreen extends Screen implements Runnable
{
    private String currentPath = "/";
    private Image previewImage = null;
    private String previewDimensions = "";
    private String previewSize = "";
    /**
     * Counts paint calls across instances; onBack resets it when leaving the screen.
     */
    private static long paintCount = 0L;
    /**
     * Preview box geometry comes from the screen size: with width 240 the thumbnail is 120 square
     * at x 110 (240 - 120 - 10).
     */
    private final int thumbSize = MainCanvas.width >> 1;
    private final int thumbX = MainCanvas.width - this.thumbSize - 10;
    private final int thumbY = AppConfig.titleBarHeight + 2;
    /**
     * Image area widened by 2 pixels, also used as the height of the image part of the box.
     */
    private final int thumbInner = this.thumbSize + 2;
    /**
     * Adds two text rows of scrollStep + 2 each below the image for dimensions and size; with
     * scrollStep 16 and thumbInner 122 this is 158.
     */
    private final int thumbHeight = this.thumbInner + (MainCanvas.scrollStep + 2 << 1);
    /**
     * Filled by loadImageBytes and left null when reading fails.
     */
    private byte[] imageBytes;
    /**
     * The current listing thread; run stops once this no longer points at it.
     */
    private Thread loaderThread;

    public ImagePickerScreen() {
        this.setTitle("选择图片");
        super.setOptionsMenu(this, MenuLabels.parentMenu);
        super.softKeys.setText("本地上传");
        // JSR-75 property naming the default file directory; it may be absent.
        this.currentPath = System.getProperty("fileconn.dir");
        if (this.currentPath == null || this.currentPath.equals("")) {
            this.currentPath = "/";
        }
        else if (this.currentPath.startsWith("file:///")) {
            this.currentPath = this.currentPath.substring(7);
        }
        this.listDirectory();
    }

    @Override
    public final void onRefresh() {
        this.listDirectory();
    }

    @Override
    public final void onOptionChosen() {
        switch (super.optionsMenu.selectedIndex) {
            case 0: {
                this.listDirectory();
                break;
            }
            case 1: {
                // Index 0 is the hint line, so the first listing entry sits at 1 and exists only
                // when more than one item is present.
                if (super.itemCount <= 1) {
                    break;
                }
                final FormItem formItem;
                if ((formItem = (FormItem)super.items.elementAt(1)).type == 24 && formItem.content.startsWith("上一级..")) {
                    // Cuts the last directory off a slash-terminated path by finding the '/'
                    // before the trailing one: "/E:/photos/" becomes "/E:/".
                    this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf('/', this.currentPath.length() - 2) + 1);
                    this.listDirectory();
                    break;
                }
                // No parent entry at the top of the listing is taken to mean the path is already a
                // root.
                AppConfig.messageBox.show(MessageBox.MODE_NONE, "已到达磁盘根目录。");
                break;
            }
            case 2: {
                Screen.showDesktop();
                break;
            }
        }
    }

    public static boolean checkLocalAccess() {
        if (FileUtil.supportsFileConnection()) {
            return true;
        }
        AppConfig.messageBox.show(MessageBox.MODE_OK, "该设备不支持Java程序访问本地目录。");
        return false;
    }

    /**
     * Case-insensitive suffix test only: "a.JPEG" and "b.jpg" both pass.
     */
    private static boolean isJpegFile(final String s) {
        final String lowerCase;
        if (!(lowerCase = s.toLowerCase()).endsWith("jpg") && !lowerCase.endsWith("jpeg")) {
            return false;
        }
        return true;
    }

    private void loadImageBytes(final String s) {
        try {
            // Cleared first so that a failed read leaves null, which each caller checks before
            // using the bytes.
            this.imageBytes = null;
            this.imageBytes = FileUtil.readFile(s);
            DebugLog.log(new StringBuffer().append("---图片字节数组长度：").append(this.imageBytes == null ? -1 : this.imageBytes.length).toString());
        }
        catch (OutOfMemoryError outOfMemoryError) {
            AppConfig.messageBox.show(MessageBox.MODE_OK, "手机当前内存不足，无法载入图片，可能是图片太大。");
        }
        catch (SecurityException ex) {
            AppConfig.messageBox.show(MessageBox.MODE_OK, "目前的安全设置不允许客户端访问文件系统，您可以更改权限允许应用访问本地目录。");
        }
    }

    @Override
    public final void run() {
        try {
            // Runs on loaderThread; each name becomes an indented text item.
            final String[] listFiles = FileUtil.listFiles(this.currentPath);
            for (int length = listFiles.length, i = 0; i < length; ++i) {
                final FormItem formItem;
                (formItem = new FormItem()).setIndentedText(listFiles[i]);
                // A newer listDirectory has replaced loaderThread, so this stale thread stops
                // before mixing its entries into the new list.
                if (this.loaderThread != Thread.currentThread()) {
                    return;
                }
                this.addItem(formItem);
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            AppConfig.messageBox.show(MessageBox.MODE_OK, "图片过大，无法载入。");
        }
        catch (SecurityException ex) {
            // Without file access the picker is left before the message is shown.
            this.showPreviousView();
            AppConfig.messageBox.show(MessageBox.MODE_OK, "目前的安全设置不允许客户端访问文件系统，您可以更改权限允许应用访问本地目录。");
        }
    }

    @Override
    public final void onItemSelected() {
        if (this.getItemCount() == 0) {
            return;
        }
        final FormItem formItem;
        if ((formItem = (FormItem)super.items.elementAt(super.selectedIndex)).type == 24) {
            if (isJpegFile(formItem.content)) {
                // With a preview open, selecting only closes it instead of opening the popup.
                if (this.previewImage == null) {
                    this.setPopupMenu(this, new String[] { "预览图片", "本地上传", "设置为头像" }, this.getSelectedOffset() + super.scrollOffset + super.topBound);
                    this.setPopupVisible(true);
                }
                else {
                    this.previewImage = null;
                }
            }
            else if (this.previewImage != null) {
                this.previewImage = null;
            }
            else if (formItem.content.startsWith("上一级..")) {
                this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf('/', this.currentPath.length() - 2) + 1);
                this.listDirectory();
            }
            else if (formItem.content.endsWith("/")) {
                this.currentPath = new StringBuffer().append(this.currentPath).append(formItem.content).toString();
                this.listDirectory();
            }
        }
    }

    @Override
    public final void onPopupDismiss() {
        // The popup only opens for a JPEG entry, so the selected item is that file.
        final FormItem formItem = (FormItem)super.items.elementAt(super.selectedIndex);
        switch (super.popupMenu.selectedIndex) {
            case 0: {
                DebugLog.log("---预览图片开始。");
                if (this.previewImage == null) {
                    if (isJpegFile(formItem.content)) {
                        this.loadImageBytes(new StringBuffer().append(this.currentPath).append(formItem.content).toString());
                        DebugLog.log("---读取预览图片。");
                        try {
                            DebugLog.log(new StringBuffer().append("---预览图片是否准备就绪: ").append(this.imageBytes != null).toString());
                            if (this.imageBytes != null) {
                                final int length = this.imageBytes.length;
                                final Image image;
                                // Image.createImage throws IllegalArgumentException for data it
                                // cannot decode, reported below as a damaged picture.
                                if ((image = Image.createImage(this.imageBytes, 0, length)) != null) {
                                    DebugLog.log("---预览图片已生成。");
                                }
                                else {
                                    DebugLog.log("---预览图片生成 失败。");
                                }
                                this.previewDimensions = new StringBuffer().append(image.getWidth()).append("x").append(image.getHeight()).toString();
                                // Whole KB above 1024 bytes: 350000 bytes shows 341KB, while
                                // exactly 1024 shows 1024B.
                                if (length > 1024) {
                                    this.previewSize = new StringBuffer().append(length / 1024).append("KB").toString();
                                }
                                else {
                                    this.previewSize = new StringBuffer().append(length).append("B").toString();
                                }
                                // Scaled to fit the thumbSize square that paint centres in the
                                // preview box.
                                this.previewImage = ImageResource.fitImage(image, this.thumbSize, this.thumbSize, true);
                                if (this.previewImage != null) {
                                    DebugLog.log("---预览图片缩放成功。");
                                }
                                else {
                                    DebugLog.log("---预览图片缩放失败。");
                                }
                            }
                        }
                        catch (OutOfMemoryError outOfMemoryError) {
                            AppConfig.messageBox.show(MessageBox.MODE_OK, "手机当前内存不足，无法预览图片，可能是图片太大，上传操作可以继续进行。");
                        }
                        catch (IllegalArgumentException ex) {
                            AppConfig.messageBox.show(MessageBox.MODE_OK, "无法预览图片，可能是图片已损坏。");
                        }
                        break;
                    }
                    this.previewImage = null;
                    break;
                }
                else {
                    this.previewImage = null;
                    break;
                }
            }
            case 1: {
                this.loadImageBytes(new StringBuffer().append(this.currentPath).append(formItem.content).toString());
                if (this.imageBytes != null) {
                    // At most three uploads may be pending; beyond that the photo is not queued.
                    if (ApiRequestHandler.pendingUploads < 3) {
                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "照片已加入上传队列，可以继续上传其它图片。");
                        infoHandler.uploadPhoto(this.imageBytes, "");
                        break;
                    }
                    AppConfig.messageBox.show(MessageBox.MODE_NONE, "上传图片队列已达最大值，右上角动画可以查看上传情况。");
                    break;
                }
                break;
            }
            case 2: {
                // An avatar upload needs a known head album id; without one the user is sent to
                // the home page tab to fetch album info.
                if (AppConfig.headAlbumId.length() > 0) {
                    this.loadImageBytes(new StringBuffer().append(this.currentPath).append(formItem.content).toString());
                    if (this.imageBytes != null) {
                        if (ApiRequestHandler.pendingUploads < 3) {
                            AppConfig.messageBox.show(MessageBox.MODE_NONE, "头像照片已加入上传队列。");
                            infoHandler.uploadPhoto(this.imageBytes, AppConfig.headAlbumId);
                            break;
                        }
                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "上传图片队列已达最大值，右上角动画可以查看上传情况。");
                        break;
                    }
                    break;
                }
                else {
                    AppConfig.messageBox.show(MessageBox.MODE_OK, "没有发现头像相册，请转到个人主页标签获得您的相册信息。");
                    break;
                }
            }
        }
    }

    private void listDirectory() {
        this.clearItems();
        final FormItem formItem;
        (formItem = new FormItem()).setWrappedText("目前仅支持jpg、jpeg格式。根据手机性能，图片大小超过300K可能会无法预览，超过400K可能会无法上传。");
        this.addItem(formItem);
        // Selects the first listing slot, right after the hint line.
        super.selectedIndex = 1;
        this.loaderThread = null;
        // Replacing the reference before start lets any older thread's run see that it is stale
        // and quit.
        this.loaderThread = new Thread(this);
        this.loaderThread.start();
    }

    @Override
    protected final void onBack() {
        // Back first closes an open preview and only leaves the screen on the next press.
        if (this.previewImage != null) {
            this.previewImage = null;
        }
        else {
            paintCount = 0L;
            super.onBack();
        }
    }

    @Override
    protected final void paint(final Graphics graphics, final int n) {
        // n is a horizontal offset that the preview box applies to every x as well.
        super.paint(graphics, n);
        if (this.previewImage != null) {
            graphics.setColor(8947848);
            graphics.fillRect(this.thumbX + n, this.thumbY, this.thumbInner, this.thumbHeight);
            graphics.setColor(4473924);
            // Two lines in a second colour run along the bottom and right edges of the box.
            graphics.drawLine(this.thumbX + 1 + n, this.thumbY + this.thumbHeight, this.thumbX + this.thumbInner + n, this.thumbY + this.thumbHeight);
            graphics.drawLine(this.thumbX + this.thumbInner + n, this.thumbY + 1, this.thumbX + this.thumbInner + n, this.thumbY + this.thumbHeight);
            // Anchor 3 is HCENTER|VCENTER, centring the image in the thumbInner square.
            graphics.drawImage(this.previewImage, this.thumbX + (this.thumbInner >> 1) + n, this.thumbY + (this.thumbInner >> 1), 3);
            graphics.setColor(16777215);
            // Anchor 24 is RIGHT|TOP: the dimensions sit right-aligned 5 pixels inside the box
            // just under the image, and the size one scrollStep lower.
            graphics.drawString(this.previewDimensions, this.thumbX + this.thumbInner - 5 + n, this.thumbY + this.thumbInner, 24);
            graphics.drawString(this.previewSize, this.thumbX + this.thumbInner - 5 + n, this.thumbY + this.thumbInner + MainCanvas.scrollStep, 24);
        }
        ++paintCount;
    }
}
