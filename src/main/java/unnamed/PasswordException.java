package unnamed;

/**
 * The repository's owner tag does not match: the password is wrong.
 */
public class PasswordException extends BadPasswordException {
	/**
	 * Carries no message; the exception type alone signals the mismatch.
	 */
	public PasswordException() {
	}
}
