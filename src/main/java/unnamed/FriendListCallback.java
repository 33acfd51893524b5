/*
 * Turns the friend-list answer into menu rows. It first stops the title bar animation and shows a
 * failure line for a non-ok status. Otherwise it parses the body and, on a valid object, replaces
 * the menu items with one FeedItem per friend, or with a placeholder line when there are none.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Fills FriendListMenu from phoneclient.getFriendList:
// {"friends":[{"uid":int,"user_name":string,"doing":string (optional status text)}]}
public final class FriendListCallback implements Renderable {
    private FriendListMenu menu;

    public FriendListCallback(FriendListMenu menu) {
        this.menu = menu;
    }

    public final boolean onResult(ApiRequest request, int status, String body, Image image) {
        if (menu.titleBar != null) {
            menu.titleBar.setAnimating(false);
        }
        if (status != 1) {
            menu.addTextItem("读取好友列表失败...");
            return true;
        }
        JsonValue value = JsonValue.parse(body);
        if (!(value instanceof JsonObject) || !ApiRequestHandler.checkError((JsonObject) value)) {
            return true;
        }
        try {
            // Items are cleared only after the answer has parsed and passed checkError, so a
            // refused or malformed answer does not empty the list.
            menu.clearItems();
            JsonArray friends = ((JsonObject) value).getArray("friends");
            if (friends == null || friends.size() == 0) {
                menu.addTextItem("还没有好友...");
                return true;
            }
            JsonObject[] rows = new JsonObject[friends.size()];
            friends.toArray(rows);
            for (int i = 0; i < rows.length; i++) {
                String doing = rows[i].getString("doing");
                menu.addItem(new FeedItem("", String.valueOf(rows[i].getLong("uid")), rows[i].getString("user_name"), doing == null ? "" : doing, "", ""));
            }
        } catch (ApiException e) {
            // getLong throws when a uid is not numeric; rows added for earlier friends stay in the
            // menu.
            e.printStackTrace();
        }
        return true;
    }
}
