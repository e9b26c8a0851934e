package unnamed;

/**
 * A failure the database cannot recover from.
 */
@SuppressWarnings("serial")
public class NonRecoverableException extends BaseException {
	public NonRecoverableException(String message) {
		super(message);
	}
	public NonRecoverableException(Throwable cause) {
		super(cause);
	}
	public NonRecoverableException(String message, Throwable cause) {
		super(message, cause);
	}
}
