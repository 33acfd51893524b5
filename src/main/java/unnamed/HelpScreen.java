/*
 * Displays a given title and a block of plain text as one form row, with an options menu whose
 * first entry returns to the desktop; refreshing does nothing.
 */
package unnamed;

public final class HelpScreen extends Screen {
    public HelpScreen(String title, String text) {

        setTitle(title);
        setOptionsMenu(this, MenuLabels.homeOnlyMenu);
        FormItem item;
        (item = new FormItem()).setPlainText(text);
        addItem(item);
        softKeys.setText("帮助");
    }

    public final void onRefresh() {}

    public final void onOptionChosen() {
        switch (optionsMenu.selectedIndex) {
            default:
                break;
            case 0:
                Screen.showDesktop();
                return;
        }
    }
}
