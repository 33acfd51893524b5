/*
 * Draws the title bar in one of two modes: a title string with an optional 12-frame spinner, or a
 * sliding strip of tab images with arrows and unread bubbles. The strip layout, the Vector of
 * shown images, the current index and the counters are static, so all instances share one
 * carousel. The image constructor sets them up once; the title constructor makes an instance that
 * shows text instead. scroll moves currentIndex, notifies AppConfig.navigator and adds one image
 * at an end of the strip. Later draw calls slide scrollOffset and drop the image at the opposite
 * end, and scroll ignores requests until then.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCarousel {
    private String title;

    private int textY;

    private boolean animating;

    /**
     * Spinner frame, cycling 0 to 11, used as the horizontal offset into the spinner sheet.
     */
    private int frame;

    private int spinnerX;

    private int spinnerY;

    private static int arrowY;

    private static int visibleCount;

    private static int imageCount;

    private static int currentIndex;

    private static int imageWidth;

    private static int itemSpacing;

    private static int leftX;

    private static Image[] images;

    /**
     * Images currently shown, left to right. Index leftCount is the centre tab, and a slide holds
     * one extra image.
     */
    private static Vector strip;

    /**
     * Pixel shift of the strip during a slide; 0 when idle.
     */
    private static int scrollOffset;

    /**
     * Set by direction 4 (next); scrollingRight is set by direction 3 (previous).
     */
    private static boolean scrollingLeft;

    private static boolean scrollingRight;

    private static int firstImageX;

    private static int centerImageX;

    private static int lastImageX;

    private static int imageY;

    private static int leftCount;

    private static int rightCount;

    /**
     * Number of 16-pixel background tiles needed to span the width, plus one.
     */
    private static int tileCount;

    /**
     * Ensures the first non-null image array fixes the layout and later arrays are ignored.
     */
    private static boolean initialized = false;

    private static int stripWidth;

    private static int noticeCount = 0;

    private static int letterCount = 0;

    static {
        String[] tabNames = {"首页", "主页", "好友", "站内信", "消息", "通讯簿"};
    }

    public ImageCarousel(Image[] images) {
        // images must be non-empty, and image 0's size is used for all images.
        if ((images != null) && !initialized) {
            ImageCarousel.images = images;
            initLayout();
            initialized = true;
        }
    }

    public ImageCarousel(String title) {
        this.title = ListMenu.truncateText(MainCanvas.font, title, MainCanvas.width - AppConfig.loadingIconHeight - 20);
        textY = (AppConfig.titleBarHeight - MainCanvas.scrollStep) >> 1;
        spinnerX = (MainCanvas.width - AppConfig.loadingIconHeight) - 5;
        spinnerY = (AppConfig.titleBarHeight - AppConfig.loadingIconHeight) >> 1;
        // Also recomputes the shared tileCount.
        tileCount = (MainCanvas.width / 16) + 1;
    }

    /**
     * Example with width 240, centerX 120 and 30-pixel images: stripWidth 70, leftX 85,
     * itemSpacing 33, leftCount 2, visibleCount 5, rightCount 2. Six images then start as
     * [4,5,0,1,2] with image 0 in the centre.
     */
    private static void initLayout() {
        // 获取图片总数
        imageCount = images.length;
        // 获取单个图片的宽度（假设所有图片宽度相同）
        imageWidth = images[0].getWidth();

        // 计算需要多少个平铺图块填充屏幕宽度
        tileCount = (MainCanvas.width / 16) + 1;

        // 初始化轮播条目列表
        strip = new Vector();

        // 计算中间大图的容器宽度（大图宽度的两倍加上间距）
        stripWidth = (imageWidth << 1) + 10;

        // 计算容器左边界的X坐标，使容器居中
        leftX = MainCanvas.centerX - (stripWidth >> 1);

        // 计算图片之间的间距
        itemSpacing = (MainCanvas.width - (imageWidth + 10)) / 6;

        // 确保最小间距不小于25像素
        if (itemSpacing < 25) {
            itemSpacing = 25;
        }

        // 由左侧可容纳的图片数量计算可见图片数量
        visibleCount = ((leftCount = (leftX - 10) / itemSpacing) << 1) + 1;

        // 确保可见数量不超过实际图片总数
        if (visibleCount > imageCount) {
            visibleCount = imageCount;
        }

        // 计算左右两侧的图片实际数量（保持对称）
        int odd = ((visibleCount - 1) % 2);
        leftCount = (visibleCount - 1) / 2;
        if (odd > 0) {
            leftCount++;
        }

        // 计算右侧图片数量
        rightCount = visibleCount - leftCount - 1;

        // 构建初始轮播序列：先添加左侧图片
        for (int i = 0; i < leftCount; i++) {
            // The left side shows the tail of the array, so images[0] starts in the centre with
            // currentIndex 0.
            strip.addElement(images[(imageCount - leftCount) + i]);
        }

        // 添加中间及右侧图片
        for (int i = 0; i < (visibleCount - leftCount); i++) {
            strip.addElement(images[i]);
        }

        // 计算第一个（最左侧）图片的X坐标
        firstImageX = leftX - (itemSpacing * leftCount) + 2;

        // 计算中间大图的X坐标
        centerImageX = leftX + ((stripWidth - imageWidth) >> 1);

        // 计算中间大图右侧第一张图片的X坐标
        lastImageX = (leftX + stripWidth) + itemSpacing - imageWidth;

        // 计算所有图片的Y坐标（垂直居中于标题栏）
        imageY = (AppConfig.titleBarHeight - images[0].getHeight()) >> 1;

        // 计算左右箭头按钮的Y坐标
        arrowY = (AppConfig.titleBarHeight - AppConfig.leftArrowImage.getHeight()) >> 1;
    }

    /**
     * Rebuilds the strip exactly as initLayout does. Layout must already exist, because images and
     * counts are read.
     */
    public static void reset() {
        noticeCount = 0;
        letterCount = 0;
        currentIndex = 0;
        strip = null;
        strip = new Vector();
        for (int i = 0; i < leftCount; i++) {
            strip.addElement(images[(imageCount - leftCount) + i]);
        }

        for (int i = 0; i < (visibleCount - leftCount); i++) {
            strip.addElement(images[i]);
        }

    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public static void setNoticeCount(int count) {
        noticeCount = count;
    }

    public static void decrementNoticeCount() {
        // Counters never drop below zero; incrementing has no cap.
        if (noticeCount > 0) {
            noticeCount--;
        }
    }

    public static void incrementNoticeCount() {
        noticeCount++;
    }

    public static void setLetterCount(int count) {
        letterCount = count;
    }

    public static void decrementLetterCount() {
        if (letterCount > 0) {
            letterCount--;
        }
    }

    public final void onTouch(int x, int y) {
        // Touches act only in carousel mode and inside the bar. Left of the centre box goes to the
        // previous tab, right of it goes to the next, and the box itself does nothing.
        if ((title == null) && (y <= AppConfig.titleBarHeight)) {
            if (x < leftX) {
                scroll(3);
            } else if (x > (leftX + stripWidth)) {
                scroll(4);
            }
        }
    }

    public static void scroll(int direction) {
        // Requests are dropped while a slide is still running.
        if ((images == null) || scrollingLeft || scrollingRight) {
            return;
        }

        switch (direction) {
            case 3:
                scrollingRight = true;
                if (currentIndex > 0) {
                    currentIndex--;
                } else {
                    currentIndex = imageCount - 1;
                }

                AppConfig.navigator.switchTo(currentIndex, 2);
                if ((currentIndex - leftCount) >= 0) {
                    strip.insertElementAt(images[currentIndex - leftCount], 0);
                } else {
                    // Wraps to currentIndex - leftCount + imageCount. Example: 6 images with 2 per
                    // side at index 0 insert images[4].
                    strip.insertElementAt(images[(currentIndex + rightCount) + 1 + (imageCount - visibleCount)], 0);
                }
                break;
            case 4:
                scrollingLeft = true;
                if (currentIndex < (imageCount - 1)) {
                    currentIndex++;
                } else {
                    currentIndex = 0;
                }

                AppConfig.navigator.switchTo(currentIndex, 1);
                if ((currentIndex + rightCount) < imageCount) {
                    strip.addElement(images[currentIndex + rightCount]);
                } else {
                    // The appended image is images[(currentIndex + rightCount) mod imageCount].
                    strip.addElement(images[(rightCount + currentIndex) - imageCount]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * offsetX shifts the whole bar horizontally.
     */
    public final void draw(Graphics g, int offsetX) {
        // 绘制背景平铺图
        for (int i = 0; i < tileCount; i++) {
            g.drawImage(AppConfig.titleBgImage, offsetX + (i << 4), 0, 0);
        }

        // 如果有标题文本，绘制标题和加载动画
        if ((title != null) && (title.length() > 0)) {
            if (animating) {
                // 绘制加载动画帧
                ImageResource.drawImageClipped(
                        g,
                        AppConfig.loadingImages[1],
                        offsetX + spinnerX,
                        spinnerY,
                        frame * AppConfig.loadingIconHeight,
                        0,
                        AppConfig.loadingIconHeight,
                        AppConfig.loadingIconHeight
                );
                // 更新动画帧
                if (frame < 11) {
                    frame++;
                } else {
                    frame = 0;
                }
            }
            // 绘制标题文本
            g.setColor(16777215);
            g.drawString(title, offsetX + 20, textY, 0);
        } else if (images != null) {
            // 否则绘制轮播导航栏
            // 绘制当前标签背景
            g.drawImage(AppConfig.currTabBgImage, MainCanvas.centerX + offsetX, 0, 17);

            // 处理向左滚动动画
            if (scrollingLeft) {
                // The step grows as the offset does, so the slide accelerates. With spacing 33 the
                // offset goes 0, -5, -11 and onward, and the minimum spacing of 25 keeps every
                // step at least 4.
                scrollOffset -= (itemSpacing - scrollOffset) / 6;
                if (scrollOffset < -itemSpacing) {
                    scrollOffset = 0;
                    scrollingLeft = false;
                    strip.removeElementAt(0);
                }
                // 处理向右滚动动画
            } else if (scrollingRight) {
                scrollOffset += (itemSpacing + scrollOffset) / 6;
                if (scrollOffset > itemSpacing) {
                    scrollOffset = 0;
                    scrollingRight = false;
                    strip.removeElementAt(strip.size() - 1);
                }
            }

            // 计算滚动偏移量
            int offset = 0;
            // During a right slide the extra image sits at the front. Shifting everything one
            // spacing left keeps old positions until scrollOffset grows back to the spacing.
            if (scrollingRight) {
                offset = itemSpacing;
            }

            // 获取当前轮播序列的大小
            int i = strip.size();

            // 绘制所有轮播图标
            Image cachedImage;
            for (int index = 0; index < i; index++) {
                cachedImage = (Image) strip.elementAt(index);

                int x;
                // 绘制左侧图标
                if (index < leftCount) {
                    x = (offsetX + scrollOffset) - offset + firstImageX + (index * itemSpacing);
                    g.drawImage(cachedImage, x, imageY, 0);
                } else if (index == leftCount) {
                    // 绘制中间大图
                    x = (offsetX + scrollOffset) - offset + centerImageX;
                    g.drawImage(cachedImage, x, imageY, 0);
                } else {
                    // 绘制右侧图标
                    x = (offsetX + scrollOffset) - offset + lastImageX + ((index - leftCount - 1) * itemSpacing);
                    g.drawImage(cachedImage, x, imageY, 0);
                }

                // 绘制通知标记（新消息提示）
                if ((noticeCount > 0) && (cachedImage == AppConfig.tabImages[4])) {
                    drawMark(g, x + (imageWidth >> 1), imageY - 1);
                }

                if ((letterCount > 0) && (cachedImage == AppConfig.tabImages[3])) {
                    drawMark(g, x + (imageWidth >> 1), imageY - 1);
                }
            }

            // 绘制左右箭头按钮
            g.drawImage(AppConfig.leftArrowImage, offsetX + 1, arrowY, 0);
            // Anchor 24 is right with top, so the arrow ends at the screen's right edge.
            g.drawImage(AppConfig.rightArrowImage, (MainCanvas.width - 1) + offsetX, arrowY, 24);
        }
    }

    private static void drawMark(Graphics g, int x, int y) {
        // 绘制通知气泡
        g.drawImage(AppConfig.bubbleImage, x, y, 0);
    }

}
