package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
			return map.containsKey(key) ? map.get(key) : "";
		}

		public String readString(Object item, String key) {
			return map.get(key);
		}
	}

	static FieldEditorBase page(Values values, boolean editable) {
		FieldEditorBase page = new FieldEditorBase(new Container(values, "item", editable), null) {
		};
		page.readOnly = editable;
		return page;
	}

	static List<Section> sections(FieldEditorBase page, String type) {
		return page.collectRules((TypeInfo)TypeRegistry.types.get(type), new NamedGroup(null, type));
	}

	static EntryOptions holder(FieldEditorBase page, NamedProperty property) {
		EntryOptions holder = new EntryOptions();
		page.populateHolder(holder, property);
		return holder;
	}

	static NamedProperty field(Section section, int index) {
		return ((Section.Field)section.fields.get(index)).property;
	}

	@Test
	void eachTypeIsLaidOutInSectionsOfBoundFields() {
		NamedGroup group = new NamedGroup(null, "any");
		FieldEditorBase page = page(new Values(), true);
		assertEquals(7, TypeRegistry.types.size());
		for (Object type : TypeRegistry.types.values()) {
			List<Section> sections = page.collectRules((TypeInfo)type, group);
			assertTrue(sections.get(0).isTypeSection());
			for (Section section : sections) {
				for (Object field : section.fields) {
					assertNotNull(((Section.Field)field).property);
					assertSame(group, ((Section.Field)field).binding);
				}
			}
		}

		List<Section> login = sections(page, LoginFieldSet.PASSWORD_TYPE);
		assertEquals(3, login.size());
		assertEquals(4, login.get(0).fields.size());
		assertEquals("Custom", login.get(1).label.text);
		assertEquals(5, login.get(1).fields.size());
		assertSame(FieldEditorBase.NOTE, field(login.get(2), 0));

		List<Section> note = sections(page, NoteSupport.NOTE_TYPE_KEY);
		assertEquals(1, note.size());
		assertSame(FieldEditorBase.NOTE, field(note.get(0), 0));
	}

	@Test
	void holdersDescribeEachFieldOfEachType() throws ParseException {
		Values values = new Values();
		FieldEditorBase page = page(values, false);
		for (Object type : TypeRegistry.types.keySet()) {
			for (Section section : sections(page, (String)type)) {
				for (Object field : section.fields) {
					EntryOptions holder = holder(page, ((Section.Field)field).property);
					assertNotNull(holder.kind);
					assertNotNull(holder.fontStyle);
					assertNotNull(holder.caption);
					assertSame(((Section.Field)field).property, holder.field);
				}
			}
		}

		List<Section> login = sections(page, LoginFieldSet.PASSWORD_TYPE);
		EntryOptions title = holder(page, field(login.get(0), 0));
		assertEquals(FieldKind.TITLE, title.kind);
		assertEquals(FontStyle.STRONG, title.fontStyle);
		assertFalse(title.showLabel);
		EntryOptions user = holder(page, field(login.get(0), 2));
		assertEquals("Username", user.caption);
		assertTrue(user.showLabel);

		CustomField custom = (CustomField)field(login.get(1), 0);
		assertEquals(FieldKind.AUTO, holder(page, custom).kind);
		values.map.put("jlal:1", "PIN");
		values.map.put("jlat:1", "PHONE");
		EntryOptions holder = holder(page, custom);
		assertEquals("PIN", holder.caption);
		assertEquals(FieldKind.PHONE, holder.kind);
		assertEquals(FieldKind.LONG_TEXT, holder(page, FieldEditorBase.NOTE).kind);
	}

	@Test
	void passwordsAndSecretNumbersAreMaskedPerPreferenceOnlyWhenViewed() {
		FieldEditorBase viewed = page(new Values(), false);
		NamedProperty password = field(sections(viewed, LoginFieldSet.PASSWORD_TYPE).get(0), 3);
		NamedProperty number = field(sections(viewed, CreditCardTypes.CREDIT_CARD_TYPE).get(0), 3);
		viewed.maskPasswords = true;
		assertTrue(holder(viewed, password).viewable);
		assertFalse(holder(viewed, number).viewable);
		viewed.maskPasswords = false;
		viewed.maskSecretNumbers = true;
		assertFalse(holder(viewed, password).viewable);
		assertTrue(holder(viewed, number).viewable);

		FieldEditorBase edited = page(new Values(), true);
		edited.maskPasswords = true;
		edited.maskSecretNumbers = true;
		assertFalse(holder(edited, password).viewable);
		assertFalse(holder(edited, number).viewable);
	}

	@Test
	void aViewedItemShowsOnlyTheFieldsThatHoldAValue() {
		Values values = new Values();
		values.map.put("jlas:title", "Mail");
		values.map.put("jlas:note", "remember");
		FieldEditorBase viewed = page(values, false);
		List<Section> sections = sections(viewed, LoginFieldSet.PASSWORD_TYPE);
		viewed.filterMatches(sections);
		assertEquals(2, sections.size());
		assertEquals(1, sections.get(0).fields.size());
		assertSame(FieldEditorBase.NOTE, field(sections.get(1), 0));

		FieldEditorBase edited = page(values, true);
		sections = sections(edited, LoginFieldSet.PASSWORD_TYPE);
		edited.filterMatches(sections);
		assertEquals(3, sections.size());
		assertEquals(4, sections.get(0).fields.size());
	}
}
