package unnamed;

/**
 * The record store is full.
 */
public class DnsException extends Exception {
	/**
	 * Checked, unlike DnsBaseException, so callers must handle or declare it.
	 */
	public DnsException(String message) {
		super(message);
	}
}
