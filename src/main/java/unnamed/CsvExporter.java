/*
 * Builds a single text export of the store, one titled section per item type in a fixed order.
 * exportAll joins the sections. Each section writes its own header row, then one row for every
 * object that store.search returns for that type. Every field goes through quote. Custom
 * label/value pairs come from appendCustomFields by index. Each row ends with the object's folder
 * path, which folderPath builds by walking parent links up to store.getRoot().
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Exports contacts, credit cards, passwords, bookmarks, notes and cards as CSV sections.
 */
public class CsvExporter {
	/**
	 * Both constants are CharSequence so quote can pass them to String.replace(CharSequence,
	 * CharSequence), which replaces every literal occurrence rather than matching a pattern.
	 */
	private static final CharSequence QUOTE = "\"";
	private static final CharSequence DOUBLE_QUOTE = "\"\"";
	DataStore store;

	public CsvExporter(DataStore store) {
		this.store = store;
    }

	/**
	 * Sections are built one after another into one buffer. An exception from any section
	 * propagates out, so the caller gets either the whole text or nothing.
	 */
	public String exportAll() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
		StringBuffer sb = new StringBuffer();
		sb.append("Contacts:\n");
		sb.append(exportContacts());
		sb.append("Credit cards:\n");
		sb.append(exportCreditCards());
		sb.append("Login passwords:\n");
		sb.append(exportPasswords());
		sb.append("Bookmarks:\n");
		sb.append(exportBookmarks());
		sb.append("Notes:\n");
		sb.append(exportNotes());
		sb.append("Cards:\n");
		sb.append(exportCards());
		return sb.toString();
    }

	/**
	 * A card row has the title, 10 label/value pairs (20 fields), the note and the folder: 23
	 * fields, matching the 23 names in the header.
	 */
	private String exportCards() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
		StringBuffer sb = new StringBuffer();
		sb.append("Title, Label 1, Value 1, Label 2, Value 2, Label 3, Value 3, Label 4, Value 4, ");
		sb.append("Label 5, Value 5, Label 6, Value 6, Label 7, Value 7, Label 8, Value 8, ");
		sb.append("Label 9, Value 9, Label 10, Value 10, ");
		sb.append("Note, Folder\n");
		// Rows follow the order in which store.search returns the objects; an empty result leaves
		// just the header line.
		for (Object o : store.search(null, "jla:Card")) {
			sb.append(quote(store.getString(o, "jlas:title")));
			sb.append(",");
			for (int i = 1; i <= 10; i++) {
				appendCustomFields(o, sb, String.valueOf(i));
				// The comma after each pair, including the last one, separates it from the next
				// pair or from the note.
				sb.append(",");
            }
			sb.append(quote(store.getString(o, "jlas:note")));
			sb.append(",");
			sb.append(quote(folderPath(store.getParent(o))));
			sb.append('\n');
        }
		return sb.toString();
    }

	/**
	 * Appends the quoted label and value of the custom field with the given index.
     */
	private void appendCustomFields(Object o, StringBuffer sb, String indx) {
		// Label and value share the index under different prefixes, so index "3" reads "jlal:3"
		// and then "jlas:3". No trailing comma is written here, so every caller appends the
		// separator itself.
		sb.append(quote(store.getString(o, "jlal:" + indx)));
		sb.append(",");
		sb.append(quote(store.getString(o, "jlas:" + indx)));
    }
	private String exportNotes() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
		StringBuffer sb = new StringBuffer();
		// Note rows carry only the note text and the folder path, two fields per line.
		sb.append("Note,Folder\n");
		for (Object o : store.search(null, "jla:Note")) {
			sb.append(quote(store.getString(o, "jlas:note")));
			sb.append(",");
			sb.append(quote(folderPath(store.getParent(o))));
			sb.append('\n');
        }
		return sb.toString();
    }

	private String exportBookmarks() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
		StringBuffer sb = new StringBuffer();
		sb.append("Title,Location,Note,Folder\n");
		for (Object o : store.search(null, "jla:Bookmark")) {
			sb.append(quote(store.getString(o, "jlas:title")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:location")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:note")));
			sb.append(",");
			sb.append(quote(folderPath(store.getParent(o))));
			sb.append('\n');
        }
		return sb.toString();
    }

	private String exportPasswords() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
		StringBuffer sb = new StringBuffer();
		// A password row has 4 fixed fields, 5 custom pairs and the note and folder: 16 fields in
		// all.
		sb.append("Title,Location,Username,Password, ");
		sb.append("\"Custom Label 1\",\"Custom Value 1\",\"Custom Label 2\",\"Custom Value 2\",\"Custom Label 3\",\"Custom Value 3\",\"Custom Label 4\",\"Custom Value 4\",\"Custom Label 5\",\"Custom Value 5\", ");
		sb.append("Note,Folder\n");
		for (Object o : store.search(null, "jla:Password")) {
			sb.append(quote(store.getString(o, "jlas:title")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:location")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:user")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:pass")));
			sb.append(",");
			for (int i = 1; i <= 5; i++) {
				appendCustomFields(o, sb,String.valueOf(i));
				sb.append(",");
            }
			sb.append(quote(store.getString(o, "jlas:note")));
			sb.append(",");
			sb.append(quote(folderPath(store.getParent(o))));
			sb.append('\n');
        }
		return sb.toString();
    }

	private String exportCreditCards() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
		StringBuffer sb = new StringBuffer();
		// A credit card row has 10 fixed fields, 5 custom pairs (10 fields), the note and the
		// folder: 22 fields, in the same order as this header.
		sb.append("Title,Brand,Bank,Card number,Cardholder,Valid thru,Security code,PIN,Password,Phone,");
		sb.append("\"Custom Label 1\",\"Custom Value 1\",\"Custom Label 2\",\"Custom Value 2\",\"Custom Label 3\",\"Custom Value 3\",\"Custom Label 4\",\"Custom Value 4\",\"Custom Label 5\",\"Custom Value 5\", ");
		sb.append("Note,Folder\n");
		for (Object o : store.search(null, "jla:CreditCard")) {
			sb.append(quote(store.getString(o, "jlas:title")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:brand")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:bank")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:number")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:holder")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jla:expiry")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:code")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:pin")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:pass")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:tel")));
			sb.append(",");
			for (int i = 1; i <= 5; i++) {
				appendCustomFields(o, sb, String.valueOf(i));
				sb.append(",");
            }
			sb.append(quote(store.getString(o, "jlas:note")));
			sb.append(",");
			sb.append(quote(folderPath(store.getParent(o))));
			sb.append('\n');
        }
		return sb.toString();
    }

	private String exportContacts() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
		StringBuffer sb = new StringBuffer();
		// A contact row has 12 fixed fields, then 5 custom pairs, the note and the folder: 24
		// fields, in the order written below.
		sb.append("Name,Email,Phone (mobile),Company,Title,Website,Phone (work),Phone 2(work),Fax (work), Address (work), Phone (home), Address (home), ");
		sb.append("\"Custom Label 1\",\"Custom Value 1\",\"Custom Label 2\",\"Custom Value 2\",\"Custom Label 3\",\"Custom Value 3\",\"Custom Label 4\",\"Custom Value 4\",\"Custom Label 5\",\"Custom Value 5\", ");
		sb.append("Note,Folder\n");
		for (Object o : store.search(null, "jla:Contact")) {
			sb.append(quote(store.getString(o, "jlas:name")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:email")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:telcell")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:org")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:jtitle")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:url")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:telwork")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:telwork2")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:faxwork")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:adrwork")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:telhome")));
			sb.append(",");
			sb.append(quote(store.getString(o, "jlas:adrhome")));
			sb.append(",");
			for (int i = 1; i <= 5; i++) {
				appendCustomFields(o, sb, String.valueOf(i));
				sb.append(",");
            }
			sb.append(quote(store.getString(o, "jlas:note")));
			sb.append(",");
			sb.append(quote(folderPath(store.getParent(o))));
			sb.append('\n');
        }
		return sb.toString();
    }

	/**
	 * Embedded quotes are doubled and the whole value is wrapped, so a"b becomes "a""b" and an
	 * empty string becomes "". A null value throws NullPointerException from replace, so every
	 * getString call here must return a non-null string.
	 */
	private String quote(String s) {
		return QUOTE + s.replace(QUOTE, DOUBLE_QUOTE) + QUOTE;
    }
	
	private String folderPath(Object folderId) {
		// Folder titles are collected from the innermost level outward, so they are reversed
		// below.
		List<String> levels = new ArrayList<String>(10);
		Object o = folderId;
		// Uses reference identity with the root. An object directly under the root, or the root
		// itself, gives an empty path.
		while (o != store.getRoot()) {
			levels.add(FolderUtils.getTitle(store, o));
			o = store.getParent(o);
        }
		StringBuffer sb = new StringBuffer();
		// Walking backwards puts the outermost folder first: levels [B, A] for folder B inside A
		// produce "A > B".
		for (int i = levels.size() - 1; i >= 0; i--) {
			if (sb.length() > 0) {
				sb.append(" > ");
            }
			sb.append(levels.get(i));
        }
		return sb.toString();
    }

}
