/*
 * List row showing an avatar, a name and a status line. The constructor truncates both lines to
 * the width left after the margins and image. draw paints a highlight or a plain bar, then the
 * image or a default icon, then the two lines. A row that stays selected for more than two seconds
 * calls loadPhotoIfNeeded, so photos load for rows the user lingers on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FeedItem extends ListItem
{
  public String summary = "";

  private String subtitle = "";

  protected String[] lines = null;

  protected int sender;

  protected String label = null;

  private long animStart;

  private boolean animating;

  public FeedItem()
  {
  }

  public FeedItem(String imageUrl, String ownerId, String name, String status, String extra, String summary)
  {
    this.imageUrl = imageUrl;
    this.ownerId = ownerId;
    // Text width is the screen width minus maxCount, 22 pixels and itemSize; a null name becomes
    // an empty string.
    this.ownerName = ListMenu.truncateText(MainCanvas.font, name == null ? "" : name, MainCanvas.width - maxCount - 22 - super.itemSize);

    this.subtitle = ListMenu.truncateText(MainCanvas.font, status, MainCanvas.width - maxCount - 22 - super.itemSize);

    this.summary = summary;
    // Two text lines of one scroll step each plus 8 pixels.
    itemHeight = (2 * MainCanvas.scrollStep + 8);
  }

  public final void draw(Graphics g, int x, int y) {
    if (selected) {
      // animStart marks when the row became selected; clearing animating when unselected makes the
      // next selection restart the two-second wait.
      if (!this.animating) {
        this.animating = true;
        this.animStart = System.currentTimeMillis();
      }

      long curTimeOffset = System.currentTimeMillis() - this.animStart;
      if (curTimeOffset > 2000L) {
        loadPhotoIfNeeded();
      }
      drawHighlight(g, x, y);
    }
    else {
      this.animating = false;
      drawBar(g, x, y);
    }
    if (scaledImage != null) {
      // Anchor 6 is Graphics.LEFT (4) plus Graphics.VCENTER (2), so the image is centred on the
      // row's middle.
      g.drawImage(scaledImage, x + this.maxCount + 2, y + (this.itemHeight >> 1), 6);
    }
    else
    {
      g.drawImage(AppConfig.friendListIcon, x + this.maxCount + 2, y + (this.itemHeight >> 1), 6);
    }
    g.setColor(24236);
    g.drawString(this.ownerName, x + this.maxCount + 7 + super.itemSize, y + 4, 0);
    g.setColor(0);
    g.drawString(this.subtitle, x + this.maxCount + 7 + super.itemSize, y + 4 + MainCanvas.scrollStep, 0);
  }
}
