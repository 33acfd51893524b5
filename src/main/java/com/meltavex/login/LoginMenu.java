/*
 * Login screen shown when there is no session to resume: it draws a logo with a login image, or a
 * progress text while logging in, and opens an input form for the account. The same onEnter
 * callback handles both the login form and, in debug mode, a form for server addresses, telling
 * them apart by the form's mode. Submitting the login form stores the credentials and flags in
 * shared config, starts the login request and sets loggingIn so that paint switches the image to
 * the text.
 */
package com.meltavex.login;

import javax.microedition.lcdui.Graphics;

import unnamed.AppConfig;
import unnamed.ApiRequestHandler;
import unnamed.DebugLog;
import unnamed.HelpScreen2;
import unnamed.InputForm;
import unnamed.MainCanvas;
import unnamed.MenuLabels;
import unnamed.MessageBox;
import unnamed.NetworkManager;
import unnamed.Screen;

public final class LoginMenu extends Screen {
    private int logoY;
    private int logoHeight;
    private int hintY;
    private int hintHeight;
    /**
     * Static so it survives screen changes; Renren2009.resetSession sets it back to false when the
     * session is torn down.
     */
    public static boolean loggingIn;

    public LoginMenu() {
        this.setSoftKeys("\u83dc\u5355", "\u767b\u5f55");
        this.setOptionsMenu(this, MenuLabels.guestMenu);
        this.logoHeight = AppConfig.loginLogoImage.getHeight();
        this.hintHeight = AppConfig.loginButtonImage.getHeight();
        // Splits the free height into six parts, three above the logo and one between logo and
        // image. Example: bottomBound 300, logo 60, image 30 gives spacing 35, logoY 105 and hintY
        // 200.
        int spacing = (this.bottomBound - this.logoHeight - this.hintHeight) / 6;
        this.logoY = spacing * 3;
        this.hintY = this.logoY + this.logoHeight + spacing;
    }

    public final void onRefresh() {
    }

    public final void onFirstShow() {
        // Only a first run, meaning no readable account record at startup, triggers the client
        // activation call.
        if (AppConfig.isFirstRun) {
            this.infoHandler.activateClient();
        }
    }

    /**
     * Any tap anywhere acts like key 5 and opens the login form.
     */
    protected final void selectItemAt(int x, int y) {
        this.onKeyAction(5);
    }

    /**
     * Outside debug mode the back key also opens the login form; in debug mode it opens a
     * server-address form that onEnter handles under mode 5.
     */
    protected final void onBack() {
        if (!DebugLog.debugMode) {
            this.onKeyAction(5);
        } else {
            InputForm serverForm = new InputForm("Debug Mode", this);
            this.overlay = serverForm;
            serverForm.initServerMode();
            Screen.showForm(this.overlay);
        }
    }

    protected final void onKeyAction(int key) {
        switch (key) {
            case 5: {
                this.overlay = new InputForm("\u767b\u5f55", this);
                // The form is prefilled with the saved account and password and two checkbox
                // states, auto login first and proxy second, the same order onEnter reads them
                // back.
                this.overlay.initLoginMode(AppConfig.loginAccount, AppConfig.password, new boolean[]{AppConfig.autoLogin, NetworkManager.useProxy});
                Screen.showForm(this.overlay);
                break;
            }
        }
    }

    public final void onOptionChosen() {
        switch (this.optionsMenu.selectedIndex) {
            case 0: {
                Renren2009.instance.openUrl("http://wap.social.example/ep.do?c=9001601&appid=APP_ID&ver=20");
                break;
            }
            case 1: {
                Screen.showView(new HelpScreen2());
                break;
            }
            case 2: {
                ApiRequestHandler.errorCode = 911341;
                AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "\u771f\u7684\u8981\u9000\u51fa\u624b\u673a\u5c0f\u7ad9\u5417\uff1f");
            }
        }
    }

    /**
     * Mode 3 is the login form and mode 5 the server form; other modes are ignored.
     */
    public final void onEnter() {
        if (this.overlay.mode == 3) {
            AppConfig.loginAccount = this.overlay.primaryField.getString();
            AppConfig.password = this.overlay.secondaryField.getString();
            // The array has room for three flags but only the first two are used.
            boolean[] flags = new boolean[3];
            this.overlay.optionGroup.getSelectedFlags(flags);
            AppConfig.autoLogin = flags[0];
            NetworkManager.useProxy = flags[1];
            this.infoHandler.requestLogin();
            // Set after the request is started; paint then shows the progress text instead of the
            // login image.
            loggingIn = true;
        } else if (this.overlay.mode == 5) {
            AppConfig.loginUrl = this.overlay.primaryField.getString();
            AppConfig.restServerUrl = this.overlay.secondaryField.getString();
            AppConfig.talkServerUrl = this.overlay.thirdField.getString();
        }
    }

    /**
     * offsetX shifts every drawing horizontally; the clip is reset at the end so later drawing is
     * not confined to this screen's area.
     */
    public final void paint(Graphics graphics, int offsetX) {
        graphics.setClip(offsetX, 0, MainCanvas.width, MainCanvas.height);
        Screen.paintBackground(graphics, offsetX);
        graphics.drawImage(AppConfig.loginLogoImage, MainCanvas.centerX + offsetX, this.logoY, 17);
        if (!loggingIn) {
            graphics.drawImage(AppConfig.loginButtonImage, MainCanvas.centerX + offsetX, this.hintY, 17);
        } else {
            graphics.setColor(0);
            graphics.drawString("\u767b\u5f55\u4e2d...", MainCanvas.centerX + offsetX, this.hintY, 17);
        }
        this.paintEffects(graphics, offsetX);
        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
    }
}
