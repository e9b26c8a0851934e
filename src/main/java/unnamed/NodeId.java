/*
 * Wraps a UUID as a node identifier, with a null UUID standing for the null id. Ids are created
 * randomly, parsed from text, rebuilt from raw bits or read from a stream, and written as two
 * longs, most significant first. The null id is written as two zero longs, and both fromBits and
 * read turn a zero pair back into the null id. Equality, hashing and ordering treat the null id as
 * a value of its own.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.UUID;

public class NodeId implements Comparable {

	UUID uuid;

	public static NodeId generate() {
		NodeId result = new NodeId();
		result.uuid = UUID.randomUUID();
		return result;
	}

	public static NodeId parse(String string) throws ParseException {
		NodeId result = new NodeId();
		try {
			result.uuid = UUID.fromString(string);
			return result;
		} catch (IllegalArgumentException e) {
			throw new ParseException(e);
		}
	}
	
	public static NodeId nullId() {
		NodeId result = new NodeId();
		result.uuid = null; 
		return result;
	}

	public String toString() {
		return isNull() ? "" : uuid.toString();
	}

	boolean isNull() {
		if(uuid == null)
			return true;
		else
			return false;
	}

	public void write(DataOutputStream stream) throws StorageException {
		try {
			if (isNull()) {
				stream.writeLong(0);
				stream.writeLong(0);
			} else {
				stream.writeLong(uuid.getMostSignificantBits());
				stream.writeLong(uuid.getLeastSignificantBits());
			}
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}

	public long getMostSignificantBits() {
		return uuid == null ? 0 : uuid.getMostSignificantBits();
	}
	
	public long getLeastSignificantBits() {
		return uuid == null ? 0 : uuid.getLeastSignificantBits();
	}
	
	/**
	 * Constructs a new uuid node id using raw bits. 
	 */
	public static NodeId fromBits(long least, long most) {
		NodeId result = new NodeId();
		if(least == 0 && most == 0)
			result.uuid = null;
		else
			result.uuid = new UUID( most, least );
		return result;
	}
	
	public static NodeId read(DataInputStream stream) throws StorageException, FormatException {

		long most, least;
		try {
			most = stream.readLong();
			least = stream.readLong();
		}
		catch(EOFException e) {
			throw new FormatException(e);
		}
		catch (IOException e) {
			throw new StorageException(e);
		}
		
		NodeId result = new NodeId();
		if(least == 0 && most == 0)
			result.uuid = null;
		else
			result.uuid = new UUID( most, least );
		return result;

	}

	public boolean equals(Object rhs) {
		NodeId nrhs = (NodeId)rhs;
		if(isNull())
			return nrhs.isNull();
		return uuid.equals( ((NodeId)rhs).uuid );
	}
	
	public int hashCode() {
		if(isNull())
			return 0;
		return uuid.hashCode();
	}

	public int compareTo(Object o) {
		NodeId nrhs = (NodeId)o;
		// The null id sorts before every non-null id, and two null ids compare equal.
		if(isNull())
			return nrhs.isNull() ? 0 : -1; 
		return nrhs.isNull() ? 1 : uuid.compareTo( nrhs.uuid );
	}
}
