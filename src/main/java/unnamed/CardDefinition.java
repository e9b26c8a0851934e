/*
 * Declares the card item type as a TypeInfo built from a strong title column, ten numbered custom
 * fields, and a notes label with a note field. It also offers a helper that reads an item's title
 * through a DataStore.
 */
package unnamed;

/**
 * Definition of the card item type and its fields.
 */
public class CardDefinition {

    public static final String CARD_TYPE = "jla:Card";

    public static final String TITLE_KEY = "jlas:title";
    
    /**
     * The array order is the order in which the descriptors reach TypeInfo. TITLE_KEY is both the
     * title column's key and the key getTitle reads.
     */
    private static FieldDescriptor[] FIELDS = 
        new FieldDescriptor[] {
            // Title field
            new ValueColumn(TITLE_KEY, "Title", false, FieldKind.TITLE, FontStyle.STRONG),
            new CustomField("1"),
            new CustomField("2"),
            new CustomField("3"),
            new CustomField("4"),
            new CustomField("5"),
            new CustomField("6"),
            new CustomField("7"),
            new CustomField("8"),
            new CustomField("9"),
            new CustomField("10"),
            
            new LabelModel("Notes", true, IconKey.NOTE),
            new NoteField("jla:HasNote")
        };

    static TypeInfo cardDefinition = 
        new TypeInfo(CARD_TYPE, "Card", true, IconKey.CARD, null, FIELDS);
    
    public static String getTitle(DataStore store, Object item) {
        return store.getString(item, TITLE_KEY);
    }
    
}
