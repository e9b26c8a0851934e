package unnamed;

/**
 * Options for a single (property + field kind + font style).
 */
public class EntryOptions {

	/**
	 * Is group enabled
	 */
	public boolean enabled;
	
	/**
	 * Group property
	 */
	public NamedProperty source;
	
	/**
	 * Display mode for this property
	 */
	public FieldKind displayMode;
	
	/**
	 * Font style for this property
	 */
	public FontStyle format;
	
	/**
	 * Label
	 */
	public String label;
	
	/**
	 * Visible?
	 */
	public boolean visible;
	
}
