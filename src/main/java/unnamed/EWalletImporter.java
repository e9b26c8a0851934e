/*
 * Imports a line-based text export into the data store. parse feeds each line to parseLine, a
 * small state machine that buffers the lines of one card, and finishCard turns the buffered card
 * into a stored object whenever a new card or category begins or input ends. saveCard splits the
 * card lines into known fields by name prefix, picks an object type from which fields are present,
 * copies the mapped fields into that object and folds the rest into its note. The card title and
 * line lists are instance fields, and finishCard empties them after each save.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EWalletImporter extends Importer {

	/**
	 * Field names as they begin card lines; splitKnownFields uses them as map keys, and saveCard
	 * selects on them.
	 */
	private static final String TELEPHONE = "Telephone";
	private static final String PHONE_NUMBER = "Phone Number";
	private static final String URL = "URL";
	private static final String SITE_NAME = "Site Name";
	private static final String PASSWORD = "Password";
	private static final String USER_NAME = "User Name";
	private static final String CARD_PROVIDER = "Card Provider";
	private static final String CARD_NUMBER = "Card Number";
	private static final String CREDIT_CARD_TYPE = "Credit Card Type";
	private static final String EXPIRATION_DATE = "Expiration Date";
	private static final String NAME_ON_CARD = "Name on Card";
	private static final String PIN = "PIN";
	private static final String CVC = "3-digit CVC#";
	private static final String NAME = "Name";
	private static final String COMPANY = "Company";
	private static final String TELEPHONE_1 = "Telephone 1";
	private static final String TELEPHONE_2 = "Telephone 2";
	private static final String TELEPHONE_3 = "Telephone 3";
	private static final String EMAIL = "Email";
	private static final String WEB_SITE = "Web Site";
	/**
	 * Matched by prefix in array order, so a name that is a prefix of a later one must come after
	 * it: "Telephone 1" stays ahead of "Telephone", "PIN2" ahead of "PIN", "Detail 10" ahead of
	 * "Detail 1".
	 */
	private static final String[] FIELD_NAMES = { URL, SITE_NAME, PASSWORD,
		USER_NAME, CARD_PROVIDER, CARD_NUMBER, CREDIT_CARD_TYPE,
		EXPIRATION_DATE, NAME_ON_CARD, "PIN2", PIN, CVC, NAME, COMPANY, TELEPHONE_1,
		TELEPHONE_2, TELEPHONE_2, TELEPHONE_3, TELEPHONE, EMAIL, PHONE_NUMBER,
		WEB_SITE, "Organization",
		"Surname", "Sex", "Given names", "Date of birth", "Place of birth",
		"Nationality", "Date of issue", "Date of expiration", "Authority",
		"ID Number", "Social Security Number", "SSN",
		"Type", "Title", "Version", "Manufacturer", "Serial Number",
		"Model Number", "Key",
		"Location",
		"Product", "Number", "Purchase Date",
		"Registered Name",
		"Bank Name", "Account Type", "Account Number", "SWIFT Code",
		"Plan", "Group",
		"Passport No.",
		"Card Title", "Policy Number", "Agent", "Insurance Company",
		"Other Information",
		"Detail 10", "Detail 1", "Detail 2", "Detail 3", "Detail 4", "Detail 5", "Detail 6",
		"Detail 7", "Detail 8", "Detail 9"
	};
	private static final char NEWLINE = '\n';
	private static final String CARD_NOTES = "Card Notes";
	private static final String CARD_PREFIX = "Card ";
	private static final String CATEGORY_PREFIX = "Category: ";
	/**
	 * CATEGORY ignores lines until the next card header, CARD collects field lines, NOTES collects
	 * free text after a Card Notes line.
	 */
	private static final int STATE_CATEGORY = 0;
	private static final int STATE_CARD = 1;
	private static final int STATE_NOTES = 2;
	/**
	 * Starts at 0, STATE_CATEGORY, so lines before the first card header are dropped.
	 */
	private int state;
	private String category = "";
	/**
	 * Null while no card is open; finishCard saves only when it is set.
	 */
	private String cardTitle;
	/**
	 * Raw lines of the open card, its note lines, and the card lines that matched no field name;
	 * the last list is filled by splitKnownFields during saveCard and emptied by finishCard.
	 */
	private List cardLines = new ArrayList();
	private List notesLines = new ArrayList();
	private List unmatchedLines = new ArrayList();
	/**
	 * Created by parse and passed to resolvePath with the category for each saved card.
	 */
	Object importedFolder;
	
	public EWalletImporter(DataStore store, Charset encoding) {
		super(store, encoding);
	}

	/**
	 * The import folder is created before any line is read, because every saved card is placed
	 * relative to it; the same folder is returned.
	 */
	@Override
	public Object parse(Reader reader) throws IOException, StorageException,
		FormatException, CorruptedDatabaseException, ParseException,
		MissingChildException, ProtocolException, BlobException, ExportException {
		// Create folder to hold imported data
		importedFolder = context.createFolder(context.getRoot(),
		"Imported Data");
		BufferedReader in = new BufferedReader(reader);
		String line;
		// A card is saved only when a later header arrives, so the loop never saves the last one
		// itself.
		while ((line = in.readLine()) != null) {
			parseLine(line);
		}
		finishCard(); // save the last card.
		return importedFolder;
	}

	/**
	 * Saves and resets the open card; clearing all three lists keeps one card's lines out of the
	 * next. With no open card it does nothing.
	 */
	private void finishCard() throws StorageException, FormatException,
		CorruptedDatabaseException, ParseException, MissingChildException,
		ProtocolException, BlobException, ExportException {
		if (cardTitle != null) {
			saveCard();
			cardTitle = null;
			cardLines.clear();
			notesLines.clear();
			unmatchedLines.clear();
		}
	}

	/**
	 * The tests run in order: a Category header closes the open card, a Card header starts a new
	 * one, and only then are other lines filed by state. A line such as Card Number 1234 fails the
	 * header test and, in STATE_CARD, is kept as a card line.
	 */
	private void parseLine(String line) throws StorageException,
		FormatException, CorruptedDatabaseException, ParseException,
		MissingChildException, ProtocolException, BlobException, ExportException {
		if (line.startsWith(CATEGORY_PREFIX)) {
			finishCard(); // save any active card.
			// Everything after the prefix: Category: Banking gives Banking.
			category = line.substring(CATEGORY_PREFIX.length());
			state = STATE_CATEGORY;
		} else if (line.startsWith(CARD_PREFIX) &&
		// field names that share the card prefix
			!line.startsWith(CARD_NOTES) && !line.startsWith(CARD_PROVIDER) &&
				!line.startsWith(CARD_NUMBER) && !line.startsWith("Card Title")) {
			finishCard();
			cardTitle = line.substring(CARD_PREFIX.length());
			state = STATE_CARD;
		} else if (line.startsWith(CARD_NOTES)) {
			// The Card Notes line itself is not stored; the lines after it go to notesLines until
			// the next header.
			state = STATE_NOTES;
		} else if (state == STATE_CARD) {
			cardLines.add(line);
		} else if (state == STATE_NOTES) {
			notesLines.add(line);
		}
	}

	/**
	 * Type detection runs on the parsed field map. Each branch then copies the fields it maps into
	 * named properties and removes them, so buildNotes sees only what is left. A missing field is
	 * looked up as null, and that null is passed to setString unchanged.
	 */
	private void saveCard() throws StorageException, FormatException,
		CorruptedDatabaseException, ParseException, MissingChildException,
		ProtocolException, BlobException, ExportException {
		Object cat = resolvePath(this.importedFolder, category);
		Map fieldMap = splitKnownFields();
		String type = detectItemType(fieldMap);
		if ("jla:Note".equals(type)) {
			Object note = context.createObjectOfType(cat,
			"jla:Note");
			// The note keeps the raw card lines, unmatched ones included, rather than the parsed
			// map: title, then card lines, then note lines, one per line.
			StringBuffer content = new StringBuffer();
			content.append(cardTitle);
			content.append(NEWLINE);
			for (Iterator it = cardLines.iterator(); it.hasNext();) {
				String line = (String) it.next();
				content.append(line);
				content.append(NEWLINE);
			}
			for (Iterator it = notesLines.iterator(); it.hasNext();) {
				String line = (String) it.next();
				content.append(line);
				content.append(NEWLINE);
			}
			context.setString(note, "jlas:note", content.toString());
		} else if ("jla:Card".equals(type)) {
			Object card = context.createObjectOfType(cat, "jla:Card");
			context.setString(card, "jlas:title", cardTitle);
			// only the first ten fields get their own rows, the rest go to the note
			final int numToSet = Math.min(10, fieldMap.size());
			// Iterating a copy of the keys lets the loop remove entries from fieldMap; because
			// both collections are hash-based, hash order decides which ten fields get rows, not
			// the order of the file.
			final Set remFields = new HashSet();
			remFields.addAll(fieldMap.keySet());
			Iterator fields = remFields.iterator();
			for (int i = 0; i < numToSet; i++) {
				String name = (String) fields.next();
				String value = (String) fieldMap.get(name);
				// AUTO unless the name is one of the known phone, link, email or secret fields
				// below.
				FieldKind kind = FieldKind.AUTO;
				if (PASSWORD.equals(name)) {
					kind = FieldKind.PASSWORD;
				} else if (PHONE_NUMBER.equals(name) ||
					TELEPHONE.equals(name) ||
					TELEPHONE_1.equals(name) ||
					TELEPHONE_2.equals(name) ||
					TELEPHONE_3.equals(name)) {
					kind = FieldKind.PHONE;
				} else if (SITE_NAME.equals(name) ||
					WEB_SITE.equals(name) ||
					URL.equals(name)) {
					kind = FieldKind.URI_UNC;
				} else if (EMAIL.equals(name)) {
					kind = FieldKind.EMAIL;
				} else if (PIN.equals(name) ||
					CVC.equals(name) ||
					CARD_NUMBER.equals(name)) {
					kind = FieldKind.SECRET_NUMBER;
				}
				// create the field
				String idx = String.valueOf(i + 1);
				// Row ids run from 1 to numToSet; the third field taken gets id 3.
				CustomField field = new CustomField(idx);
				field.setLabel(name, context, card);
				field.setValue(value, context, card);
				field.setKind(kind, context, card);
				// Removed so that buildNotes does not repeat it.
				fieldMap.remove(name);
			}
			String notes = buildNotes(fieldMap);
			// An empty result writes no note; jla:HasNote is removed only when a note is set.
			if (notes.length() > 0) {
				context.setString(card, "jlas:note", notes);
				context.removeKey(card, "jla:HasNote");
			}
		} else if ("jla:Password".equals(type)) {
			Object pass = context.createObjectOfType(cat,
			"jla:Password");
			// A title Gmail with Site Name Mail gives Gmail - Mail, and Site Name then stays out
			// of the note.
			String name = cardTitle;
			String siteName = (String) fieldMap.get(SITE_NAME);
			if (siteName != null) {
				// combine the card title with the site name
				name = name + " - " + siteName;
				fieldMap.remove(SITE_NAME);
			}
			context.setString(pass, "jlas:title", name);
			context.setString(pass, "jlas:user", (String) fieldMap
			.get(USER_NAME));
			fieldMap.remove(USER_NAME);
			context.setString(pass, "jlas:pass", (String) fieldMap
			.get(PASSWORD));
			fieldMap.remove(PASSWORD);
			context.setString(pass, "jlas:location", (String) fieldMap
			.get(URL));
			fieldMap.remove(URL);
			// Add a few extra fields
			addField(pass, fieldMap, PIN, FieldKind.SECRET_NUMBER);
			addField(pass, fieldMap, TELEPHONE, FieldKind.PHONE);
			addField(pass, fieldMap, PHONE_NUMBER, FieldKind.PHONE);
			// add remaining fields to the note
			String notes = buildNotes(fieldMap);
			if (notes.length() > 0) {
				context.setString(pass, "jlas:note", notes);
				context.removeKey(pass, "jla:HasNote");
			}
		} else if ("jla:CreditCard".equals(type)) {
			Object card = context.createObjectOfType(cat,
			"jla:CreditCard");
			// Each mapped field is removed right after it is copied; known fields with no property
			// here, such as PIN2, end up in the note.
			context.setString(card, "jlas:title", cardTitle);
			context.setString(card, "jlas:number", (String) fieldMap
			.get(CARD_NUMBER));
			fieldMap.remove(CARD_NUMBER);
			context.setString(card, "jla:expiry",
			(String) fieldMap.get(EXPIRATION_DATE));
			fieldMap.remove(EXPIRATION_DATE);
			context.setString(card, "jlas:holder", (String) fieldMap
			.get(NAME_ON_CARD));
			fieldMap.remove(NAME_ON_CARD);
			context.setString(card, "jlas:pin", (String) fieldMap
			.get(PIN));
			fieldMap.remove(PIN);
			context.setString(card, "jlas:bank", (String) fieldMap
			.get(CARD_PROVIDER));
			fieldMap.remove(CARD_PROVIDER);
			context.setString(card, "jlas:brand", (String) fieldMap
			.get(CREDIT_CARD_TYPE));
			fieldMap.remove(CREDIT_CARD_TYPE);
			context.setString(card, "jlas:code", (String) fieldMap
			.get(CVC));
			fieldMap.remove(CVC);
			context.setString(card, "jlas:tel", (String) fieldMap
			.get(PHONE_NUMBER));
			fieldMap.remove(PHONE_NUMBER);
			context.setString(card, "jlas:pass", (String) fieldMap
			.get(PASSWORD));
			fieldMap.remove(PASSWORD);
			// User Name has no credit card property, so it goes into a custom field when a slot is
			// available.
			addField(card, fieldMap, USER_NAME, FieldKind.AUTO);
			// add remaining fields to the note
			String notes = buildNotes(fieldMap);
			if (notes.length() > 0) {
				context.setString(card, "jlas:note", notes);
				context.removeKey(card, "jla:HasNote");
			}
		} else if ("jla:Contact".equals(type)) {
			// This branch sets no title; the name comes from the Name field. Telephone 1, 2 and 3
			// map to the cell, work and home numbers.
			Object contact = context.createObjectOfType(cat,
			"jla:Contact");
			// Now copy the data over..
			context.setString(contact, "jlas:name", (String) fieldMap
			.get(NAME));
			fieldMap.remove(NAME);
			context.setString(contact, "jlas:email", (String) fieldMap
			.get(EMAIL));
			fieldMap.remove(EMAIL);
			context.setString(contact, "jlas:telcell", (String) fieldMap
			.get(TELEPHONE_1));
			fieldMap.remove(TELEPHONE_1);
			context.setString(contact, "jlas:org", (String) fieldMap
			.get(COMPANY));
			fieldMap.remove(COMPANY);
			context.setString(contact, "jlas:telwork", (String) fieldMap
			.get(TELEPHONE_2));
			fieldMap.remove(TELEPHONE_2);
			context.setString(contact, "jlas:telhome", (String) fieldMap
			.get(TELEPHONE_3));
			fieldMap.remove(TELEPHONE_3);
			context.setString(contact, "jlas:url", (String) fieldMap
			.get(WEB_SITE));
			fieldMap.remove(WEB_SITE);
			// add remaining fields to the note
			String notes = buildNotes(fieldMap);
			if (notes.length() > 0) {
				context.setString(contact, "jlas:note", notes.toString());
				context.removeKey(contact, "jla:HasNote");
			}
		} else if ("jla:Bookmark".equals(type)) { // Bookmark
			Object bm = context.createObjectOfType(cat,
			"jla:Bookmark");
			// Site Name, which is needed to detect a bookmark, is not mapped here, so it stays in
			// the map and appears in the note.
			context.setString(bm, "jlas:title", cardTitle);
			context.setString(bm, "jlas:location", (String) fieldMap
			.get(URL));
			fieldMap.remove(URL);
			// add remaining fields to the note
			String notes = buildNotes(fieldMap);
			if (notes.length() > 0) {
				context.setString(bm, "jlas:note", notes.toString());
				context.removeKey(bm, "jla:HasNote");
			}
		}
	}

	/**
	 * Copies one field into the slot that getCustomField returns for the target. An absent field
	 * does nothing; if no slot comes back, the entry stays in fieldMap, so the later buildNotes
	 * call still records it.
	 */
	private void addField(Object target, Map fieldMap, String name, FieldKind kind)
		throws ParseException {
		String value = (String) fieldMap.get(name);
		if (value == null) {
			return; // field not present
		}
		CustomField field = getCustomField(target);
		if (field != null) {
			field.setLabel(name, context, target);
			field.setValue(value, context, target);
			field.setKind(kind, context, target);
			fieldMap.remove(name);
		}
	}

	/**
	 * Builds the note in three parts, each line ending in a newline: leftover known fields as
	 * name, space, value in hash order, then unmatched card lines, then note lines. A map holding
	 * PIN=1234 plus one note line hello gives PIN 1234 and hello on two lines. When all three are
	 * empty the result is empty, and callers write no note.
	 */
	private String buildNotes(Map fieldMap) {
		StringBuffer notes = new StringBuffer();
		for (Iterator it = fieldMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			notes.append(key);
			notes.append(' ');
			notes.append((String) fieldMap.get(key));
			notes.append(NEWLINE);
		}
		for (Iterator it = unmatchedLines.iterator(); it.hasNext();) {
			String line = (String) it.next();
			notes.append(line);
			notes.append(NEWLINE);
		}
		for (Iterator it = notesLines.iterator(); it.hasNext();) {
			String line = (String) it.next();
			notes.append(line);
			notes.append(NEWLINE);
		}
		return notes.toString();
	}

	/**
	 * The first matching rule wins, so a card with both credit card fields and User Name plus
	 * Password becomes a credit card. A card matching none of the pairs is a generic card if it
	 * has more than two known fields and a note otherwise; URL and Password alone make two fields,
	 * and so a note.
	 */
	private String detectItemType(Map fieldMap) {
		Set keys = fieldMap.keySet();
		if (keys.contains(NAME_ON_CARD) && keys.contains(CREDIT_CARD_TYPE)) {
			return "jla:CreditCard";
		} else if (keys.contains(USER_NAME) && keys.contains(PASSWORD)) {
			return "jla:Password";
		} else if (keys.contains(NAME) &&
			(keys.contains(EMAIL) || keys.contains(TELEPHONE_1))) {
			return "jla:Contact";
		} else if (keys.contains(SITE_NAME) && keys.contains(URL)) {
			return "jla:Bookmark";
		} else if (fieldMap.size() > 2) {
			return "jla:Card";
		}
		return "jla:Note";
	}

	/**
	 * Each line takes the first name in FIELD_NAMES that it starts with and that leaves room for a
	 * value. The value skips one separator character after the name, so PIN 1234 gives PIN=1234. A
	 * line no longer than the name plus one falls through to later names, a line matching none
	 * goes to unmatchedLines, and a repeated field keeps its last value.
	 */
	private Map splitKnownFields() {
		Map fields = new HashMap();
		for (Iterator it = cardLines.iterator(); it.hasNext();) {
			String line = (String) it.next();
			boolean found = false;
			for (int i = 0; i < FIELD_NAMES.length; i++) {
				String field = FIELD_NAMES[i];
				if (line.startsWith(field)) {
					if (line.length() > field.length() + 1) {
						fields.put(field, line.substring(field.length() + 1));
						found = true;
						break;
					}
				}
			}
			if (!found) {
				unmatchedLines.add(line);
			}
		}
		return fields;
	}

}
