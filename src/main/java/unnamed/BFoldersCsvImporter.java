package unnamed;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Reads back the CSV file CsvExporter writes: six sections, each a heading line, a header row and
 * one row per item whose last cell is the folder path.
 */
public class BFoldersCsvImporter extends CsvReader {

	private static final String[] HEADINGS = { "Contacts:", "Credit cards:", "Login passwords:",
			"Bookmarks:", "Notes:", "Cards:" };
	private static final String[] TYPES = { "jla:Contact", "jla:CreditCard", "jla:Password",
			"jla:Bookmark", "jla:Note", "jla:Card" };
	/**
	 * The keys of each section's leading cells, in the exporter's order.
	 */
	private static final String[][] KEYS = {
			{ "jlas:name", "jlas:email", "jlas:telcell", "jlas:org", "jlas:jtitle", "jlas:url",
					"jlas:telwork", "jlas:telwork2", "jlas:faxwork", "jlas:adrwork", "jlas:telhome",
					"jlas:adrhome" },
			{ "jlas:title", "jlas:brand", "jlas:bank", "jlas:number", "jlas:holder", "jla:expiry",
					"jlas:code", "jlas:pin", "jlas:pass", "jlas:tel" },
			{ "jlas:title", "jlas:location", "jlas:user", "jlas:pass" },
			{ "jlas:title", "jlas:location" },
			{},
			{ "jlas:title" } };
	/**
	 * Number of custom label/value pairs that follow the leading cells.
	 */
	private static final int[] CUSTOM = { 5, 5, 5, 0, 0, 10 };

	private int section = -1;
	private boolean header;

	public BFoldersCsvImporter(DataStore store) {
		// The export is always written as UTF-8.
		super(store, Charset.forName("UTF-8"));
	}

	@Override
	protected void processRow(Object folder, List values) throws StorageException, ParseException, MalformedDataException {
		// Only a one-cell row can be a heading. A one-cell row matching no heading is treated as
		// data.
		if (values.size() == 1) {
			for (int i = 0; i < HEADINGS.length; i++) {
				if (HEADINGS[i].equals(values.get(0))) {
					section = i;
					header = true;
					return;
				}
			}
		}
		if (header) {
			// The header row's text is not checked.
			header = false;
			return;
		}
		// The expected cell count is the keys plus two per custom pair plus note and path. For
		// example, contacts need 12 + 10 + 2 = 24 cells, notes 2 and cards 23. A data row before
		// any heading also fails.
		if (section < 0 || values.size() != KEYS[section].length + 2 * CUSTOM[section] + 2) {
			throw new MalformedDataException();
		}
		// The last cell is the folder path, resolved against the import folder.
		Object item = context.createObjectOfType(resolvePath(folder, (String) values.get(values.size() - 1)), TYPES[section]);
		int col = 0;
		for (String key : KEYS[section]) {
			setIfPresent(item, key, (String) values.get(col++));
		}
		for (int i = 1; i <= CUSTOM[section]; i++) {
			// Each custom pair is a label under jlal:i, then a value under jlas:i.
			setIfPresent(item, "jlal:" + i, (String) values.get(col++));
			setIfPresent(item, "jlas:" + i, (String) values.get(col++));
		}
		String note = (String) values.get(col);
		if (note.length() > 0) {
			context.setString(item, "jlas:note", note);
			// For every type except notes, setting a note also removes jla:HasNote.
			if (!"jla:Note".equals(TYPES[section])) {
				context.removeKey(item, "jla:HasNote");
			}
		}
	}

	private void setIfPresent(Object item, String key, String value) throws ParseException {
		// Empty cells leave the key unset, not set to an empty string.
		if (value.length() > 0) {
			context.setString(item, key, value);
		}
	}
}
