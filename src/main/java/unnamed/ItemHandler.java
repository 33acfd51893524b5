package unnamed;

public interface ItemHandler {

	int handle(HttpRequest req);

	boolean isSupported(int mid);

	int handleWithCode(HttpRequest req, int alertCode);

}
