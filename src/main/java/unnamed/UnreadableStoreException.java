package unnamed;

/**
 * The record or cipher layer rejected the key or the stored format.
 */
public class UnreadableStoreException extends BadPasswordException {
	/**
	 * As a BadPasswordException, it reaches the same handlers as a wrong password.
	 */
	public UnreadableStoreException(String message) {
		super(message);
	}
	public UnreadableStoreException(Throwable cause) {
		super(cause);
	}
}
