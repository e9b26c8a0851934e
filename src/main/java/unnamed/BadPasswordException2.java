package unnamed;

/**
 * The record or cipher layer rejected the key or the stored format.
 */
public class BadPasswordException2 extends BadPasswordException {
	public BadPasswordException2(String message) {
		super(message);
	}
	public BadPasswordException2(Throwable cause) {
		super(cause);
	}
}
