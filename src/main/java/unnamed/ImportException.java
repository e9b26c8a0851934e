package unnamed;

/**
 * Imported data could not be read.
 */
public class ImportException extends DnsBaseException {
	/**
	 * No message or cause is kept.
	 */
	public ImportException() {
	}
}
