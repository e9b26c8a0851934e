/*
 * Column whose label, field kind, font style and editable flag are fixed at construction. They are
 * returned unchanged for every store and value, so each cell in the column looks the same.
 */
package unnamed;

public class ValueColumn extends NamedProperty {

	private FieldKind kind;
	private String label;
	private FontStyle style;
	private boolean editable;
	/**
	 * Style given here overrides the NORMAL default set by the other constructor.
	 */
	public ValueColumn( String name, String label, boolean editable, FieldKind kind, FontStyle style ) {
		this( name, label, editable, kind );
		this.style = style;
	}

	/**
	 * Sets style to NORMAL; the five-argument constructor chains here and then replaces it.
	 */
	public ValueColumn( String name, String label, boolean editable, FieldKind kind ) {
		super( name );
		this.label = label;
		this.kind = kind;
		this.editable = editable;
		this.style = FontStyle.NORMAL;
	}

	/**
	 * The value is ignored, so every cell shows the column's label text.
	 */
	@Override
	public String formatValue( DataStore store, Object value ) {
		return label;
	}

	@Override
	public FieldKind getKind( DataStore store, Object value ) {
		return kind;
	}

	@Override
	public FontStyle getStyle( DataStore store, Object value ) {
		return style;
	}

	/**
	 * Returns the editable flag.
	 */
	@Override
	public boolean isEditable() {
		return editable;
	}

}
