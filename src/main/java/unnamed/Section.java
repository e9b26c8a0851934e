package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a record page: the fields that follow a section label (none for the type's own
 * section).
 */
class Section {
	LabelModel label;
	/**
	 * A raw list of this section's fields, kept in the order they are added.
	 */
	List fields = new ArrayList();

	Section(LabelModel label) {
		this.label = label;
	}

	boolean isTypeSection() {
		return label == null;
	}

	/**
	 * A field of the page together with the group its controls are bound to.
	 */
	static class Field {
		NamedProperty property;
		/**
		 * The editor group that this field's controls are bound to.
		 */
		BaseEditor binding;

		Field(NamedProperty property, BaseEditor binding) {
			this.property = property;
			this.binding = binding;
		}
	}
}
