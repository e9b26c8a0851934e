package unnamed;

import java.util.AbstractMap;

/**
 * Entry of a CaseInsensitiveMap: the lower-cased name as key, the name as given as value.
 */
class NameEntry extends AbstractMap.SimpleImmutableEntry<String, String> {

	NameEntry(String name) {
		// Names differing only in case share a key, e.g. "Note" and "NOTE" both give "note".
		super(name.toLowerCase(), name);
	}
}
