package unnamed;

/**
 * The record store is full.
 */
@SuppressWarnings("serial")
public class DnsException extends Exception {
	public DnsException() {
	}
	public DnsException(String message) {
		super(message);
	}
}
