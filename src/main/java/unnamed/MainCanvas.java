/*
 * Full-screen Canvas that turns key and pointer events into action codes and hands them to
 * ScreenNavigator.currentScreen. Events are held back while a screen transition runs, and the
 * message box takes them while it is visible. setScreen only records the next screen and a
 * transition mode. Each paint call then advances the slide by one step in runTransition, and the
 * next screen becomes current once the offsets reach their end. The static fields are shared state
 * read and written across classes, and hideNotify and showNotify pause and resume GameLoopThread.
 */
package unnamed;

import com.meltavex.login.Renren2009;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 应用的主画布，负责用户输入处理及场景绘制
 */
public final class MainCanvas extends Canvas {
    /**
     * Holds the last mapped code, sent to the screen on press and release; it is reset to -1 after
     * a pointer release.
     */
    public static int actionCode = -1;
    /**
     * lastKey and pressTime are set only for codes 1 to 4, which also record the press time, and
     * for unmapped keys. lastKey goes back to -1 on every release.
     */
    public static int lastKey = -1;
    public static long pressTime;
    public static int width, height;
    public static int centerX;
    public static Font font;
    public static int scrollStep;
    /**
     * Becomes true on a pointer press and false on any key press, so it shows which input was used
     * last.
     */
    public static boolean pointerDown = false;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    protected final void keyPressed( int keyCode ) {
        pointerDown = false;
        // Keys pressed during a transition are dropped and change no state.
        if (ScreenNavigator.transition != 0) {
            return;
        }

        /* 将按键映射为内部动作码
         */
        switch (keyCode) {
            // Pound restarts the debug key sequence at "#". When debug mode is already on, it also
            // opens a text-mode InputForm showing up to 6000 characters of log text.
            case Canvas.KEY_POUND:
                actionCode = 19;
                /* 调试模式
                 */
                DebugLog.keySequence.delete(0, DebugLog.keySequence.length());
                DebugLog.keySequence.append("#");
                if (DebugLog.debugMode) {
                    InputForm debugForm = new InputForm("Debug", ScreenNavigator.currentScreen);
                    debugForm.initTextMode("Debug", DebugLog.getLogText(),
                            6000, 0);
                    Renren2009.setScreen(debugForm);
                }
                break;
            // Star turns debug mode off but leaves the key sequence as it is.
            case Canvas.KEY_STAR:
                if (DebugLog.debugMode) {
                    DebugLog.debugMode = false;
                    AppConfig.messageBox.show(MessageBox.MODE_NONE, "Debug mode was closed...");
                }
                actionCode = 18;
                break;
            case Canvas.KEY_NUM1:
            case 114: {
                actionCode = 9;
                break;
            }
            case Canvas.KEY_NUM4:
            case 102: {
                actionCode = 12;
                break;
            }
            case Canvas.KEY_NUM2:
            case 116: {
                actionCode = 10;
                break;
            }
            case Canvas.KEY_NUM5:
            case 103: {
                /* 调试
                 */
                DebugLog.keySequence.append("5");
                actionCode = 13;
                break;
            }
            case Canvas.KEY_NUM7:
            case 118: {
                actionCode = 15;
                break;
            }
            case Canvas.KEY_NUM8:
            case 98: {
                /* 解锁调试模式
                 */
                DebugLog.keySequence.append("8");
                // The check happens only when 8 is pressed. For example, pound followed by 0, 9,
                // 0, 5, 0, 8 builds "#090508" on the last key, turns debug mode on and clears the
                // sequence.
                if (DebugLog.keySequence.toString().equals("#090508")) {
                    DebugLog.debugMode = true;
                    DebugLog.keySequence.delete(0, DebugLog.keySequence.length());
                    AppConfig.messageBox.show(MessageBox.MODE_NONE, "Debug mode is opening...");
                }
                actionCode = 16;
                break;
            }
            case Canvas.KEY_NUM6:
            case 104: {
                actionCode = 14;
                break;
            }
            case Canvas.KEY_NUM9:
            case 110: {
                /* 调试
                 */
                DebugLog.keySequence.append("9");
                actionCode = 17;
                break;
            }
            case Canvas.KEY_NUM0:
            case 109: {
                /* 调试
                 */
                DebugLog.keySequence.append("0");
                actionCode = 8;
                break;
            }
            case Canvas.KEY_NUM3:
            case 121: {
                actionCode = 11;
                break;
            }
            // Several raw key codes share one action code; each digit case also accepts one other
            // raw code.
            case -21:
            case -6:
            case 21: {
                actionCode = 6;
                break;
            }
            case -31:
            case -2: {
                lastKey = 2;
                pressTime = System.currentTimeMillis();
                actionCode = 2;
                break;
            }
            case -5: {
                actionCode = 5;
                break;
            }
            case -22:
            case -7:
            case 22: {
                actionCode = 7;
                break;
            }
            case -30:
            case -1: {
                lastKey = 1;
                pressTime = System.currentTimeMillis();
                actionCode = 1;
                break;
            }
            case -16:
            case -8: {
                actionCode = 20;
                break;
            }
            case -11: {
                actionCode = 21;
                break;
            }
            case -10: {
                actionCode = 22;
                break;
            }
            case -4: {
                lastKey = 4;
                pressTime = System.currentTimeMillis();
                actionCode = 4;
                break;
            }
            case -3: {
                lastKey = 3;
                pressTime = System.currentTimeMillis();
                actionCode = 3;
                break;
            }
            // Unmapped codes pass through unchanged as the action code and are stored in lastKey,
            // but pressTime is not updated.
            default: {
                actionCode = keyCode;
                lastKey = keyCode;
                break;
            }
        }
        // While the message box is visible, the screen gets no keys. Action 6 hides the box and
        // calls handleInfoCode. Action 7 hides it and clears ApiRequestHandler.errorCode only when
        // getChoice returns 1. Every other key is ignored.
        if (AppConfig.messageBox.visible) {
            if (actionCode == 6) {
                AppConfig.messageBox.hide();
                ScreenNavigator.currentScreen.handleInfoCode();
            } else if (actionCode == 7) {
                if (AppConfig.messageBox.getChoice() == 1) {
                    ApiRequestHandler.errorCode = 0;
                    AppConfig.messageBox.hide();
                }
            }
        } else {
            ScreenNavigator.currentScreen.onKeyPressed(actionCode);
        }
    }

    protected final void keyReleased( int keyCode ) {
        lastKey = -1;
        // Release has no transition check, and it forwards the last mapped action code, not the
        // released key's code.
        Screen.onKeyReleased(actionCode);
    }

    /**
     * 手指按下
     */
    protected final void pointerPressed( int x, int y ) {
        // pointerDown is set before the transition check, so it changes even when the press is
        // dropped.
        pointerDown = true;
        if (ScreenNavigator.transition != 0) {
            return;
        }

        if (AppConfig.messageBox.visible) {
            return;
        }

        ScreenNavigator.currentScreen.setPressPoint(x, y);
    }

    /**
     * 手指拖动
     */
    protected final void pointerDragged( int x, int y ) {
        if (ScreenNavigator.transition != 0) {
            return;
        }

        if (AppConfig.messageBox.visible) {
            return;
        }

        ScreenNavigator.currentScreen.onPointerDragged(x, y);
    }

    /**
     * 手指抬起
     */
    protected final void pointerReleased( int x, int y ) {
        if (ScreenNavigator.transition != 0) {
            return;
        }

        if (AppConfig.messageBox.visible) {
            // Only taps in the bottom bar, of height AppConfig.menuBarHeight, count. The left 50
            // px of the box hide it and call handleInfoCode, and the right 50 px only hide it. For
            // example, with x = 20 and width = 200, taps at 20 to 69 hit the left button and 170
            // to 220 the right.
            if (y >= height - AppConfig.menuBarHeight) {
                /* 信息框的左按钮
                 */
                if (x >= AppConfig.messageBox.x && x < AppConfig.messageBox.x + 50) {
                    AppConfig.messageBox.hide();
                    ScreenNavigator.currentScreen.handleInfoCode();
                }
                /* 信息框的右按钮
                 */
                else if (x <= AppConfig.messageBox.x + AppConfig.messageBox.width
                        && x >= AppConfig.messageBox.x + AppConfig.messageBox.width - 50) {
                    AppConfig.messageBox.hide();
                }
            }
            return;
        }

        ScreenNavigator.currentScreen.onPointerReleased(x, y);
        // Cleared after the release is delivered, so a stale code is not reused.
        actionCode = -1;
    }

    public static void setScreen( Screen screen, int mode ) {
        ScreenNavigator.nextScreen = screen;
        // runTransition animates only modes 1 and 2; while transition is non-zero, all key and
        // pointer presses are dropped.
        ScreenNavigator.transition = mode;
    }

    protected final void paint( Graphics g ) {
        g.setFont(font);
        // The clip is reset to the whole canvas each frame, so a screen's clip from the previous
        // frame does not carry over.
        g.setClip(0, 0, width, height);

        // In mode 1 the next screen is drawn first and the current one slides over it at
        // slideOffset. Otherwise the current screen is drawn at parallaxOffset and any incoming
        // screen is drawn on top.
        if (ScreenNavigator.transition == 1) {
            /* 先绘制切换动画，再绘制缓存的场景
             */
            runTransition(g);
            ScreenNavigator.currentScreen.paint(g, ScreenNavigator.slideOffset);
        } else {
            ScreenNavigator.currentScreen.paint(g, ScreenNavigator.parallaxOffset);
            runTransition(g);
        }
        /* 信息框
         */
        if (AppConfig.messageBox.visible && !CameraScreen.isCameraActive) {
            AppConfig.messageBox.paint(g);
        }
    }

    private static void runTransition( Graphics g ) {
        if (ScreenNavigator.transition == 1 && ScreenNavigator.nextScreen != null) {
            // In mode 1 the next screen starts a quarter-width to the right and moves left by a
            // quarter of scrollStep per frame, stopping at 0. For example, width 240 gives
            // maxOffset 56, so it is drawn at 56 plus parallaxOffset.
            int maxOffset = (width >> 2) - 4;
            ScreenNavigator.nextScreen.paint(g, maxOffset + ScreenNavigator.parallaxOffset);
            if (ScreenNavigator.parallaxOffset <= -maxOffset) {
                ScreenNavigator.parallaxOffset = -maxOffset;
            } else {
                ScreenNavigator.parallaxOffset -= ScreenNavigator.scrollStep >> 2;
            }

            // The current screen moves left by scrollStep per frame until it passes -width. For
            // example, width 240 and step 24 reach -240 after 10 frames, and the swap happens on
            // the 11th.
            if (ScreenNavigator.slideOffset > -width) {
                ScreenNavigator.slideOffset -= ScreenNavigator.scrollStep;
            } else {
                ScreenNavigator.slideOffset = 0;
                ScreenNavigator.parallaxOffset = 0;
                ScreenNavigator.transition = 0;
                ScreenNavigator.currentScreen = null;
                ScreenNavigator.currentScreen = ScreenNavigator.nextScreen;
                ScreenNavigator.nextScreen = null;
            }
        } else if (ScreenNavigator.transition == 2 && ScreenNavigator.nextScreen != null) {
            // In mode 2 the next screen is drawn one width to the left of slideOffset and comes in
            // from the left as slideOffset grows.
            int maxOffset = -width + ScreenNavigator.slideOffset;
            ScreenNavigator.nextScreen.paint(g, maxOffset);
            // The swap happens one step early. For example, width 240 and step 24 stop once
            // slideOffset reaches 216, so the next screen is last drawn at -24.
            if (ScreenNavigator.slideOffset >= width - ScreenNavigator.scrollStep) {
                ScreenNavigator.transition = 0;
                ScreenNavigator.currentScreen = null;
                ScreenNavigator.currentScreen = ScreenNavigator.nextScreen;
                ScreenNavigator.nextScreen = null;
                ScreenNavigator.slideOffset = 0;
                ScreenNavigator.parallaxOffset = 0;
            } else {
                ScreenNavigator.slideOffset += ScreenNavigator.scrollStep;
                ScreenNavigator.parallaxOffset += ScreenNavigator.scrollStep >> 2;
            }
        }
    }

    /*
     * 捕捉关闭消息。
     */
    protected final void hideNotify() {
        // While the canvas is hidden, GameLoopThread is flagged as paused, and showNotify clears
        // the flag.
        GameLoopThread.paused = true;
    }

    /*
     * 捕捉显示消息。
     */
    protected final void showNotify() {
        GameLoopThread.paused = false;
    }
}
