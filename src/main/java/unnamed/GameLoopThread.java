/*
 * Runs a polling loop on its own thread, started by the constructor, at roughly one tick per 80 ms
 * until running is cleared. Each tick polls exactly one input target in priority order: the
 * message box, then an open menu, then the current screen. It then repaints the main canvas unless
 * the shared paused flag is set.
 */
package unnamed;

public final class GameLoopThread extends Thread {
    public boolean running = true;
    public static boolean paused = false;

    public GameLoopThread() {
        start();
    }

    // 只要线程在运行，就一直轮询
    public final void run() {
        while (true) {
            if (!this.running) {
                return;
            }

            long t0 = System.currentTimeMillis();
            
            // 优先使用模态消息框的轮询
            if (ScreenNavigator.currentScreen == null || AppConfig.messageBox.visible) {
            	AppConfig.messageBox.update();
            	
            // 若存在打开的菜单，仅使用菜单轮询
            } else if ((ScreenNavigator.currentScreen.optionsMenu != null && ScreenNavigator.currentScreen.optionsMenu.visible) || (ScreenNavigator.currentScreen.popupMenu != null && ScreenNavigator.currentScreen.popupMenu.visible)) {
            	ScreenNavigator.currentScreen.repeatKeyAction();
            	
            // 使用 screen 轮询
            } else {
                ScreenNavigator.currentScreen.moveFocusByKey();
                ScreenNavigator.currentScreen.updateInertia();
            }

            if (!paused) {
                AppConfig.mainCanvas.repaint();
            }

            long elapsed = System.currentTimeMillis() - t0;
            
            // Work that takes 30 ms gives a 50 ms sleep, while 80 ms or more only yields.
            if (elapsed < 80L) {
                try {
                    Thread.sleep(80L - elapsed);
                } catch (InterruptedException e) {
                    // Ignore interruption during sleep
                }
                
            } else {
                Thread.yield();
            }
        }
    }
}
