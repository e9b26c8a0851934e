package unnamed;

/**
 * The password or key does not match the data it should open.
 */
public class BadPasswordException extends DnsBaseException {
	public BadPasswordException() {
	}
	public BadPasswordException(String message) {
		super(message);
	}
	public BadPasswordException(Throwable cause) {
		super(cause);
	}
}
