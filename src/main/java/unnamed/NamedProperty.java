/*
 * A property stored as one string under a fixed name in the DataStore. Writing and reading go
 * straight to the store, and subclasses supply the formatting, field kind, font style and
 * editability.
 */
package unnamed;

public abstract class NamedProperty extends AbstractProperty
{
	protected NamedProperty(String propertyName)
	{
		this.propertyName = propertyName;
	}

	public void setValue(String value, DataStore db, Object item)
			throws ParseException
	{
		// An empty string is stored as null, so clearing a field removes the value; a null value
		// throws NullPointerException here.
		if (value.length() == 0)
		{
			db.setString(item, propertyName, null);
		}
		else
		{
			db.setString(item, propertyName, value);
		}
	}

	public String getValue(DataStore db, Object item)
	{
		return db.getString(item, propertyName);
	}

	public boolean hasValue(DataStore db, Object item)
	{
		// Presence is checked with readString, while getValue reads through getString.
		if (db.readString(item, propertyName) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A property can be set only when the item already has a value for it.
	 */
	public boolean isSettable(DataStore db, Object item)
	{
		return hasValue(db, item);
	}

	public abstract String formatValue(DataStore db, Object item);

	public abstract FieldKind getKind(DataStore db, Object item);

	public abstract FontStyle getStyle(DataStore db, Object item);

	public abstract boolean isEditable();

	private String propertyName;
}
