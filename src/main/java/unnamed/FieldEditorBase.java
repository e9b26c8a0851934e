package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of a record page: lays out the item's type in sections and describes each field for the
 * widgets that show it.
 */
public abstract class FieldEditorBase {

	/**
	 * The text of an item's notes, shown where its type places a NoteField; a note has no other
	 * field.
	 */
	static final NamedProperty NOTE = new ValueColumn("jlas:note", "Notes", false, FieldKind.LONG_TEXT);

	/**
	 * True when the fields are edited, as EditorComposite passes it.
	 */
	protected boolean editable;

	/**
	 * The current search text, highlighted in the fields; null when there is no search.
	 */
	protected String filterPattern;

	final DataStore session;

	final Object item;

	boolean maskPasswords;

	boolean maskSecretNumbers;

	private final WorkbenchController controller;

	FieldEditorBase(Container context, WorkbenchController controller) {
		this.session = context.store;
		this.item = context.item;
		this.controller = controller;
	}

	/**
	 * Reads the search text and the masking preferences the page is built with.
	 */
	void readSettings() {
		filterPattern = controller.getContext().getLabel();
		// The preferences are copied into fields, so later changes apply only when readSettings
		// runs again.
		Settings settings = ItemMover.getInstance().getSettings();
		maskPasswords = settings.shouldMaskPasswords();
		maskSecretNumbers = settings.shouldMaskSecretNumbers();
	}

	/**
	 * The first section holds the type's own fields; each section label in the type starts a new
	 * one. Every field is bound to the given group.
	 */
	List collectSections(TypeInfo type, NamedGroup group) {
		List sections = new ArrayList();
		// This first section has no label and holds the fields before the first section label.
		Section section = new Section(null);
		sections.add(section);

		// A type without a field layout shows only the notes, as a note item does.
		if (type.fields == null) {
			section.fields.add(new Section.Field(NOTE, group));
			return sections;
		}
		for (FieldDescriptor descriptor : type.fields) {
			if (descriptor instanceof LabelModel) {
				section = new Section((LabelModel)descriptor);
				sections.add(section);
			}
			else {
				// A NoteField marker is replaced by the shared NOTE property.
				NamedProperty property = descriptor instanceof NoteField ? NOTE : (NamedProperty)descriptor;
				section.fields.add(new Section.Field(property, group));
			}
		}
		return sections;
	}

	/**
	 * A viewed item shows only the fields that hold a value, and no section left empty; an edited
	 * one shows all.
	 */
	void dropEmptyFields(List sections) {
		if (editable) {
			return;
		}
		for (Iterator s = sections.iterator(); s.hasNext();) {
			Section section = (Section)s.next();
			for (Iterator f = section.fields.iterator(); f.hasNext();) {
				if (!((Section.Field)f.next()).property.hasValue(session, item)) {
					// Removing through the iterator keeps both loops valid while the lists shrink.
					f.remove();
				}
			}
			if (section.fields.isEmpty()) {
				// Checked after the field removal, so a section whose fields are all empty
				// disappears with its label.
				s.remove();
			}
		}
	}

	void populateHolder(EntryOptions holder, NamedProperty property) {
		holder.field = property;
		holder.kind = property.getKind(session, item);
		holder.fontStyle = property.getStyle(session, item);
		holder.caption = property.formatValue(session, item);
		holder.title = holder.caption;
		// Only editable properties get a label shown.
		holder.showLabel = property.isEditable();
		// Only a viewed value is concealed: an edited field shows what is typed into it.
		holder.concealed = !editable && (holder.kind == FieldKind.PASSWORD && maskPasswords
				|| holder.kind == FieldKind.SECRET_NUMBER && maskSecretNumbers);
	}

	/**
	 * A page allocates nothing of its own: its images and colours are shared by all pages.
	 */
	void releaseResources() {
	}
}
