/*
 * Shows one owner's albums as FormItem entries and lets the user refresh, go to the desktop, load
 * more or open an album. For the current user's own albums, onFirstShow first fills the list from
 * the locally stored "albums_2009" record so something appears at once, and then asks infoHandler
 * for albums over the network. Selecting the special load-more entry repeats that request, and
 * selecting any other entry opens a DetailList for that album.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AlbumListScreen extends Screen {
    /**
     * An empty string or the current user's id both mean "my albums". The same value goes into
     * every requestAlbums call, and DetailList gets it when an item has no owner of its own.
     */
    public String ownerId;

    public AlbumListScreen( String ownerId, String ownerName ) {
        this.ownerId = ownerId;
        setOptionsMenu(this, MenuLabels.refreshHomeMenu);
        softKeys.setTitle("\u76f8\u518c\u5217\u8868");
        // ownerId must not be null, because equals is called on it. The own-albums title is used
        // for an empty id or the current user's id, and any other owner gets ownerName put in
        // front of the title text.
        if (ownerId.equals("") || ownerId.equals(AppConfig.currentUserId)) {
            setTitle("\u6211\u7684\u76f8\u518c");
        } else {
            setTitle(ownerName + " \u7684\u76f8\u518c");
        }
    }

    protected final void onFirstShow() {
        /* 当显示自己的相册列表时，先使用缓存相册数据（如果有）提供快速显示
         */
        if (ownerId.equals("") || ownerId.equals(AppConfig.currentUserId)) {
            try {
                byte[] data;
                // The record starts with an int count. Then, for each album, it holds readUTF aid,
                // userId, userName and albumName, readInt size, readUTF updateTime and tinyUrl,
                // and readInt passwordProtected. The reads must stay in exactly the order the
                // record was written.
                if ((data = IntShortHashMap.readRecord("albums_2009")) != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    String aid;
                    String albumName;
                    String userId;
                    String userName;
                    int size;
                    int length;
                    String updateTime, tinyUrl;
                    int passwordProtected;

                    length = dis.readInt();
                    for (int i = 0; i < length; i++) {
                        aid = dis.readUTF();
                        userId = dis.readUTF();
                        userName = dis.readUTF();
                        albumName = dis.readUTF();
                        size = dis.readInt();
                        updateTime = dis.readUTF();
                        tinyUrl = dis.readUTF();
                        passwordProtected = dis.readInt();
                        // addAlbum takes albumName before userId, so the argument order here is
                        // not the read order above.
                        this.addAlbum(aid, albumName, userId, userName, size, updateTime, tinyUrl,
                                passwordProtected);
                    }
                    /* 关闭输入流
                     */
                    dis.close();
                    bais.close();
                }
            } catch (Exception e) {
                // A truncated or corrupt record only prints the trace. Albums added before the
                // failure stay in the list, and the network request below still runs.
                e.printStackTrace();
            }
        }

        /* 从网络加载相册
         */
        infoHandler.requestAlbums(ownerId);
    }

    public final void onRefresh() {
        // page goes back to 1 before the same request that onFirstShow makes.
        page = 1;
        infoHandler.requestAlbums(ownerId);
    }

    public final void addAlbum( String aid, String albumName, String userId, String userName, int size, String updateTime, String tinyUrl, int passwordProtected ) {
        FormItem entry = new FormItem();
        // setRatedItem always receives a non-null user name; null becomes the empty string.
        if (userName == null) {
            userName = "";
        }

        entry.setRatedItem(aid, albumName, userId, userName, size, updateTime, tinyUrl, passwordProtected);
        addItem(entry);
    }

    public final void onOptionChosen() {
        // Index 0 refreshes and index 1 shows the desktop, following the order of
        // MenuLabels.refreshHomeMenu. Any other index does nothing.
        switch (optionsMenu.selectedIndex) {
            case 0: {
                onRefresh();
            }
            break;
            case 1: {
                showDesktop();
            }
            break;
        }
    }

    protected final void onItemSelected() {
        // The guard stops elementAt from failing on an empty list.
        if (itemCount <= 0) {
            return;
        }
        FormItem photo = (FormItem) items.elementAt(selectedIndex);
        // An item of type 4 is the load-more entry. It is marked as loading, and the same albums
        // request is sent instead of opening a detail view.
        if (photo.type == 4) {
            photo.setLoadingMore(true);
            infoHandler.requestAlbums(ownerId);
            return;
        }

        DetailList detail;
        // An owner id of "0" means the item names no owner, so the screen's own ownerId is used.
        if (!photo.ownerId.equals("0")) {
            detail = new DetailList(photo.ownerId, photo.extra, photo.itemId,
                    photo.passwordProtected);
        } else {
            detail = new DetailList(ownerId, photo.extra, photo.itemId,
                    photo.passwordProtected);
        }

        Screen.showView(detail);
    }
}
