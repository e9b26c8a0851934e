package unnamed;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Imports a SplashID CSV export: a header line, then records of 13 cells: type, fields 1 to 9,
 * date modified, notes and category. Web logins and credit cards get their own item types, every
 * other type becomes a card.
 */
public class SplashIdImporter extends CsvReader {

	private static final String[] LOGIN_KEYS = { "jlas:title", "jlas:user", "jlas:pass", "jlas:location" };
	private static final String[] CREDIT_CARD_KEYS = { "jlas:title", "jlas:number", "jla:expiry",
			"jlas:holder", "jlas:pin", "jlas:bank", "jlas:tel" };
	private static final String[] CARD_KEYS = { "jlas:title" };

	/**
	 * Only the first row seen is skipped, so each importer instance reads one file.
	 */
	private boolean header = true;

	public SplashIdImporter(DataStore store, Charset charset) {
		super(store, charset);
	}

	@Override
	protected void processRow(Object folder, List values) throws StorageException, ParseException, MalformedDataException {
		if (header) {
			header = false;
			return;
		}
		// Any row whose cell count is not 13 is rejected with MalformedDataException.
		if (values.size() != 13) {
			throw new MalformedDataException();
		}
		for (int i = 0; i < values.size(); i++) {
			// CRLF is replaced before CR so it gives one newline; vertical tab also becomes a
			// newline.
			values.set(i, ((String) values.get(i)).replace("\r\n", "\n").replace('\r', '\n').replace((char) 0x0B, '\n'));
		}
		String type = (String) values.get(0);
		String itemType = "jla:Card";
		String[] keys = CARD_KEYS;
		if (type.equalsIgnoreCase("Web Logins")) {
			itemType = "jla:Password";
			keys = LOGIN_KEYS;
		} else if (type.equalsIgnoreCase("Credit Cards")) {
			itemType = "jla:CreditCard";
			keys = CREDIT_CARD_KEYS;
		}
		// Cell 12, the category, names the subfolder that holds the item.
		Object item = context.createObjectOfType(resolvePath(folder, (String) values.get(12)), itemType);
		for (int i = 0; i < keys.length; i++) {
			// Key i takes cell i + 1, so a login stores fields 1 to 4 as title, user, pass and
			// location. Empty cells set nothing.
			String value = (String) values.get(i + 1);
			if (value.length() > 0) {
				context.setString(item, keys[i], value);
			}
		}
		// Fields without a key of their own go into free custom fields, the rest into the note.
		StringBuffer note = new StringBuffer((String) values.get(11));
		// Starts after the last mapped field: fields 5 to 9 for a login, 8 and 9 for a credit
		// card. Cell 10, the date, is never stored.
		for (int i = keys.length + 1; i <= 9; i++) {
			addCustomField(item, values, i, "Field " + i);
			String value = (String) values.get(i);
			if (value.length() > 0) {
				if (note.length() > 0) {
					note.append('\n');
				}
				note.append("Field " + i + ": " + value);
			}
		}
		if (note.length() > 0) {
			context.setString(item, "jlas:note", note.toString());
			context.removeKey(item, "jla:HasNote");
		}
	}
}
