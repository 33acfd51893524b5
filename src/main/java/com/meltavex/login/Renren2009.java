/*
 * Application entry point that owns the display and the shared traffic counters. On the first
 * start it shows a LoadingScreen, whose loader thread later calls finishLoading to switch to the
 * main canvas. resetSession tears down the network client, cached screens and stored records, then
 * returns to a fresh LoginMenu. saveAndQuit writes the traffic record and cached lists to storage
 * before ending the application.
 */
package com.meltavex.login;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppConfig;
import unnamed.ChatScreen;
import unnamed.ImageCarousel;
import unnamed.MainCanvas;
import unnamed.MainScreen;
import unnamed.MessageMenu;
import unnamed.NetworkManager;
import unnamed.NotificationMenu;
import unnamed.ProfileScreen;
import unnamed.GameLoopThread;
import unnamed.IntShortHashMap;
import unnamed.ImageCache;
import unnamed.PinyinHelper;
import unnamed.ResourceCache;
import unnamed.Dispatcher;
import unnamed.ScreenNavigator;

public class Renren2009 extends MIDlet {
    private LoadingScreen loadingScreen;
    public static Renren2009 instance;
    public static Display display;
    /**
     * Month index of the stored traffic counters; -1 until a value is read or set at startup.
     */
    public static int flowMonth;
    public static int flowCount;
    public static int flowPrevCount;

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
        // Pausing only sets the loop's paused flag; startApp clears it again.
        GameLoopThread.paused = true;
    }

    protected void startApp() {
        // Only the first start creates the display and the loading screen; later resumes just
        // unpause the loop.
        if (display == null) {
            instance = this;
            Renren2009.display = Display.getDisplay(this);
            Renren2009.display.setCurrent(this.loadingScreen = new LoadingScreen());
        }
        GameLoopThread.paused = false;
    }

    public static void setScreen(Displayable displayable) {
        display.setCurrent(displayable);
    }

    public final void openUrl(String url) {
        try {
            this.platformRequest(url);
        }
        catch (ConnectionNotFoundException e) {
        }
    }

    /**
     * Called from the loading thread once loading is done; must run only once, because the loading
     * screen reference is dropped here.
     */
    public final void finishLoading() {
        this.loadingScreen.release();
        this.loadingScreen = null;
        display.setCurrent(AppConfig.mainCanvas);
    }

    /**
     * Stops the keep-alive and drops the client before clearing cached screens and stored records,
     * then replaces the navigator so no old screen stays on its stack.
     */
    public final void resetSession() {
        if (NetworkManager.keepAlive != null) {
            NetworkManager.stopKeepAlive();
        }
        if (NetworkManager.client != null) {
            NetworkManager.client.reset();
            NetworkManager.client = null;
        }
        MainScreen.getInstance();
        ImageCarousel.reset();
        PinyinHelper.getInstance();
        PinyinHelper.reset();
        NotificationMenu.getInstance();
        NotificationMenu.resetInstance();
        MainScreen.getInstance();
        MainScreen.clearInstance();
        MessageMenu.getInstance();
        MessageMenu.resetInstance();
        ProfileScreen.getInstance();
        ProfileScreen.resetInstance();
        NetworkManager.cancelNormal();
        Renren2009.clearRecords();
        AppConfig.resetLoginState();
        ChatScreen.releaseInstance();
        AppConfig.navigator.clearStack();
        AppConfig.navigator = new ScreenNavigator();
        LoginMenu.loggingIn = false;
        LoginMenu loginMenu = new LoginMenu();
        AppConfig.navigator.push(loginMenu);
        // The new LoginMenu is pushed onto the fresh navigator and also made the canvas's current
        // screen.
        MainCanvas.setScreen(loginMenu, 2);
    }

    /**
     * Deletes the stores holding the account, cached lists and images, so a later start finds no
     * account record and is treated as a first run.
     */
    private static void clearRecords() {
        IntShortHashMap.clearStore("account_2009");
        IntShortHashMap.clearStore("newsfeed_2009");
        IntShortHashMap.clearStore("albums_2009");
        IntShortHashMap.clearStore("blogs_2009");
        IntShortHashMap.clearStore("letter_2009");
        IntShortHashMap.clearStore("gossip_2009");
        IntShortHashMap.clearStore("profile_2009");
        IntShortHashMap.clearStore("status_2009");
        IntShortHashMap.clearStore("notice_2009");
        ImageCache.deleteImageStores();
    }

    public final void saveAndQuit() {
        ResourceCache.getInstance().flush();
        try {
            // Adds the bytes transferred this session to the monthly count before saving.
            Renren2009.flowCount += Dispatcher.totalBytes;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Written in the same order LoadingScreen.run reads the traffic record: three ints,
            // then a long.
            dataOutputStream.writeInt(flowMonth);
            dataOutputStream.writeInt(flowCount);
            dataOutputStream.writeInt(flowPrevCount);
            dataOutputStream.writeLong(AppConfig.lastUpdateCheck);
            byte[] data = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            IntShortHashMap.writeRecord("flow_2009", data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (MainScreen.getInstance().getItemCount() > 0) {
            // Saves at most pageSize items, e.g. 25 items with a page size of 10 stores 10.
            int n = MainScreen.getInstance().getItemCount() > MainScreen.getInstance().pageSize ? MainScreen.getInstance().pageSize : MainScreen.getInstance().getItemCount();
            IntShortHashMap.saveNewsfeed(MainScreen.getInstance(), n);
        }
        if (ProfileScreen.instance != null) {
            IntShortHashMap.saveProfile(ProfileScreen.instance);
        }
        if (MessageMenu.instance != null) {
            int n = MessageMenu.instance.getItemCount() > MessageMenu.instance.pageSize ? MessageMenu.instance.pageSize : MessageMenu.instance.getItemCount();
            IntShortHashMap.saveLetters(MessageMenu.instance, n);
        }
        IntShortHashMap.saveNotice(NotificationMenu.getInstance());
        // Without auto login the stored records are cleared, so the account is not kept for the
        // next start.
        if (!AppConfig.autoLogin) {
            Renren2009.clearRecords();
        }
        // Stops the loop before destroyApp, and notifyDestroyed runs in finally so the application
        // ends even if destroyApp throws.
        AppConfig.gameLoop.running = false;
        AppConfig.gameLoop = null;
        try {
            instance.destroyApp(true);
        }
        catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        finally {
            Renren2009.instance.notifyDestroyed();
        }
    }

    static {
        // -1 marks that no month is stored yet, which LoadingScreen checks before its month
        // rollover logic.
        Renren2009.flowMonth = -1;
        Renren2009.flowCount = 0;
        Renren2009.flowPrevCount = 0;
    }
}
