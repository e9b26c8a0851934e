package unnamed;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Imports each row of a Palm Desktop memo CSV export as a note: the first column is the memo text,
 * the third the category, which becomes the folder.
 */
public class PalmMemosCsvImporter extends CsvReader {

	public PalmMemosCsvImporter(DataStore store, Charset charset) {
		super(store, charset);
	}

	@Override
	protected void processRow(Object folder, List values) throws StorageException, ParseException, MalformedDataException {
		// Only the first and third cells are read; any extra columns are ignored.
		if (values.size() < 3) {
			throw new MalformedDataException();
		}
		// CRLF is replaced before a lone CR, so "a\r\nb" becomes "a\nb", not two newlines.
		String memo = ((String) values.get(0)).replace("\r\n", "\n").replace('\r', '\n').replace((char) 0x0B, '\n');
		Object note = context.createObjectOfType(resolvePath(folder, (String) values.get(2)), "jla:Note");
		context.setString(note, "jlas:note", memo);
	}
}
