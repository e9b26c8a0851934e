/*
 * An exception type that passes a message, a cause, or both straight to RepositoryException's
 * matching constructors.
 */
package unnamed;

public class AppException extends RepositoryException {
	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppException(Throwable cause) {
		super(cause);
	}
	
	public AppException(String text) {
		super(text);
	}


}
