/*
 * Builds an item from a node record by copying its name and properties into a map keyed by
 * property name, and moves it to and from a data stream. write emits the base data, the label, a
 * property count and then each property. read consumes the same sequence in the same order, so the
 * two methods must change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Item with a label and its properties, keyed by property name.
 */
public class Document extends BaseItem {

    private String label;

    /**
     * Keyed by property name, so a later property with the same name replaces an earlier one.
     * HashMap gives no iteration order, so the order in which properties are written is
     * unspecified.
     */
    private Map items = new HashMap();

    public Document(NodeRecord nr) throws ProtocolException {
        super(nr);

        label = nr.getName();
        ItemIterator reader = nr.getProperties();
        while (reader.hasNext()) {
            Property ut = reader.nextProperty();
            // Properties whose names start with "M:" are skipped
            if (!ut.getName().startsWith("M:"))
                items.put(ut.getName(), ut);
        }
    }

    private Document() {
    }

    public ItemIterator listItems() {
        Collection c = items.values();
        return new ItemIterator(c);
    }

    public Property getItem(String name) {
        return (Property) items.get(name);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns true if the primary type of this item is jlc:gh.
     */
    public boolean isGroup() {
        Property primary = getItem("jcr:primaryType");
        // A missing primary type property gives false instead of failing.
        return primary == null ? false : "jlc:gh".equals(primary.getString());
    }

    @Override
    public void write(DataOutputStream dos, boolean isCurrent) throws IOException, StorageException {
        super.writeBase(dos, isCurrent);
        dos.writeUTF(label);
        Collection properties = items.values();
        // The count comes before the entries so that read knows how many to consume.
        dos.writeInt(properties.size());
        Iterator i = properties.iterator();
        while(i.hasNext()) {
            Property item = (Property) i.next();
            item.write(dos);
        }
    }
    
    public static Document read(DataInputStream dis, boolean isCurrent)
            throws IOException, StorageException, FormatException {
        Document document = new Document();
        document.readBase(dis, isCurrent);
        document.label = dis.readUTF();

        int count = dis.readInt();
        for(int i = 0; i < count; i++) {
            Property item = new Property(null);
            item.read(dis);
            document.items.put(item.getName(), item);
        }
        
        return document;
    }

}
