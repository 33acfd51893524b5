/*
 * Shows the startup splash with a progress gauge while a background thread loads settings, the
 * saved account and the saved traffic counters into shared static fields, then builds the main
 * canvas, loop and navigator. The constructor measures the screen, lays out logos, gauge and a
 * random tip, then starts the loader thread on this object. run() steps through fixed loading
 * stages, calling setProgress after each, which updates the gauge width and repaints. At the end
 * it picks the first screen and hands the display over through Renren2009.finishLoading.
 */
package com.meltavex.login;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppConfig;
import unnamed.Clock;
import unnamed.GameLoopThread;
import unnamed.IntShortHashMap;
import unnamed.ListMenu;
import unnamed.MainCanvas;
import unnamed.MainScreen;
import unnamed.NetworkManager;
import unnamed.NotificationMenu;
import unnamed.PinyinHelper;
import unnamed.ScreenNavigator;

public final class LoadingScreen extends Canvas implements Runnable {
    private Image[] logoImages;
    private Image[] gaugeImages;
    private Thread loader;
    private int gap;
    private int logo1Y;
    private int logo2Y;
    private int logo3Y;
    private int tipsY;
    private int gaugeY;
    /**
     * Replaced in the constructor by one eighth of the screen width, so 30 is only the value
     * before layout.
     */
    private int margin = 30;
    private int gaugeWidth;
    /**
     * Pixel width of the filled part of the gauge, measured from margin; paint clips the filled
     * tiles to it.
     */
    private int progressWidth;
    /**
     * Last percentage passed to setProgress; only the value 100 makes paint draw the filled right
     * cap.
     */
    private int progress;
    private int gaugeHeight;
    private int gaugeTiles;
    private int gaugeCapWidth;
    private String[] tipLines;
	/**
	 * Starts as one blank entry so that tips.length is never zero when a tip index is chosen with
	 * the modulo in the constructor.
	 */
	private String[] tips=new String[]{" "};
    private int tipIndex;
    private String[] tipTexts;

    /**
     * Copies tipTexts into tips through a Vector; when tipTexts is empty, tips keeps its single
     * blank entry.
     */
    private void copyTips() {
        int i;
        Vector vector = new Vector();
        int length = this.tipTexts.length;
        for (i = 0; i < length; ++i) {
            vector.addElement(this.tipTexts[i]);
        }
        if (vector.size() != 0) {
            this.tips = new String[vector.size()];
            vector.copyInto(this.tips);
        }
    }

    /**
     * Layout must be finished before the loader thread starts, because run calls setProgress,
     * which repaints with these positions.
     */
    public LoadingScreen() {
        this.tipTexts = new String[]{"\u6709\u955c\u5934\u76d6\u7684\u624b\u673a\u62cd\u7167\u524d\u522b\u5fd8\u4e86\u6253\u5f00\u955c\u5934\u76d6^^", "\u968f\u65f6\u62cd\u7167\u4e0a\u4f20\uff0c\u8bb0\u5f55\u751f\u6d3b\u70b9\u6ef4"};
        String[] shortcutTips = new String[]{"\u63097\uff1a\u5feb\u901f\u5230\u8fbe\u9876\u7aef\u6216\u5e95\u90e8", "\u6309*\uff1a\u5feb\u901f\u5237\u65b0\u5185\u5bb9", "\u63095\uff1a\u5feb\u901f\u8fdb\u5165\u804a\u5929\u754c\u9762", "\u957f\u6309\u4e0a/\u4e0b\u65b9\u5411\u952e\u53ef\u4ee5\u8fde\u7eed\u6eda\u52a8\u5185\u5bb9"};
        this.setFullScreenMode(true);
        MainCanvas.width = this.getWidth();
        MainCanvas.height = this.getHeight();
        // For example a 240-pixel-wide screen gives a margin of 30 on each side.
        this.margin = MainCanvas.width >> 3;
        MainCanvas.centerX = MainCanvas.width >> 1;
        try {
            this.logoImages = new Image[]{Image.createImage("/logo/logo1.png"), Image.createImage("/logo/logo2.png"), Image.createImage("/logo/logo3.png")};
            this.gaugeImages = new Image[]{Image.createImage("/tips/launch_gauge1.png"), Image.createImage("/tips/launch_gauge2.png"), Image.createImage("/tips/launch_gauge3.png"), Image.createImage("/tips/launch_gauge4.png"), Image.createImage("/tips/launch_gauge5.png"), Image.createImage("/tips/launch_gauge6.png")};
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Face 0, style 0 and size 8 are the system face, plain style and small size; the saved
        // setting read in run may replace this font.
        MainCanvas.font = Font.getFont(0, 0, 8);
        MainCanvas.scrollStep = MainCanvas.font.getHeight();
        this.gaugeCapWidth = this.gaugeImages[0].getWidth();
        int logo1Height = this.logoImages[0].getHeight();
        int logo2Height = this.logoImages[1].getHeight();
        int logo3Height = this.logoImages[2].getHeight();
        // The inner gauge excludes both margins and one cap image on each side, e.g. 240 - 60 - 16
        // = 164 with 8-pixel caps.
        this.gaugeWidth = MainCanvas.width - (this.margin << 1) - (this.gaugeCapWidth << 1);
        this.gaugeHeight = this.gaugeImages[0].getHeight();
        // One extra tile covers the remainder of the division; the clip in paint trims the
        // overhang.
        this.gaugeTiles = this.gaugeWidth / this.gaugeCapWidth + 1;
        // Spare height is split into ten gaps. Example: height 320, logos 40, 20 and 15, gauge 10,
        // font 15 gives (320-40-20-15-10-45-10)/10 = 18, so logo1Y 36, logo2Y 148, logo3Y 173,
        // gaugeY 242 and tipsY 270.
        this.gap = (MainCanvas.height - logo1Height - logo2Height - logo3Height - this.gaugeHeight - MainCanvas.scrollStep * 3 - 10) / 10;
        this.logo1Y = this.gap << 1;
        this.logo2Y = this.logo1Y + logo1Height + (this.gap << 2);
        this.logo3Y = this.logo2Y + logo2Height + 5;
        this.gaugeY = this.logo3Y + logo3Height + this.gap * 3;
        this.tipsY = this.gaugeY + this.gaugeHeight + this.gap;
        this.copyTips();
        // The unsigned shift makes the random value non-negative, so the remainder is a valid
        // index.
        this.tipIndex = (new Random().nextInt() >>> 1) % this.tips.length;
        // Wraps the chosen tip to the width between the margins; paint draws one line per entry.
        this.tipLines = ListMenu.wrapText(MainCanvas.font, this.tips[this.tipIndex], MainCanvas.width - (this.margin << 1), false);
        this.loader = new Thread(this);
        this.loader.start();
    }

    /**
     * Drops the images, tip lines and thread reference; paint checks each array for null, so a
     * repaint after this draws only the white background.
     */
    public final void release() {
        this.logoImages = null;
        this.gaugeImages = null;
        this.tipLines = null;
        this.loader = null;
    }

    /**
     * Scales the width between the margin and the right cap by percent/100. Example: width 240,
     * margin 30, cap 8 gives 172 * 100 * 45 / 10000 = 77 pixels at 45 percent.
     */
    private void setProgress(int percent) {
        this.progress = percent;
        this.progressWidth = (MainCanvas.width - (this.margin << 1) - this.gaugeCapWidth) * 100 * percent / 10000;
        this.repaint();
    }

    /**
     * Runs on the loader thread; each stage writes static fields that later stages or the first
     * screen depend on.
     */
    public final void run() {
        this.setProgress(10);
        AppConfig.loadImages();
        AppConfig.initDisplay();
        this.setProgress(35);
        AppConfig.loadAppProperties();
        this.setProgress(45);
        try {
            // The settings record holds an int font size followed by an int navigator scroll step,
            // read in that order; the font height becomes the line step.
            byte[] data = IntShortHashMap.readRecord("setting_2009");
            if (data != null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                MainCanvas.font = Font.getFont(0, 0, dataInputStream.readInt());
                MainCanvas.scrollStep = MainCanvas.font.getHeight();
                ScreenNavigator.scrollStep = dataInputStream.readInt();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.setProgress(55);
        try {
            DataInputStream stream;
            // The account record is ten UTF strings then two booleans, read in this order; a
            // missing record marks a first run.
            byte[] data = IntShortHashMap.readRecord("account_2009");
            if (data == null) {
                AppConfig.isFirstRun = true;
            } else {
                stream = new DataInputStream(new ByteArrayInputStream(data));
                AppConfig.currentUserId = stream.readUTF();
                AppConfig.loginAccount = stream.readUTF();
                AppConfig.nickname = stream.readUTF();
                AppConfig.userName = stream.readUTF();
                AppConfig.userStatus = stream.readUTF();
                AppConfig.password = stream.readUTF();
                AppConfig.sessionParams = stream.readUTF();
                AppConfig.sessionKey = stream.readUTF();
                AppConfig.ticket = stream.readUTF();
                AppConfig.headAlbumId = stream.readUTF();
                // Without auto login the stored password is discarded after reading, so the login
                // form starts with an empty password.
                if (!(AppConfig.autoLogin = stream.readBoolean())) {
                    AppConfig.password = "";
                }
                NetworkManager.useProxy = stream.readBoolean();
            }
        }
        catch (Exception e) {
            // Any read failure also counts as a first run; fields read before the failure keep
            // their new values.
            AppConfig.isFirstRun = true;
            e.printStackTrace();
        }
        this.setProgress(70);
        try {
            DataInputStream stream;
            // The traffic record holds month, count and previous count as ints, then the last
            // update-check time as a long, in the order saveAndQuit writes them.
            byte[] data = IntShortHashMap.readRecord("flow_2009");
            if (data == null) {
                Renren2009.flowMonth = Clock.currentMonthIndex();
            } else {
                stream = new DataInputStream(new ByteArrayInputStream(data));
                Renren2009.flowMonth = stream.readInt();
                Renren2009.flowCount = stream.readInt();
                Renren2009.flowPrevCount = stream.readInt();
                AppConfig.lastUpdateCheck = stream.readLong();
                stream.close();
                // A month of -1 is the static default, meaning no month was ever stored, and skips
                // the rollover checks.
                if (Renren2009.flowMonth > -1) {
                    // When the stored month is the one just before the current one, e.g. stored 4
                    // and current 5, this month's count becomes the previous count and the current
                    // count restarts.
                    if ((Renren2009.flowMonth + 1) % 12 == Clock.currentMonthIndex()) { // December rolls into January too
                        Renren2009.flowMonth = Clock.currentMonthIndex();
                        Renren2009.flowPrevCount = Renren2009.flowCount;
                        Renren2009.flowCount = 0;
                    } else if (Renren2009.flowMonth != Clock.currentMonthIndex()) {
                        Renren2009.flowMonth = Clock.currentMonthIndex();
                        Renren2009.flowPrevCount = 0;
                        Renren2009.flowCount = 0;
                    }
                }
            }
        }
        catch (Exception e) {
            // On a read failure only the month is set; the counts keep whatever values were read
            // or their defaults.
            Renren2009.flowMonth = Clock.currentMonthIndex();
        }
        this.setProgress(80);
        // The navigator is created before the pushes below, which use it.
        AppConfig.mainCanvas = new MainCanvas();
        AppConfig.gameLoop = new GameLoopThread();
        AppConfig.navigator = new ScreenNavigator();
        this.setProgress(90);
        // A stored session key with auto login skips the login menu and opens the main screen
        // directly; otherwise a new LoginMenu becomes the first screen.
        if (AppConfig.sessionKey.length() > 0 && AppConfig.autoLogin) {
            ScreenNavigator.currentScreen = MainScreen.getInstance();
            AppConfig.navigator.push(MainScreen.getInstance());
            NotificationMenu.getInstance();
            PinyinHelper.getInstance();
        } else {
            ScreenNavigator.currentScreen = new LoginMenu();
            AppConfig.navigator.push(ScreenNavigator.currentScreen);
        }
        this.setProgress(95);
        // Hands the display to the main canvas and releases this screen from the loader thread;
        // the setProgress(100) that follows repaints the released screen, which paint tolerates
        // through its null checks.
        Renren2009.instance.finishLoading();
        this.setProgress(100);
    }

    /**
     * Anchor 17 centres horizontally at the top edge and anchor 24 aligns the right edge at the
     * top.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        if (this.logoImages != null) {
            graphics.drawImage(this.logoImages[0], MainCanvas.centerX, this.logo1Y, 17);
            graphics.drawImage(this.logoImages[1], MainCanvas.centerX - 20, this.logo2Y, 17);
            graphics.drawImage(this.logoImages[2], MainCanvas.centerX + 20, this.logo3Y, 17);
        }
        if (this.gaugeImages != null) {
            // The empty track is tiled only inside the span between the two caps.
            graphics.setClip(this.margin + this.gaugeCapWidth, this.gaugeY, this.gaugeWidth, this.gaugeHeight);
            for (int i = 0; i < this.gaugeTiles; ++i) {
                graphics.drawImage(this.gaugeImages[1], this.margin + this.gaugeCapWidth + i * this.gaugeCapWidth, this.gaugeY, 0);
            }
            graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
            graphics.drawImage(this.gaugeImages[0], this.margin, this.gaugeY, 0);
            graphics.drawImage(this.gaugeImages[2], MainCanvas.width - this.margin, this.gaugeY, 24);
            // Enough tiles to cover progressWidth; e.g. 77 pixels with 8-pixel tiles gives
            // (77-8)/8+1 = 9, and 0 pixels gives 0 because the division truncates toward zero.
            int filledTiles = (this.progressWidth - this.gaugeCapWidth) / this.gaugeCapWidth + 1;
            // Clipping to progressWidth from the margin cuts the last filled tile at the exact
            // progress edge.
            graphics.setClip(this.margin, this.gaugeY, this.progressWidth, this.gaugeHeight);
            for (int i = 0; i < filledTiles; ++i) {
                graphics.drawImage(this.gaugeImages[4], this.margin + this.gaugeCapWidth + i * this.gaugeCapWidth, this.gaugeY, 0);
            }
            graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
            if (this.progress == 100) {
                graphics.drawImage(this.gaugeImages[5], MainCanvas.width - this.margin, this.gaugeY, 24);
            }
            // The filled left cap is drawn last so it sits over the empty cap and the first filled
            // tile.
            graphics.drawImage(this.gaugeImages[3], this.margin, this.gaugeY, 0);
        }
        graphics.setFont(MainCanvas.font);
        graphics.setColor(0x606060);
        if (this.tipLines != null) {
            for (int i = 0; i < this.tipLines.length; ++i) {
                graphics.drawString(this.tipLines[i], MainCanvas.centerX, this.tipsY + i * MainCanvas.scrollStep, 17);
            }
        }
    }
}
