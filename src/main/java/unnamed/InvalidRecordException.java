package unnamed;

/**
 * A record id is out of range or not in use.
 */
public class InvalidRecordException extends Exception {
	public InvalidRecordException() {
	}
	/**
	 * The message is the only detail kept; there is no cause.
	 */
	public InvalidRecordException(String message) {
		super(message);
	}
}
