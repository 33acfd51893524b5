package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list menu owned by a Screen, anchored either to the bottom or to the right edge at a given Y.
 * Lists taller than the space scroll by whole rows, with arrow rows at the top and bottom.
 */
public class ListMenu {
    private Screen owner; // Parent screen that owns this menu
    public boolean visible; // Whether the menu is currently shown
    private String[] items; // Menu item labels
    private int itemCount; // Number of menu items
    private int x; // Left position
    private int y; // Top position
    private int scrollY; // Vertical scroll within menu
    private int scrollMax; // Maximum scroll distance for menu
    private int minX; // Minimum X position
    private int minY; // Minimum Y position
    private int maxX; // Maximum X position
    private int maxY; // Maximum Y position
    private int width; // Menu width in pixels
    private int height; // Menu height in pixels
    private int padding; // Padding between items
    private int tileCount; // Number of background tile repetitions
    private boolean scrollUpRequested; // Flag for pending scroll up
    private boolean scrollDownRequested; // Flag for pending scroll down
    public int selectedIndex; // Currently selected item index
    public int[] enabledFlags; // Enabled state for each item (1 = enabled)

    private ListMenu(Screen owner, String[] items, int minX, int minY, int maxX, int maxY) {
        this.owner = owner;

        // Truncate item labels that are too long for the screen
        if (items != null) {
            this.items = new String[items.length];

            for (int i = 0; i < items.length; i++) {
                this.items[i] = truncateText(MainCanvas.font, items[i], MainCanvas.width - 26);
            }

            this.itemCount = this.items.length;
        }

        // Must run after itemCount is set, because the flag array is sized from it.
        this.initEnabled();
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.selectedIndex = 0;
        this.padding = 8;
    }

    // Creates a bottom-positioned menu
    public ListMenu(Screen owner, String[] items) {
        // y starts at the screen height, so layout clamps the menu to sit flush above the menu
        // bar.
        this(owner, items, 0, 0, MainCanvas.width, MainCanvas.height - AppConfig.menuBarHeight - 1);
        this.selectedIndex = 0;
        this.y = MainCanvas.height;
        this.layout();
    }

    // Creates a right-positioned menu at the given Y coordinate
    public ListMenu(Screen owner, String[] items, int yPos) {
        this(owner, items, 0, AppConfig.titleBarHeight, MainCanvas.width, MainCanvas.height - AppConfig.menuBarHeight - 1);
        // x starts at the screen width, so layout pushes the menu against the right edge.
        this.x = MainCanvas.width;
        this.y = yPos;
        this.layout();
    }

    private void initEnabled() {
        this.enabledFlags = new int[this.itemCount];

        // Enable all items by default
        for (int i = 0; i < this.enabledFlags.length; i++) {
            this.enabledFlags[i] = 1;
        }
    }

    // Calculates menu dimensions and positions based on content and screen bounds
    private final void layout() {
        this.width = 0;
        this.height = 0;

        // Find the widest item to determine menu width
        for (int i = 0; i < this.itemCount; i++) {
            int itemWidth = MainCanvas.font.stringWidth(this.items[i]);
            if (this.width < itemWidth) {
                this.width = itemWidth;
            }
        }

        // Ensure a minimum width
        int minWidth = MainCanvas.font.stringWidth("我的电脑");
        if (this.width < minWidth) {
            this.width = minWidth;
        }

        this.width += 26;
        this.height = this.padding + this.itemCount * (MainCanvas.scrollStep + this.padding);

        // Calculate how many times to tile the background image
        this.tileCount = this.width / AppConfig.menuSelectedBgImage.getWidth();

        // Enable scrolling if menu is taller than available space
        ListMenu menu = this;

        // When the rows don't fit, height is rounded down to whole rows and scrollMax holds the
        // hidden rest. For example, 128 needed with 100 available and 24-pixel rows gives a height
        // of 96 and a scrollMax of 32.
        if (menu.height > menu.maxY - menu.minY) {
            // Round height down to a multiple of the item height
            int adjustedHeight = (menu.maxY - menu.minY) / (MainCanvas.scrollStep + menu.padding) * (MainCanvas.scrollStep + menu.padding);
            menu.scrollMax = menu.height - adjustedHeight;
            menu.height = adjustedHeight;
            // A negative start shifts the items down by almost one row, leaving room for the top
            // arrow row.
            menu.scrollY = -(MainCanvas.scrollStep + menu.padding) + 2;
            menu.selectedIndex = 0;
        }

        // Keep menu within screen bounds
        if (menu.x < menu.minX) {
            menu.x = menu.minX;
        }

        if (menu.y < menu.minY) {
            menu.y = menu.minY;
        }

        if (menu.x + menu.width > menu.maxX) {
            menu.x = menu.maxX - menu.width;
        }

        if (menu.y + menu.height > menu.maxY) {
            menu.y = menu.maxY - menu.height;
        }
    }

    // Handles pointer (touch/mouse) clicks to select menu items
    public final void handlePointer(int pointerX, int pointerY) {
        if (!this.visible) {
            return;
        }

        int itemHeight = MainCanvas.scrollStep + this.padding;

        if (this.scrollMax == 0) {
            // Non-scrolling menu - simple hit detection
            if (pointerX >= this.x && pointerX <= this.x + this.width && pointerY >= this.y
                    && pointerY <= this.y + this.height) {
                for (int i = 0; i < this.itemCount; i++) {
                    // The first row whose lower edge lies below the pointer is chosen.
                    if (pointerY < this.y + itemHeight * (i + 1)) {
                        this.selectedIndex = i;

                        // Execute the selected option
                        if (this.owner.optionsMenu != null && this.owner.optionsMenu.visible) {
                            this.owner.onOptionChosen();
                            this.owner.setOptionsVisible(false);
                        } else if (this.owner.popupMenu != null) {
                            this.owner.onPopupDismiss();
                            this.owner.setPopupVisible(false);
                        }

                        break;
                    }
                }
            } else { // when touch out of menu, just hidden itself.
                // A tap outside the menu closes the options menu and any popup.
                this.owner.setOptionsVisible(false);

                if (this.owner.popupMenu != null) {
                    this.owner.setPopupVisible(false);
                }
            }
        } else {
            // Scrollable menu - handle scroll arrow clicks
            if (pointerX >= this.x && pointerX <= this.x + this.width && pointerY >= this.y
                    && pointerY <= this.y + this.height) {
                // Top scroll arrow clicked
                if (pointerY < this.y + itemHeight) {
                    this.handleKey(1); // Scroll up

                    return;
                }

                // Bottom scroll arrow clicked
                if (pointerY > this.maxY - itemHeight) {
                    this.handleKey(2); // Scroll down

                    return;
                }

                // Item area clicked - calculate which item was selected
                for (int i = 0; i < this.itemCount; i++) {
                    if (pointerY < this.y + (MainCanvas.scrollStep + this.padding) * (i + 1)) {
                        // Converts the visible row into a list index using scrollY. With
                        // itemHeight 24 and the initial scrollY of -22, the offset is 2 / 24 - 1 =
                        // -1, so the first row under the arrow (i = 1) selects item 0.
                        this.selectedIndex = i + (this.scrollY + itemHeight) / itemHeight - 1;

                        // Execute the selected option
                        if (this.owner.optionsMenu != null && this.owner.optionsMenu.visible) {
                            this.owner.onOptionChosen();
                            this.owner.setOptionsVisible(false);
                        } else if (this.owner.popupMenu != null) {
                            this.owner.onPopupDismiss();
                            this.owner.setPopupVisible(false);
                        }

                        break;
                    }
                }
            // when touch out of menu, just hidden itself 
            // if there exist popMenu, also hidden popMenu.
            } else { 
                this.owner.setOptionsVisible(false);

                if (this.owner.popupMenu != null) {
                    this.owner.setPopupVisible(false);
                }
            }
        }
    }

    // Handles keyboard/dpad input for menu navigation
    public final void handleKey(int direction) {
        // Direction 1 is up and 2 is down; any other value is ignored. Scrolling here only sets a
        // request flag, and paint applies it.
        if (!this.visible) {
            return;
        }

        switch (direction) {
            // Up
            case 1: {
                int itemHeight = MainCanvas.scrollStep + this.padding;

                // Scroll up if the item above the selected one is hidden
                if (this.scrollY > 0 && this.selectedIndex * itemHeight - this.scrollY - itemHeight < this.y) {
                    this.scrollUpRequested = true;
                }

                // Move selection up
                if (--this.selectedIndex < 0) {
                    this.selectedIndex = this.itemCount - 1;

                    // Jump to bottom of scrollable menu
                    if (this.scrollMax != 0) {
                        this.scrollY = this.scrollMax + itemHeight - 1;
                    }
                }

                break;
            }

            // Down
            case 2: {
                int itemHeight = MainCanvas.scrollStep + this.padding;

                // Scroll down if selected item (plus one more) is partially hidden
                if (
                	this.scrollY < this.scrollMax &&
                	(this.selectedIndex + 2) * itemHeight - this.scrollY + itemHeight > this.maxY) {
                    this.scrollDownRequested = true;
                }

                // Move selection down
                if (++this.selectedIndex > this.itemCount - 1) {
                    this.selectedIndex = 0;

                    if (this.scrollMax != 0) {
                        this.scrollY = -itemHeight + 2;
                    }
                }

                break;
            }
        }
    }

    // Renders the menu to the graphics context
    public final void paint(Graphics g) {
        // Draw white background
        g.setColor(16777215);
        g.fillRect(this.x, this.y, this.width, this.height);

        if (this.scrollMax == 0) {
            // Painting a non-scrolling menu
            // Draw the selected item highlight
            int itemHeight = MainCanvas.scrollStep + this.padding;
            int selectedY = 1 + this.y + this.selectedIndex * itemHeight;

            g.setColor(1596349);
            g.fillRect(this.x + 1, selectedY, this.width - 1, itemHeight + 3);

            // Tile the selection background image
            for (int t = 0; t < this.tileCount; t++) {
                g.drawImage(
                	AppConfig.menuSelectedBgImage, 
                	this.x + 1 + AppConfig.menuSelectedBgImage.getWidth() * t, 
                	selectedY, 
                	0);
            }

            g.drawImage(AppConfig.menuSelectedBgImage, this.x + this.width, selectedY, 24);

            // Draw all menu items
            for (int i = 0; i < this.itemCount; i++) {
                if (this.enabledFlags[i] == 1) {
                    if (i == this.selectedIndex) {
                        g.setColor(16777215); // White text for selected item
                    } else {
                        g.setColor(24236); // Blue text for non-selected items
                    }
                } else {
                    g.setColor(13421772); // Light gray for disabled items
                }

                // Center text vertically in item
                g.drawString(this.items[i], this.x + 10, this.y + 3 + i * itemHeight + (itemHeight + 1 - MainCanvas.scrollStep >> 1), 0);
            }
        } else {
            // Painting a scrollable menu vertically
            int itemHeight = MainCanvas.scrollStep + this.padding;

            // Apply a pending scroll step
            if (this.scrollUpRequested) {
                this.scrollUpRequested = false;
                this.scrollY -= itemHeight;
            } else if (this.scrollDownRequested) {
                this.scrollDownRequested = false;
                this.scrollY += itemHeight;
            }

            // Draw selected item highlight
            int selectedY = 2 + this.y - this.scrollY + this.selectedIndex * itemHeight;

            g.setColor(1596349);
            g.fillRect(this.x + 1, selectedY, this.width - 1, itemHeight + 3);

            for (int t = 0; t < this.tileCount; t++) {
                g.drawImage(
            		AppConfig.menuSelectedBgImage, 
                	this.x + 1 + AppConfig.menuSelectedBgImage.getWidth() * t, 
            		selectedY, 
            		0);
            }

            g.drawImage(AppConfig.menuSelectedBgImage, this.x + this.width, selectedY, 24);
            
            // Clip to menu bounds to hide items that scroll off
            g.setClip(this.x, this.y + 1, this.width, this.height - 2);

            // Draw all menu items with scroll offset
            for (int i = 0; i < this.itemCount; i++) {
                if (this.enabledFlags[i] == 1) {
                    if (i == this.selectedIndex) {
                        g.setColor(16777215); // White text for selected
                    } else {
                        g.setColor(24236); // Blue text for non-selected
                    }
                } else {
                    g.setColor(13421772); // Light gray for disabled
                }

                int textY = this.y - this.scrollY + 3 + i * itemHeight + (itemHeight + 1 - MainCanvas.scrollStep >> 1);
                g.drawString(this.items[i], this.x + 10, textY, 0);
            }

            // Restore full clip
            g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
            // Draw top scroll arrow area
            g.setColor(16777215);
            // The arrow rows are painted after the items, which hides items scrolled beneath them.
            g.fillRect(this.x + 1, this.y + 1, this.width - 2, itemHeight);
            g.setColor(24236);

            int topArrowY = this.y + 1 + (itemHeight - 5 >> 1);

            // Gray out up arrow if already at top
            if (this.scrollY <= -(MainCanvas.scrollStep + this.padding) + 6) {
                g.setColor(13421772); // Grayed out
            }
            // Apex at the top: an upward arrow
            g.fillTriangle(
            	this.x + (this.width >> 1),
            	topArrowY, 
            	this.x + (this.width >> 1) - 6, 
            	topArrowY + 6, 
            	this.x + (this.width >> 1) + 6, 
            	topArrowY + 6);

            // Draw bottom scroll arrow area
            g.setColor(16777215);

            int bottomAreaY = this.maxY - MainCanvas.scrollStep - this.padding;
            g.fillRect(this.x + 1, bottomAreaY, this.width - 2, itemHeight);
            g.setColor(24236);

            int bottomArrowY = bottomAreaY + (itemHeight - 5 >> 1);
            
            // Gray out down arrow if already at bottom
            if (this.scrollY - itemHeight >= this.scrollMax - 6) {
                g.setColor(13421772); // Grayed out
            }
            // Apex at the bottom: a downward arrow
            g.fillTriangle(
                this.x + (this.width >> 1),
                bottomArrowY + 5,
                this.x + (this.width >> 1) - 5,
                bottomArrowY,
                this.x + (this.width >> 1) + 5,
                bottomArrowY);
        }

        // Draw border around entire menu
        g.setColor(3312870);
        g.drawRect(this.x, this.y, this.width, this.height);
    }

    public ListMenu() {
    }

    // Truncates text and adds "..." if it's too long for the available width
    public static String truncateText(Font font, String text, int maxWidth) {
        if (text == null) {
            return "";
        }

        // Return as-is if it fits
        if (font.stringWidth(text) < maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int availableWidth = maxWidth - font.stringWidth(ellipsis);
        int charCount = 1;

        // Keep adding characters until we reach the max width
        for (int width = 0; (width = font.substringWidth(text, 0, charCount)) < availableWidth; charCount++) {
            ;
        }

        return new StringBuffer().append(text.substring(0, charCount - 1)).append(ellipsis).toString();
    }

    // Wraps text into multiple lines that fit within the given width
    public static String[] wrapText(Font font, String text, int maxWidth, boolean preserveNewlines) {
        if (font == null || text == null) {
            return null;
        }

        // Clean up the text
        String cleanText = text.replace('\r', ' ');

        if (!preserveNewlines) {
            cleanText = cleanText.replace('\n', ' ');
        }

        Vector lines = new Vector();
        char[] chars = cleanText.toCharArray();
        int currentWidth = 0;
        StringBuffer currentLine = new StringBuffer();

        // Break text into lines by character width and newlines
        for (int i = 0; i < chars.length; i++) {
            currentWidth += font.charWidth(chars[i]);

            // Start new line if current line is too wide or we hit a newline character
            if (currentWidth > maxWidth || chars[i] == 10) {
                lines.addElement(currentLine.toString());
                currentLine = new StringBuffer();
                // The overflowing character opens the next line, so its width seeds the count. A
                // newline resets the count to zero and is not kept.
                currentWidth = chars[i] == 10 ? 0 : font.charWidth(chars[i]);

                // don't add the newline character itself to the next line
                if (chars[i] != 10) {
                    currentLine.append(chars[i]);
                }
            } else {
                // Add character to current line
                currentLine.append(chars[i]);
            }
        }

        // Add the last line
        lines.addElement(currentLine.toString());

        // Convert Vector to array
        String[] result = new String[lines.size()];
        lines.copyInto(result);

        return result;
    }
}
