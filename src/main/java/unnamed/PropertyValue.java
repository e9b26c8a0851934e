/*
 * Abstract value with a name, type, group, scope and a payload given as a String, Map or byte
 * array, read through many abstract accessors. Each static create overload builds a
 * PropertyValueImpl and fills omitted arguments with defaults: an empty group, zero for both
 * integer user fields and false for enabled. The last factory instead takes a name-to-value map
 * with three integers, a flag and a second map. Copies come from clone, which copies fields
 * shallowly.
 */
package unnamed;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Map;

/**
 * Abstract property value; instances are created through the
 * static factory methods.
 */
public abstract class PropertyValue implements Cloneable {

	/**
	 * Shared zero-length byte array; having no elements, it holds no contents to change.
	 */
	public static final byte[] EMPTY = new byte[0];

	
	/**
	 * Simplest form: empty group, both integers zero, not enabled, with a String payload.
	 */
	public static PropertyValue create(String name, String type, int scope, String user) {
		return new PropertyValueImpl(name, type, "", scope, 0, 0, false, user);
	}

	public static PropertyValue create(String name, String type, String group,
			int scope, String user) {
		return new PropertyValueImpl(name, type, group, scope, 0, 0, false, user);
	}

	/**
	 * From here the overloads come in pairs: the first of each pair passes an empty group and the
	 * second takes one, and String, Map and byte[] payloads each get their own pair.
	 */
	public static PropertyValue create(String name, String type, int scope,
			int user1, int user2, String user) {
		return new PropertyValueImpl(name, type, "", scope, user1, user2, false, user);
	}

	public static PropertyValue create(String name, String type, String group,
			int scope, int user1, int user2, String user) {
		return new PropertyValueImpl(name, type, group, scope, user1, user2, false, user);
	}
	
	public static PropertyValue create(String name, String type, int scope,
			int user1, int user2, Map user) {
		return new PropertyValueImpl(name, type, "", scope, user1, user2, false, user);
	}

	public static PropertyValue create(String name, String type, String group,
			int scope, int user1, int user2, Map user) {
		return new PropertyValueImpl(name, type, group, scope, user1, user2, false, user);
	}

	public static PropertyValue create(String name, String type, int scope,
			int user1, int user2, byte[] user) {
		return new PropertyValueImpl(name, type, "", scope, user1, user2, false, user);
	}

	public static PropertyValue create(String name, String type, String group,
			int scope, int user1, int user2, byte[] user) {
		return new PropertyValueImpl(name, type, group, scope, user1, user2, false, user);
	}

	/**
	 * These six overloads add an explicit enabled flag; every earlier overload passes false.
	 */
	public static PropertyValue create(String name, String type, int scope,
			int user1, int user2, boolean enabled, String user) {
		return new PropertyValueImpl(name, type, "", scope, user1, user2, enabled, user);
	}

	public static PropertyValue create(String name, String type, String group,
			int scope, int user1, int user2, boolean enabled, String user) {
		return new PropertyValueImpl(name, type, group, scope, user1, user2, enabled, user);
	}
	
	public static PropertyValue create(String name, String type, int scope,
			int user1, int user2, boolean enabled, Map user) {
		return new PropertyValueImpl(name, type, "", scope, user1, user2, enabled, user);
	}

	public static PropertyValue create(String name, String type, String group,
			int scope, int user1, int user2, boolean enabled, Map user) {
		return new PropertyValueImpl(name, type, group, scope, user1, user2, enabled, user);
	}

	public static PropertyValue create(String name, String type, int scope,
			int user1, int user2, boolean enabled, byte[] user) {
		return new PropertyValueImpl(name, type, "", scope, user1, user2, enabled, user);
	}

	public static PropertyValue create(String name, String type, String group,
			int scope, int user1, int user2, boolean enabled, byte[] user) {
		return new PropertyValueImpl(name, type, group, scope, user1, user2, enabled, user);
	}

	
	/**
	 * Uses a different PropertyValueImpl constructor that takes no name, type or scope arguments.
	 */
	public static PropertyValue create(Map nameToValue, int user1, int user2, int user3,
			boolean props1, Map props2) {
		return new PropertyValueImpl(nameToValue, user1, user2, user3,
			props1, props2);
	}
	
	
	
	
	
	/**
	 * The accessors below are abstract; every factory in this class returns a PropertyValueImpl,
	 * which supplies their behaviour.
	 */
	public abstract boolean isMultiValued();
	
	public abstract String getName();
	
	public abstract String getOwner();
	
	public abstract String getGroup();

	public abstract String getType();

	public abstract String getPath();

	public abstract String getLabel();

	public abstract String getText();

	public abstract String[] getTexts();

	public abstract InetAddress getAddress();

	public abstract InetAddress getAddressOrNull();
	
	public abstract Inet4Address getInet4Address();
	
	public abstract Inet6Address getInet6Address();
	
	public abstract InetAddress[] getAddresses();

	public abstract Inet4Address[] getInet4Addresses();
	
	public abstract Inet6Address[] getInet6Addresses();

	public abstract int getPort();

	public abstract int getTtl();

	public abstract int getFlags();

	public abstract byte[] getBytes();

	public abstract String getComment();

	public abstract String getDescription();

	public abstract String[] getKeys();

	public abstract String getValue(String key);

	public abstract String[] getValues(String key);

	public abstract byte[] getBinary(String key);

	public abstract String getAttribute(String key);

	public abstract Enumeration getNames();

	public abstract String getSource();

	public abstract void setBytes(byte[] bytes);

	public abstract void setMap(Map map);

	public abstract boolean isEnabled();

	public abstract String getUser();

	public abstract String getHost();
	
	public abstract String getRealm();
	
	public abstract String getScope();
	
	
	public abstract Map getMap();
	

	/**
	 * Relies on Object.clone, so any reference fields a subclass holds, such as arrays or maps,
	 * are shared with the original rather than copied.
	 */
	public PropertyValue clone() {
		try {
			return (PropertyValue)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		} 
	}

}
