package unnamed;

/**
 * A failure the database cannot recover from.
 */
public class NonRecoverableException extends BaseException {
	/**
	 * A message is required; there is no constructor taking a cause.
	 */
	public NonRecoverableException(String message) {
		super(message);
	}
}
