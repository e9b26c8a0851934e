package unnamed;

/**
 * Imported data could not be read.
 */
@SuppressWarnings("serial")
public class ImportException extends DnsBaseException {
	public ImportException() {
	}
}
