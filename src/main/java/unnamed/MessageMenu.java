package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The letter list screen, kept as a single instance. resetInstance drops it so the next
 * getInstance builds a fresh one.
 */
public final class MessageMenu extends Screen {
    // 单例实例
    public static MessageMenu instance = null;

    public static MessageMenu getInstance() {
        // The first check is unsynchronised. createInstance checks again under the class lock so
        // only one instance is built.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new MessageMenu();
        }
    }

    private MessageMenu() {
        setFrames(AppConfig.tabImages);
        setSoftKeys("菜单", "查看");
        softKeys.setText("站内信");
        setOptionsMenu(this, MenuLabels.navMenu);
        // Leaves room for the menu bar at the bottom.
        bottomBound = MainCanvas.height - AppConfig.menuBarHeight;
    }

    public final void onRefresh() {
        page = 1;
        infoHandler.requestMessages();
    }

    protected final void onFirstShow() {
        try {
            // Record layout: an int count, then for each letter six UTF strings in addLetter's
            // parameter order and an int read state.
            byte[] data = IntShortHashMap.readRecord("letter_2009");
            if (data != null) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(byteStream);
                int count = input.readInt();

                for (int i = 0; i < count; ++i) {
                    addLetter(input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF(), input.readInt());
                }

                input.close();
                byteStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        infoHandler.requestMessages();
    }

    public final void onOptionChosen() {
        // Indices follow the MenuLabels.navMenu order.
        switch (optionsMenu.selectedIndex) {
            case 0:
                onRefresh();
                return;
            case 1:
                showView(new HelpScreen2());
                return;
            case 2:
                ApiRequestHandler.errorCode = 911340;
                AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "切换用户会清空当前用户的所有本地数据，确定要切换用户吗？");
                return;
            case 3:
                ApiRequestHandler.errorCode = 911341;
                AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "真的要退出手机人人吗？");
            default:
                return;
        }
    }

    public static void resetInstance() {
        instance = null;
    }

    public final void addLetter(String letterId, String userId, String userName, String time, String content, String title, int readState) {
        FormItem letterItem = new FormItem();
        letterItem.setDetailedItem(letterId, userId, userName, time, content, title, readState);
        addItem(letterItem);
    }

    public final void onItemSelected() {
        if (itemCount > 0) {
            FormItem letterItem = (FormItem) super.items.elementAt(selectedIndex);
            // Type 4 loads more messages in place; type 11 opens the letter.
            if (letterItem.type == 4) {
                letterItem.setLoadingMore(true);
                infoHandler.requestMessages();
            } else if (letterItem.type == 11) {
                MessageScreen messageScreen = new MessageScreen(letterItem.itemId, letterItem.detail, letterItem.ownerId, letterItem.ownerName, letterItem.content);

                showView(messageScreen);
                // loadState 0 means unread. Setting it to 1 means the letter badge count drops
                // only once per letter.
                if (letterItem.loadState == 0) {
                    letterItem.loadState = 1;
                    MainScreen.getInstance();
                    ImageCarousel.decrementLetterCount();
                }
            }
        }
    }

    protected final void onBack() {
        onItemSelected();
    }
}
