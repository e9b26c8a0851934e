/*
 * Turns each CSV row into one note: processRow creates a jla:Note object under the given group and
 * stores the row's cells as its jlas:note string, each cell followed by a newline.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.List;

public class GenericCsvImporter extends CsvReader {

	public GenericCsvImporter(DataStore dataStore, Charset encoding) {
		super(dataStore, encoding);
	}

	@Override
	protected void processRow(Object group, List cells)
			throws StorageException, CorruptedDatabaseException,
			ParseException, ProtocolException, BlobException, ExportException {
		Object note = context.createObjectOfType(group, "jla:Note");

		StringBuffer noteData = new StringBuffer();
		
		for( String cell : (List<String>) cells ) {
			// CRLF is collapsed first so it yields a single newline, then any lone CR becomes one,
			// e.g. "a\r\nb\rc" becomes "a\nb\nc".
			String cellData = cell.replace("\r\n", "\n").replace('\r', '\n');
			noteData.append(cellData);
			noteData.append('\n');
		}
		
		context.setString(note, "jlas:note", noteData.toString());
	}

}
