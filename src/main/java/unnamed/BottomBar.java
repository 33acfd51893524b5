package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Soft-key bar at the bottom of every Screen: left / right key labels and a centre caption.
public final class BottomBar {
    public String leftLabel;
    public String rightLabel;
    public String centerLabel;  // left label kept while a menu shows "选择/取消"
    public String extraLabel;   // right label kept while a menu is open
    private String caption;

    // An incoming chat message is waiting: draw the new-message icon beside the caption
    public static boolean newMessage;

    public final void setLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    // Centre caption; it must leave the 50-pixel soft-key tap zones free
    public final void setText(String text) {
        // MainCanvas.width - 100 leaves 50 pixels on each side for the soft-key labels.
        caption = text == null ? null : ListMenu.truncateText(MainCanvas.font, text, MainCanvas.width - 100);
    }

    public final void setLabel(String text) {
        setText(text);
    }

    public final void setTitle(String text) {
        setText(text);
    }

    public final void paint(Graphics g, int offsetX) {
        int barY = MainCanvas.height - AppConfig.menuBarHeight;
        Image bg = AppConfig.menuBarImages[0];
        for (int x = 0; x < MainCanvas.width; x += bg.getWidth()) {
            g.drawImage(bg, offsetX + x, barY, 0);
        }

        // The shift binds after the subtraction, so this is (barHeight - scrollStep) / 2, e.g. (30
        // - 16) >> 1 = 7.
        int textY = barY + (AppConfig.menuBarHeight - MainCanvas.scrollStep >> 1);
        // 16777215 is 0xFFFFFF, white.
        g.setColor(16777215);
        if (leftLabel != null) {
            g.drawString(leftLabel, offsetX + 5, textY, 0);
        }
        if (rightLabel != null) {
            g.drawString(rightLabel, offsetX + MainCanvas.width - 5, textY, Graphics.TOP | Graphics.RIGHT);
        }
        int captionLeft = offsetX + MainCanvas.centerX;
        if (caption != null) {
            g.drawString(caption, captionLeft, textY, Graphics.TOP | Graphics.HCENTER);
            // captionLeft becomes the caption's left edge; with no caption the icon sits at the
            // centre.
            captionLeft -= MainCanvas.font.stringWidth(caption) >> 1;
        }
        if (newMessage) {
            // The icon is right-aligned 2 pixels left of the caption and vertically centred in the
            // bar.
            g.drawImage(AppConfig.newMessageImage, captionLeft - 2, barY + (AppConfig.menuBarHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
        }
    }
}
