/*
 * Keeps a stack of screens and static values that describe the screen being switched to. switchTo
 * resets the stack to a single root screen chosen by index. push adds screens above that root, pop
 * returns to the one beneath, and rootScreen drops everything above the bottom entry.
 */
package unnamed;

import java.util.Vector;

public final class ScreenNavigator
{
    private Vector stack;
    public static int transition;
    public static int slideOffset;
    public static int parallaxOffset;
    public static int scrollStep = 96;
    public static Screen nextScreen;
    public static Screen currentScreen;
    
    public ScreenNavigator() {
        this.stack = new Vector();
    }
    
    public final void clearStack() {
        // switchTo pushes the main screen, but the removeAllElements call that follows empties the
        // stack again, so only nextScreen stays set.
        this.switchTo(0, 0);
        this.stack.removeAllElements();
    }
    
    public final void push(final Screen screen) {
        this.stack.addElement(screen);
    }
    
    public final Screen pop() {
        // The bottom screen is never popped; with one entry or none, nothing is removed and null
        // is returned.
        if (this.stack.size() > 1) {
            this.stack.removeElementAt(this.stack.size() - 1);
            return (Screen)this.stack.elementAt(this.stack.size() - 1);
        }
        return null;
    }
    
    public final Screen rootScreen() {
        if (this.stack.size() > 0) {
            final Screen screen = (Screen)this.stack.elementAt(0);
            this.stack.removeAllElements();
            this.push(screen);
            return screen;
        }
        return null;
    }
    
    public final void switchTo(final int n, final int transition) {
        ScreenNavigator.transition = transition;
        // An index outside 0 to 4 leaves nextScreen at its previous value, and that screen is then
        // pushed onto the cleared stack.
        switch (n) {
            case 0: {
                ScreenNavigator.nextScreen = MainScreen.getInstance();
                break;
            }
            case 1: {
                ScreenNavigator.nextScreen = ProfileScreen.getInstance();
                break;
            }
            case 2: {
                ScreenNavigator.nextScreen = PinyinHelper.getInstance();
                break;
            }
            case 3: {
                ScreenNavigator.nextScreen = MessageMenu.getInstance();
                break;
            }
            case 4: {
                ScreenNavigator.nextScreen = NotificationMenu.getInstance();
                break;
            }
        }
        this.clear();
        this.push(ScreenNavigator.nextScreen);
    }
    
    public final void clear() {
        this.stack.removeAllElements();
    }
}
