package unnamed;

/**
 * Definition of the card item type and its fields.
 */
public class CardDefinition {

    public static final String CARD_TYPE = "jla:Card";

    public static final String TITLE_KEY = "jlas:title";
    
    /**
     * The title comes first, then ten fields numbered "1" to "10", then the notes memo and the
     * HasNote flag.
     */
    private static CardField[] FIELDS = 
        new CardField[] {
            // Title field
            new ValueColumn(TITLE_KEY, "Title", false, FieldKind.TITLE, FontStyle.STRONG),
            new NumberedField("1"),
            new NumberedField("2"),
            new NumberedField("3"),
            new NumberedField("4"),
            new NumberedField("5"),
            new NumberedField("6"),
            new NumberedField("7"),
            new NumberedField("8"),
            new NumberedField("9"),
            new NumberedField("10"),
            
            new MemoField("Notes", true, IconKey.NOTE),
            new NoteField("jla:HasNote")
        };

    static TypeInfo cardDefinition = 
        new TypeInfo(CARD_TYPE, "Card", true, IconKey.CARD, null, FIELDS);
    
    /**
     * Reads the same key that is declared as the title field.
     */
    public static String getTitle(ItemStore store, Object item) {
        return store.getString(item, TITLE_KEY);
    }
    
}
