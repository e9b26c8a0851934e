/*
 * Extends RuntimeException, so its subclasses need no throws clause; each constructor forwards to
 * the matching RuntimeException one.
 */
package unnamed;

/**
 * Root of the application's unchecked failures.
 */
public class DnsBaseException extends RuntimeException {
	public DnsBaseException() {
	}
	public DnsBaseException(String message) {
		super(message);
	}
	public DnsBaseException(Throwable cause) {
		super(cause);
	}
	public DnsBaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
