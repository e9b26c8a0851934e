/*
 * Keeps one property's name, numeric type code and value (or array of values) for a NodeRecord,
 * parses string input into the typed form, and serialises itself through DataOutputStream and
 * DataInputStream. Binary values are BlobRefs whose bytes are read from the owner's repository
 * only when none are held yet. Replacing or removing a binary value stages deletion of the blobs
 * it held. Every change goes through set, setValues or remove, so blob cleanup always runs before
 * type and value change.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Named, typed property of a node, single or multi-valued. Type codes: 1 string, 2 binary (a
 * BlobRef per value), 3 long, 4 double, 5 date, 6 boolean, 7, 8 and 10 string-backed names, 9
 * reference (NodeId). Every setter stages a save of the owning node.
 */
public class Property
{
  private NodeRecord owner;

  private String name;

  private int type;

  boolean multiValue;

  /** The value, or an Object[] of values when multiValue is set. */
  Object value;

  Property(NodeRecord owner)
  {
    this.owner = owner;
  }

  Property(String name, NodeRecord owner)
  {
    this.name = name;
    this.owner = owner;
  }

  Property(String name, int type, Object[] values, NodeRecord owner)
  {
    this(name, owner);
    this.type = type;
    this.multiValue = true;
    // Copies into a fresh Object[] so later changes to the caller's array do not reach the
    // property. Values are kept as given, with no conversion or BlobRef wrapping.
    this.value = Arrays.copyOf(values, values.length, Object[].class);
  }

  Property(String name, int type, NodeId value, NodeRecord owner)
  {
    this(name, owner);
    this.type = type;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public int getType()
  {
    return type;
  }

  public boolean isMultiValue()
  {
    return multiValue;
  }

  public String getString()
  {
    // String.valueOf also renders non-string values; for example, a stored Long 42 gives "42".
    return value == null ? null : String.valueOf(value);
  }

  public long getLong() throws ParseException
  {
    // A stored string is parsed on read: "42" becomes 42L. Non-numeric text raises ParseException,
    // and a value of another class fails the cast.
    return ((Long)convert(value, 3)).longValue();
  }

  public double getDouble()
  {
    return ((Double)convert(value, 4)).doubleValue();
  }

  public boolean getBoolean()
  {
    return ((Boolean)convert(value, 6)).booleanValue();
  }

  public Calendar getCalendar()
  {
    return (Calendar)value;
  }

  public NodeId getAsReference()
  {
    return (NodeId)convert(value, 9);
  }

  public byte[] getBytes() throws StorageException, CorruptedDatabaseException, BlobException
  {
    return load((BlobRef)value);
  }

  /** The values; binary values are returned as byte arrays. */
  public Object[] getValues() throws StorageException, CorruptedDatabaseException, BlobException
  {
    // Clones the array so that the blob loop below puts byte arrays into the copy and leaves the
    // stored BlobRefs in place.
    Object[] values = ((Object[])value).clone();
    if (type == 2) {
      for (int i = 0; i < values.length; i++) {
        values[i] = load((BlobRef)values[i]);
      }
    }
    return values;
  }

  /** The value, or the values in an array typed by the property type (e.g. NodeId[], Long[]). */
  public Object getObject() throws StorageException, CorruptedDatabaseException, BlobException, ParseException
  {
    if (!multiValue) {
      // A single binary value is returned as its loaded bytes, not as the BlobRef.
      return type == 2 ? getBytes() : value;
    }
    Object[] values = getValues();
    // Picks the element class from the type code; codes 1, 7, 8 and 10 fall through to String. For
    // example, type 9 yields a NodeId[].
    Class c = type == 2 ? byte[].class : type == 3 ? Long.class : type == 4 ? Double.class
        : type == 5 ? Calendar.class : type == 6 ? Boolean.class : type == 9 ? NodeId.class : String.class;
    // The zero-length array only supplies the array class. copyOf then builds an array of that
    // exact type, and a stored element of another class makes it throw ArrayStoreException.
    return Arrays.copyOf(values, values.length, ((Object[])java.lang.reflect.Array.newInstance(c, 0)).getClass());
  }

  private byte[] load(BlobRef blob) throws StorageException, CorruptedDatabaseException, BlobException
  {
    // Goes to the repository only when the BlobRef holds no bytes yet.
    if (blob.data == null) {
      owner.store.repository.readBlob(blob);
    }
    return blob.data;
  }

  public void setStringAs(String s, int type) throws ParseException
  {
    set(convert(s, type), type);
  }

  public void setLong(long l)
  {
    set(Long.valueOf(l), 3);
  }

  public void setDouble(double d)
  {
    set(Double.valueOf(d), 4);
  }

  public void setBoolean(boolean b)
  {
    set(Boolean.valueOf(b), 6);
  }

  public void setCalendar(Calendar c)
  {
    set(c, 5);
  }

  public void setBytes(byte[] bytes)
  {
    set(new BlobRef(bytes), 2);
  }

  public void setAsValue(NodeId id)
  {
    set(id, 9);
  }

  public void setReferenceValue(NodeRecord node) throws ProtocolException
  {
    set(node.getUuid(), 9);
  }

  public void setValues(Object[] values, int type) throws ParseException, ProtocolException
  {
    Object[] converted = new Object[values.length];
    for (int i = 0; i < values.length; i++) {
      // Binary input arrives as byte[] and is wrapped in a new BlobRef; other values go through
      // convert, so "3.5" with type 4 becomes a Double. All conversion finishes before any field
      // changes, so a ParseException leaves the property as it was.
      converted[i] = type == 2 ? new BlobRef((byte[])values[i]) : convert(values[i], type);
    }
    // Must run while type and value still describe the old content, because dropBlobs finds the
    // old blobs through both fields.
    dropBlobs();
    this.type = type;
    this.multiValue = true;
    this.value = converted;
    owner.save();
  }

  private void set(Object v, int type)
  {
    // Must run before the type changes, because dropBlobs finds the old blobs through the current
    // type and value.
    dropBlobs();
    this.type = type;
    this.multiValue = false;
    this.value = v;
    owner.save();
  }

  /** Strings given for a non-string type are parsed into that type. */
  private static Object convert(Object v, int type) throws ParseException
  {
    // Non-strings pass through unchanged, with no check against the requested type.
    if (!(v instanceof String)) {
      return v;
    }
    String s = (String)v;
    try {
      switch (type) {
        case 3: return Long.valueOf(s);
        case 4: return Double.valueOf(s);
        // Boolean.valueOf never throws: any text other than "true", in any letter case, gives
        // false.
        case 6: return Boolean.valueOf(s);
        case 9: return NodeId.parse(s);
        default: return s;
      }
    }
    catch (NumberFormatException e) {
      throw new ParseException(e);
    }
  }

  /** Stages the delete of stored blobs that this property stops holding. */
  private void dropBlobs()
  {
    Object[] refs = blobs();
    for (int i = 0; i < refs.length; i++) {
      if (((BlobRef)refs[i]).key != 0) {
        owner.store.stageDelete((BlobRef)refs[i]);
      }
    }
  }

  public void detach()
  {
    // Same effect as remove: staged blob deletion, then removal from the owner.
    remove();
  }

  public void remove()
  {
    dropBlobs();
    owner.removeProperty(this);
  }

  void release()
  {
    // Calls release on each held BlobRef; it stages no deletion and does not touch the owner.
    Object[] refs = blobs();
    for (int i = 0; i < refs.length; i++) {
      ((BlobRef)refs[i]).release();
    }
  }

  /** The BlobRefs this property holds; none unless it is binary. */
  private Object[] blobs()
  {
    // A null value yields no refs, which covers a property built without a value.
    if (type != 2 || value == null) {
      return new Object[0];
    }
    // A single value is wrapped so callers loop the same way for single and multi-valued
    // properties.
    return multiValue ? (Object[])value : new Object[] { value };
  }

  /** Layout: name, type, multi flag, then one value or a count and the values. */
  void write(DataOutputStream out) throws IOException, StorageException
  {
    // writeUTF accepts at most 65535 encoded bytes and throws UTFDataFormatException for longer
    // names.
    out.writeUTF(name);
    out.writeInt(type);
    out.writeBoolean(multiValue);
    if (multiValue) {
      Object[] values = (Object[])value;
      out.writeInt(values.length);
      for (int i = 0; i < values.length; i++) {
        writeValue(out, values[i]);
      }
    }
    else {
      writeValue(out, value);
    }
  }

  private void writeValue(DataOutputStream out, Object v) throws IOException, StorageException
  {
    switch (type) {
      case 2:
        // Only the blob's key and size are written; its bytes are not part of this record.
        out.writeInt(((BlobRef)v).key);
        out.writeLong(((BlobRef)v).size);
        break;
      case 3:
        out.writeLong(((Long)v).longValue());
        break;
      case 4:
        out.writeDouble(((Double)v).doubleValue());
        break;
      case 5:
        // Only epoch milliseconds are kept, so the Calendar's time zone is lost; readValue
        // rebuilds the Calendar in the default zone.
        out.writeLong(((Calendar)v).getTimeInMillis());
        break;
      case 6:
        out.writeBoolean(((Boolean)v).booleanValue());
        break;
      case 9:
        ((NodeId)v).write(out);
        break;
      default:
        // Strings are written as a length-prefixed UTF-8 byte array, so they have no writeUTF size
        // limit. For example, "é" is written as length 2 followed by two bytes.
        byte[] b = ((String)v).getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }
  }

  void read(DataInputStream in) throws IOException, StorageException, FormatException
  {
    try {
      name = in.readUTF();
      type = in.readInt();
      multiValue = in.readBoolean();
      if (multiValue) {
        Object[] values = new Object[in.readInt()];
        for (int i = 0; i < values.length; i++) {
          values[i] = readValue(in);
        }
        value = values;
      }
      else {
        value = readValue(in);
      }
    }
    catch (EOFException e) {
      // A truncated stream is reported as FormatException, so callers see bad data rather than a
      // bare EOFException.
      throw new FormatException(e);
    }
  }

  private Object readValue(DataInputStream in) throws IOException, StorageException, FormatException
  {
    switch (type) {
      case 2:
        return new BlobRef(in.readInt(), in.readLong());
      case 3:
        return Long.valueOf(in.readLong());
      case 4:
        return Double.valueOf(in.readDouble());
      case 5:
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(in.readLong());
        return c;
      case 6:
        return Boolean.valueOf(in.readBoolean());
      case 9:
        return NodeId.read(in);
      // Only these four string-backed codes are read as text; any other code falls to the
      // exception below.
      case 1: case 7: case 8: case 10:
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
      default:
        throw new FormatException("unknown property type " + type);
    }
  }

  public String toString()
  {
    // Multiple values print as a list, for example tags=[a, b]; a binary value prints through the
    // BlobRef's own toString.
    return name + "=" + (multiValue ? Arrays.asList((Object[])value).toString() : getString());
  }
}
