package unnamed;

/**
 * Bad or unexpected data in a server answer.
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}
