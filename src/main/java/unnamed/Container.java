package unnamed;

/**
 * Editing context of one item: the store, the item and whether its fields may be edited.
 */
public class Container {
	final DataStore store;
	final Object item;
	private final boolean editable;
	private NamedGroup group;

	public Container(DataStore store, Object item, boolean editable) {
		this.store = store;
		this.item = item;
		this.editable = editable;
	}

	/**
	 * Creates the group of bound fields, named by the item's type.
	 */
	public NamedGroup run() {
		// Each call makes a new group and replaces the earlier one.
		group = new NamedGroup(this, store.getType(item));
		return group;
	}

	/**
	 * Shows the item's values in every bound field.
	 */
	public void load() {
		// Before run has been called, load does nothing.
		if (group != null) {
			group.init();
		}
	}

	public boolean isEditable() {
		return editable;
	}
}
