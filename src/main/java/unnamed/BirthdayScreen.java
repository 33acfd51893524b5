/*
 * Lists the FormItem array passed in, one row per entry, copying it into the screen's item list
 * only when the screen is first shown; a null or empty array gives a single text row instead.
 * Selecting a row of type 20 opens its owner's profile, and option 0 returns to the desktop.
 */
package unnamed;

public final class BirthdayScreen extends Screen {
    private FormItem[] birthdays;

    public BirthdayScreen(FormItem[] birthdays) {
        setTitle("好友生日");
        softKeys.setText("好友生日");
        setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt);
        this.birthdays = birthdays;
    }

    public final void onRefresh() {}

    protected final void onFirstShow() {
        if (birthdays != null && birthdays.length > 0) {
            itemCount = birthdays.length;
            for (int i = 0; i < itemCount; i++) {
                items.addElement(birthdays[i]);
            }
            // The array is dropped after the copy, so a later call takes the else branch and adds
            // the text row.
            birthdays = null;
        } else {
            addTextItem("没有生日提醒...");
        }
    }

    public final void onOptionChosen() {
        switch (optionsMenu.selectedIndex) {
            default:
                break;
            case 0:
                Screen.showDesktop();
                return;
        }
    }

    protected final void onItemSelected() {
        ListItem item;
        if (itemCount > 0 && (item = (FormItem) items.elementAt(selectedIndex)).type == 20) {
            showProfile(item.ownerId, item.ownerName);
        }
    }
}
