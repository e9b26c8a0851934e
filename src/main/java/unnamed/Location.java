/*
 * Abstract handle onto a store of named items grouped into lists; every static factory returns a
 * Context built from an optional local address and an optional name. Items come back as
 * PropertyValue objects. They can be read, created on request, set with a flag and/or a time,
 * added, removed, or listed as arrays or maps. The Since variants take an extra since value for
 * the same operations. Listeners can watch the whole store or a single named list, and the root
 * node can be read or replaced. Because the class is Closeable, it can be used in
 * try-with-resources.
 */
package unnamed;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Map;

public abstract class Location implements Closeable {
    public static final String VERSION = "3.4.0";

    /**
     * createDefault, createForAddress and createForName are shorthands for
     * createForAddressAndName, with each missing argument passed as null.
     */
    public static Location createDefault() {
        return new Context(null, null);
    }
    
    public static Location createForAddress(InetAddress adr) {
        return new Context(adr, null);
    }
    
    public static Location createForName(String name) {
        return new Context(null, name);
    }
    
    public static Location createForAddressAndName(InetAddress adr, String name) {
        return new Context(adr, name);
    }
    
    public abstract String getName();

    public abstract String getDescription();

    public abstract InetAddress getLocalAddress() throws SocketException;

    public abstract PropertyValue getItem(String list, String name);

    public abstract PropertyValue getItemSince(String list, String name, long since);

    public abstract PropertyValue getItemOrCreate(String list, String name, boolean create);
    
    public abstract PropertyValue getItemOrCreateSince(String list, String name, boolean create, long since);

    public abstract void setItem(String list, String name);
    
    public abstract void setItemWithFlag(String list, String name, boolean flag);

    public abstract void setItemWithTime(String list, String name, long time);

    public abstract void setItemWithFlagAndTime(String list, String name, boolean flag, long time);
    
    public abstract void addStoreListener(ListListener l);

    public abstract void removeStoreListener(ListListener l);
    
    public abstract void addNamedListener(String list, ItemListener l);

    public abstract void removeNamedListener(String list, ItemListener l);
    
    public abstract void addItem(PropertyValue item);

    public abstract void removeItem(PropertyValue item);
    
    public abstract void refresh();
    
    public abstract boolean containsItem(String name);
    
    public abstract void flush();
    
    public abstract PropertyValue[] getItems(String list);
    
    public abstract PropertyValue[] getItemsSince(String list, long since);
    
    public abstract Map getItemMap(String list);

    public abstract Map getItemMapSince(String list, long since);

    public abstract ItemsChangeListener getRootNode();
    
    public abstract ItemsChangeListener replaceRoot(ItemsChangeListener root);
}
