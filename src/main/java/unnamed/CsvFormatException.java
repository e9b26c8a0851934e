/*
 * Import error whose message always reports improper CSV formatting.
 */
package unnamed;

public class CsvFormatException extends ImportException {

	@Override
	public String getMessage() {
		return "Improper CSV formatting";
	}
}
