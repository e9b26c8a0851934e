/*
 * Keeps a named collection of strings in a HashSet of NameEntry objects and exposes it through
 * AbstractMap's entrySet, so lookups, keySet and values all iterate those entries. addValue
 * ignores null and any name already found under its lower-cased form, which keeps one entry per
 * such key. clone rebuilds a fresh map through addValue, and toString joins the values with
 * commas.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CaseInsensitiveMap extends AbstractMap implements Cloneable {

    private final Set entries;
    private final String name;

    
    public CaseInsensitiveMap(String name) {
        this.name = name;
        entries = new HashSet();
    }

    public String getName() {
        return name;
    }

    public Set entrySet() {
        return entries;
    }

    public boolean containsIgnoreCase(String s) {
        if (s == null) {
            return false;
        }
        // The argument is lower-cased before containsKey, which AbstractMap answers by scanning
        // the entry set.
        return containsKey(s.toLowerCase());
    }
    
    public boolean addValue(String name) {
        if (name != null && !containsIgnoreCase(name)) {
            entries.add(new NameEntry(name));
            return true;
        }
        return false;
    }

    public Iterator keyIterator() {
        return keySet().iterator();
    }
    
    public CaseInsensitiveMap clone() {
        CaseInsensitiveMap clone = new CaseInsensitiveMap(getName());
        // Values are re-added through addValue, so the clone gets its own NameEntry objects rather
        // than sharing entries.
        for (Iterator iterator = entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry)iterator.next();
            clone.addValue((String) entry.getValue());
        }
        return clone;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder(200);
        if (!isEmpty()) {
            for (Iterator iterator = values().iterator(); iterator.hasNext();) {
                String s = (String) iterator.next();
                sb.append(s);
                sb.append(", ");
            }
            // This drops the trailing separator after the last value, so "a, b, " becomes "a, b".
            sb.setLength(sb.length() - 2);
        }
        else {
            sb.append("empty");
        }
        return sb.toString();
    }
    
}
