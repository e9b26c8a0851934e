package unnamed;

/**
 * An item could not be deleted.
 */
@SuppressWarnings("serial")
public class ItemDeleteException extends DnsBaseException {
	public ItemDeleteException() {
	}
	public ItemDeleteException(String message) {
		super(message);
	}
}
