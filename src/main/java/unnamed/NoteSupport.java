package unnamed;

/** Support for note items */
public class NoteSupport extends NodeTypeBase {

	/**
	 * Key used to look up the note type.
	 */
	public static final String NOTE_TYPE_KEY = "jla:Note";

	/** Type description for a note */
	static TypeInfo NOTE_TYPE = new TypeInfo(NOTE_TYPE_KEY, "Note", false,
			IconKey.NOTE, "jla:HasNote", null);

	/** Returns the note text of an item */
	public static String getNoteText(DataStore dataStore, Object item) {
		// The raw "jlas:note" value is passed through TextUtils.asText before it is returned.
		return TextUtils.asText(dataStore.getString(item,
				"jlas:note"));
	}
}
