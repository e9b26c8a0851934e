package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines an entry of a list of entries with a given key.
 * 
 * Maps a string key to a list
 */
public class NamedEntryList implements Map.Entry {

	/**
	 * Key and value list are held as given; the list is not copied.
	 */
	private List items;
	private String name;

	/** Create an entry with a given key name and values */
	protected NamedEntryList(String name, List values) {
		// Keys are trimmed and lowercased, so " Foo " and "foo" match; a null name stays null and
		// reads back as "".
		if (name != null) {
			name = name.trim();
			this.name = name.toLowerCase();
		}
		this.items = values;
	}

	/** Clone another entry */
	protected NamedEntryList(Map.Entry that) {
		// Any other Map.Entry gives its key and value list as they are.
		if (that instanceof NamedEntryList) {
			this.name = ((NamedEntryList)that).getKey();
			this.items = ((NamedEntryList)that).getValue();
		}
		else {
			this.name = (String)that.getKey();
			this.items = (List)that.getValue();
		}
	}

	/** Return the key for this entry. */
	public String getKey() {
		return name != null ? name : "";
	}

	/** Return the values for this entry. */
	public List getValue() {
		return this.items;
	}

	/** replace the values of this entry. */
	public List replaceItems(List values) {
		List old = this.items;
		this.items = values;
		return old;
	}

	/** Return true if the values are empty */
	public boolean isEmpty2() {
		return getValue().isEmpty();
	}

	/** Compare list entries. */
	public boolean equals(Object o) {
		if (!(o instanceof Map.Entry)) {
			return false;
		}
		if (!(getKey().equals(((Map.Entry)o).getKey()))) {
			return false;
		}
		// Throws NullPointerException if this entry has a null value list.
		if (!(getValue().equals(((Map.Entry)o).getValue()))) {
			return false;
		}
		return true;
	}

	/** Compute hash code from the key */
	public int hashCode() {
		// Hashes only the key, so entries with equal keys and different lists share a hash.
		return this.name == null ? 0 : this.name.hashCode();
	}

	/** Describe the key and the values */
	public synchronized String toString() {
		StringBuffer buffer = new StringBuffer(200);
		buffer.append("\n\t\tname '").append(this.name).append("' ");
		if (items == null || items.isEmpty()) {
			buffer.append(" no entries");
		}
		else {
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				// Every value must be an EntryValue or the cast fails.
				buffer.append("\n\t\t\t").append(((EntryValue)iter.next()).toString());
			}
		}
		return buffer.toString();
	}

	/** Return (and replace) entry values */
	public Object setValue(Object value) {
		return replaceItems((List)value);
	}
}
