/*
 * Scales the downloaded avatar into a square of the chat bubble size and stores it as the chat
 * input icon; a failed or imageless answer leaves the icon unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// My own avatar for the chat input bar (requested by ChatScreen.onFirstShow).
public final class MenuCallback implements Renderable {
    private ChatScreen chat;

    public MenuCallback(ChatScreen chat) {
        this.chat = chat;
    }

    public final boolean onResult(ApiRequest request, int status, String body, Image image) {
        if (status == 1 && image != null) {
            try {
                int size = ChatScreen.getBubbleSize();
                chat.inputIcon = ImageResource.fitImage(image, size, size, false);
            } catch (Exception e) {
                e.printStackTrace();
                // Scaling failed, so false is returned to the request layer.
                return false;
            }
        }
        return true;
    }
}
