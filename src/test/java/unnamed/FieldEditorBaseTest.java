/*
 * Checks which field sections an item page keeps when viewing versus editing, with a DataStore
 * subclass whose values live in a map. page builds an anonymous FieldEditorBase over a Container,
 * sections lays out the sections for a registered type, and dropEmptyFields then prunes them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FieldEditorBaseTest {

	/**
	 * The values of one item, held in a map in place of the database.
	 */
	static class Values extends DataStore {
		final Map<String, String> map = new HashMap<String, String>();

		Values() {
			super(null);
		}

		public String getString(Object item, String key) {
			// Missing keys read as an empty string here, while readString returns null for them.
			return map.containsKey(key) ? map.get(key) : "";
		}

		public String readString(Object item, String key) {
			return map.get(key);
		}
	}

	static FieldEditorBase page(Values values, boolean editable) {
		FieldEditorBase page = new FieldEditorBase(new Container(values, "item", editable), null) {
		};
		// The flag is set on the page as well as on the container.
		page.editable = editable;
		return page;
	}

	static List<Section> sections(FieldEditorBase page, String type) {
		return page.collectSections((TypeInfo)TypeRegistry.types.get(type), new NamedGroup(null, type));
	}

	static NamedProperty field(Section section, int index) {
		return ((Section.Field)section.fields.get(index)).property;
	}

	/** The steps of RecordPage.build, which needs the bundle's images to run. */
	@Test
	void aViewedItemShowsOnlyTheFieldsThatHoldAValue() {
		Values values = new Values();
		values.map.put("jlas:title", "Mail");
		values.map.put("jlas:note", "remember");
		FieldEditorBase viewed = page(values, false);
		List<Section> sections = sections(viewed, LoginFieldSet.PASSWORD_TYPE);
		viewed.dropEmptyFields(sections);
		// With only title and note set, the viewed page keeps two sections: one with a single
		// field and one holding the note.
		assertEquals(2, sections.size());
		assertEquals(1, sections.get(0).fields.size());
		assertSame(FieldEditorBase.NOTE, field(sections.get(1), 0));

		FieldEditorBase edited = page(values, true);
		sections = sections(edited, LoginFieldSet.PASSWORD_TYPE);
		edited.dropEmptyFields(sections);
		// In edit mode no section or field is dropped: three sections, four fields in the first.
		assertEquals(3, sections.size());
		assertEquals(4, sections.get(0).fields.size());
	}
}
