package unnamed;

/**
 * An item could not be deleted.
 */
public class ItemDeleteException extends DnsBaseException {
}
