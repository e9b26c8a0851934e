package unnamed;

/**
 * A node lacks the mixin an operation asks for.
 */
public class ServiceException extends DatabaseException {
	public ServiceException(String message) {
		super(message);
	}
}
