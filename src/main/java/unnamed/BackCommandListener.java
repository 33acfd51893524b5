/*
 * Command listener that, for any command, makes the BlogEditForm passed to its constructor the
 * current display again.
 */
package unnamed;

import com.meltavex.login.Renren2009;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener {

	private final BlogEditForm screen;

	BackCommandListener(BlogEditForm form) {
		screen = form;
	}

	public final void commandAction(Command c, Displayable s) {
		Renren2009.display.setCurrent(screen);
	}
}
