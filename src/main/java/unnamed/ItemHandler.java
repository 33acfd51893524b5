/*
 * Callback for HttpRequest handling, with a variant taking an extra code.
 */
package unnamed;

public interface ItemHandler {

	int handle(HttpRequest req);

	boolean isSupported(int kind);

	int handleWithCode(HttpRequest req, int code);

}
