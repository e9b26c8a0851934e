/*
 * Abstract base for checked application errors; its four constructors pass message and cause
 * straight to Exception.
 */
package unnamed;

public abstract class ApplicationException extends Exception {

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(Throwable cause) {
		super(cause);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
