/*
 * Field layout for a login password type: constant keys, an ordered array of field descriptors and
 * the TypeInfo that joins them under the PASSWORD_TYPE id, plus a helper that reads an entry's
 * title.
 */
package unnamed;

public class LoginFieldSet extends UserCredentialKeys
{
    public static final String PASSWORD_TYPE = "jla:Password";
    
    public static final String TITLE_KEY = "jlas:title";
    public static final String LOCATION_KEY = "jlas:location";

    
    /**
     * Descriptor order: four value columns, a Custom label with five custom fields, then a Notes
     * label and the note field.
     */
    private static FieldDescriptor [] fields = {
        new ValueColumn( TITLE_KEY, "Title", false, FieldKind.TITLE, FontStyle.STRONG ),
        new ValueColumn( LOCATION_KEY, "Location", false, FieldKind.URI_UNC ),
        new ValueColumn( "jlas:user", "Username", true, FieldKind.TEXT ),
        new ValueColumn( "jlas:pass", "Password", true, FieldKind.PASSWORD ),
        new LabelModel( "Custom", false, IconKey.CUSTOM_SECTION ),
        new CustomField( "1" ),
        new CustomField( "2" ),
        new CustomField( "3" ),
        new CustomField( "4" ),
        new CustomField( "5" ),
        new LabelModel( "Notes", true, IconKey.NOTE ),
        new NoteField( "jla:HasNote" )
        };
    
    static TypeInfo passwordType = new TypeInfo( 
        PASSWORD_TYPE, 
        "Login password", 
        true, 
        IconKey.KEY, 
        null, 
        fields );
    
    /**
     * Reads the entry's string stored under TITLE_KEY.
     */
    public static String getTitle( DataStore ds, Object id )
    {
        return ds.getString(id,TITLE_KEY);
    }
}
