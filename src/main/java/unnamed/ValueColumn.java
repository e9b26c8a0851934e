package unnamed;

/**
 * Fixed-value column: the label is shown as the value for every row.
 */
public class ValueColumn extends NamedProperty {

	private FieldKind comparator;
	private String label;
	private FontStyle alignment;
	private boolean sortable;
	/**
	 * Alignment given here overrides the NORMAL default set by the other constructor.
	 */
	public ValueColumn( String name, String label, boolean sortable, FieldKind comparator, FontStyle alignment ) {
		this( name, label, sortable, comparator );
		this.alignment = alignment;
	}

	public ValueColumn( String name, String label, boolean sortable, FieldKind comparator ) {
		super( name );
		this.label = label;
		this.comparator = comparator;
		this.sortable = sortable;
		this.alignment = FontStyle.NORMAL;
	}

	@Override
	public String formatValue( DataStore store, Object value ) {
		return label;
	}

	@Override
	public FieldKind getEditor( DataStore store, Object value ) {
		return comparator;
	}

	@Override
	public FontStyle getRenderer( DataStore store, Object value ) {
		return alignment;
	}

	/**
	 * Returns the sortable flag; the two are tied together here.
	 */
	@Override
	public boolean isEditable() {
		return sortable;
	}

}
