/*
 * Holds a peer's recent feed entries together with the peer's avatar in two sizes. The constructor
 * starts both icons from scaled copies of a default image and dispatches an ApiRequest for the
 * owner's image with itself as listener, and onResult swaps in the fetched image. addItem wraps
 * each text to the screen width and appends a FeedItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class IconListModel implements Renderable {
    protected String peerId = "";
    public FeedItem parent;
    public Vector items = null;
    protected int lastIndex = 0;
    protected String label = null;
    protected int offset = 0;
    private Image defaultIcon = ImageResource.scaleImage(AppConfig.friendListIcon, 20, 20);
    public Image icon = defaultIcon;
    public Image smallIcon;
    protected int unreadCount = 0;
    private int count = 0;
    private ApiRequest imageLoader = null;

    public IconListModel(FeedItem parent) {
        this.smallIcon = ImageResource.scaleImage(AppConfig.friendListIcon, 17, 17);
        this.parent = parent;
        peerId = parent.ownerId;
        items = new Vector();

        imageLoader = new ApiRequest(parent.ownerId, 0, false);
        imageLoader.setListener(this);
        NetworkManager.dispatch(imageLoader);
    }

    /**
     * The list is capped at 20. On the 21st call element 0 is removed and count drops to 19, so
     * after the append count is 20 again and lastIndex is 19, the index of the new entry.
     */
    public final void addItem(String text, int sender, String time) {
        // keep at most 20 entries, dropping the oldest
        if (count == 20) {
            items.removeElementAt(0);
            count = 19;
        }

        FeedItem feed = new FeedItem();
        feed.sender = sender;
        feed.label = time;
        // Text wraps to 24 pixels less than the screen width. The height is one scrollStep more
        // than the number of wrapped lines, plus 5; for example 2 lines at a step of 14 give
        // 3*14+5 = 47.
        feed.lines = ListMenu.wrapText(MainCanvas.font, text, MainCanvas.width - 6 - 18, true);
        feed.itemHeight = (feed.lines.length + 1) * MainCanvas.scrollStep + 5;
        items.addElement(feed);
        lastIndex = count;
        count++;
    }

    /**
     * Only the response to this model's own request is handled. smallIcon is rebuilt from icon for
     * any result code, so a failed load keeps the default. If fitting the image throws, false is
     * returned before smallIcon is rebuilt.
     */
    public final boolean onResult(ApiRequest request, int resultCode, String text, Image image) {
        if (request == imageLoader) {
            switch (resultCode) {
                case 1:
                    try {
                        if (image != null) {
                            icon = ImageResource.fitImage(image, 20, 20, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
            }
            smallIcon = ImageResource.scaleImage(icon, 17, 17);
            return true;
        }
        return false;
    }
}
