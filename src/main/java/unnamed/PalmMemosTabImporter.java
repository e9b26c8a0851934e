package unnamed;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Imports each row as a note: the first two columns form the note text,
 * columns six and seven the folder path.
 */
public class PalmMemosTabImporter extends TabNoteImporter {
	public PalmMemosTabImporter(DataStore store, Charset charset) {
		super(store, charset);
	}

  /**
   * A row needs at least eight cells. Lines are normalized first; a blank title leaves only the
   * second column as the note. Columns six and seven are joined with a space and trimmed into the
   * folder path.
   */
  @Override
  protected void processRow(Object parentId, List values) throws StorageException, FormatException, CorruptedDatabaseException, ParseException, MissingChildException, MalformedDataException, ProtocolException, BlobException, ExportException {
		normalizeLines(values);
		if (values.size() < 8) {
			throw new MalformedDataException();
		}
		String title = (String) values.get(0);
		String body = (String) values.get(1);
		// A title "Call" and body "Bob" give "Call\nBob"; the body is kept even when empty.
		String note = (title.length() == 0) ? body : (title + "\n" + body);
		String path = ((String) values.get(5) + " " + (String) values.get(6)).trim();
		// The parameter is reused to hold the resolved folder for the new note.
		parentId = resolvePath(parentId, path);
		Object id = context.createObjectOfType(parentId, "jla:Note");
		context.setString(id, "jlas:note", note);
  }

}
