package unnamed;

/**
 * Options for a single (property + field kind + font style).
 */
public class EntryOptions {

	/**
	 * Is the value concealed until viewed
	 */
	public boolean concealed;
	
	/**
	 * Group property
	 */
	public NamedProperty field;
	
	/**
	 * Display mode for this property
	 */
	public FieldKind kind;
	
	/**
	 * Font style for this property
	 */
	public FontStyle fontStyle;
	
	/**
	 * Label
	 */
	public String caption;
	
	/**
	 * Title of the dialog that shows the value
	 */
	public String title;
	
	/**
	 * Label visible?
	 */
	public boolean showLabel;
	
}
