/*
 * Draws a message panel at the bottom of the screen that slides up when shown and moves off when
 * dismissed, tiled from six background images with the wrapped text and a confirm label, plus a
 * cancel label in OK/Cancel mode. show computes the layout and resets the slide, update advances
 * the slide one step per call, and paint draws at the current y. In mode 0 the panel starts
 * dismissing once four seconds have passed; getChoice reports the mode, which hide resets to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    public boolean visible;
    private boolean dismissing;
    private long showTime;

    private String[] lines;
    private int lineCount;
    public int width;
    private int fullHeight;
    private int currentHeight;
    public int x;
    private int y;

    private int choice;
    public static int MODE_NONE = 0;
    public static int MODE_OK_CANCEL = 1;
    public static int MODE_OK = 2;

    private int tileCols;
    private int tileRows;

    /**
     * Height is one scrollStep per text line, plus one for the button row, plus 20 pixels of
     * border. Starting y at the screen height puts the panel just below the visible area, so
     * update slides it in. Tile counts cover the span between the 16-pixel corner pieces; width
     * 236 gives (236-32)/16+1 = 13 columns. A mode-0 call also clears ApiRequestHandler.errorCode.
     */
    public final void show(int choice, String text) {
        reset();
        this.visible = true;
        this.choice = choice;
        width = MainCanvas.width - 4;
        if (text != null) {
            lines = ListMenu.wrapText(MainCanvas.font, text, width - 20, false);
        } else {
            lines = new String[]{""};
        }
        lineCount = lines.length;
        fullHeight = MainCanvas.scrollStep * (lineCount + 1) + 16 + 4;
        currentHeight = fullHeight;
        x = 2;
        this.y = MainCanvas.height;
        showTime = System.currentTimeMillis();
        tileCols = (width - 32) / 16 + 1;
        tileRows = (fullHeight - 16) / 16 + 4;
        if (choice == 0) {
            ApiRequestHandler.errorCode = 0;
        }
    }

    public final void hide() {
        dismissing = true;
        choice = 0;
    }

    public final int getChoice() { return this.choice; }

    public final void update() {
        // plain notices close by themselves after four seconds
        if (visible && choice == 0 && System.currentTimeMillis() - showTime > 4000L) {
            dismissing = true;
        }

        // While showing, each step moves y up by half of currentHeight (rounded up) and subtracts
        // the same amount. With fullHeight 60 the moves are 31, 15, 8, 4 and 2, which add up to
        // exactly 60 and stop at the resting position.
        if (!dismissing) {
            if (y > MainCanvas.height - fullHeight) {
                y -= currentHeight + 2 >> 1;
                currentHeight -= currentHeight + 2 >> 1;
                return;
            }
        } else {
            // While dismissing, one step pushes y below the resting position by a growing amount,
            // and the next call fails this test and resets the panel.
            if (y <= MainCanvas.height - fullHeight) {
                currentHeight += fullHeight >> 3;
                y += currentHeight;
                return;
            }
            reset();
        }
    }

    /**
     * Clears both flags and restores the starting slide values, so the next show or paint begins
     * off-screen.
     */
    private void reset() {
        visible = false;
        dismissing = false;
        currentHeight = fullHeight;
        y = MainCanvas.height;
    }

    /**
     * The corner images 0 and 2 are anchored top-left and top-right (anchor 24 is RIGHT|TOP). The
     * clips keep the repeated top strip and fill between the 16-pixel corners, and i<<4 steps 16
     * pixels per tile. The text is drawn in white.
     */
    public final void paint(Graphics graphics) {
        graphics.drawImage(AppConfig.messageBoxBgImages[0], x - 1, this.y - 2, 0);
        graphics.drawImage(AppConfig.messageBoxBgImages[2], x + width + 1, this.y - 2, 24);
        graphics.setClip(x + 16, this.y - 2, width - 32, MainCanvas.height);
        for (int i = 0; i < tileCols; i++) {
            graphics.drawImage(AppConfig.messageBoxBgImages[1], x + 16 + (i << 4), this.y - 2, 0);
        }
        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        for (int i = 0; i < tileRows; i++) {
            graphics.drawImage(AppConfig.messageBoxBgImages[3], x - 1, this.y + 16 + (i << 4), 0);
            graphics.drawImage(AppConfig.messageBoxBgImages[5], x + width + 1, this.y + 16 + (i << 4), 24);
        }
        graphics.setClip(x + 16, this.y + 16, width - 32, MainCanvas.height);
        for (int i = 0; i < tileRows; i++) {
            for (int j = 0; j < tileCols; j++) {
                graphics.drawImage(AppConfig.messageBoxBgImages[4], x + 16 + (j << 4), this.y + 16 + (i << 4), 0);
            }
        }
        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        graphics.setColor(16777215);
        for (int i = 0; i < lineCount; i++) {
            graphics.drawString(lines[i], 10 + x, this.y + 7 + i * MainCanvas.scrollStep, 0);
        }
        graphics.drawString("确认", x + 10, this.y + lineCount * MainCanvas.scrollStep + 16, 20);
        // Only MODE_OK_CANCEL draws the cancel label, right-anchored 10 pixels inside the panel's
        // right edge.
        if (choice == 1) {
            graphics.drawString("取消", x + width - 10, this.y + lineCount * MainCanvas.scrollStep + 16, 24);
        }
    }
}
