package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Version vector: list of node ids with their synchronization counters.
 */
public class VersionVector {

	private List entries;

// Constructor

	/**
	 * Construct version vector with specified initial capacity
	 *  
	 * @param initialCapacity initial capacity 
	 */
	public VersionVector(int initialCapacity) {
		entries = new ArrayList(initialCapacity);
	}

// Methods

	public void write(DataOutputStream out) throws IOException, StorageException {

		int len = entries.size();
		out.writeInt(len);
		for( int i = 0; i < len; i++ ) {
			ChildEntry entry = (ChildEntry)entries.get(i);
			entry.write(out);
		}

	}
	
	static public VersionVector read(DataInputStream in) throws IOException, StorageException, FormatException {
		
		int len = in.readInt();
		if( len < 0 ) {
			throw new IOException("invalid version vector length: " + len);
		}
		// Capacity is capped by the bytes available, so a corrupt large length cannot force a huge
		// allocation up front.
		VersionVector result = new VersionVector(Math.min(len, in.available()));
		for( int i = 0; i < len; i++ ) {
			ChildEntry entry = ChildEntry.read(in);
			result.entries.add(entry);
		}
		return result;
		
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {

		VersionVector result = new VersionVector(entries.size());
		// Shallow copy: the clone shares ChildEntry objects with this vector, so changing a syncId
		// through one shows in the other.
		Collections.addAll(result.entries, entries.toArray());
		return result;
		
	}
	
	public void add(ChildEntry entry) {
		entries.add(entry);
	}

	/**
	 * Returns the live list; changes to it change this vector.
	 */
	public List getEntries() {
		return entries;
	}

	public void put(NodeId id, long sync) {

		ChildEntry entry = find(id);
		if( entry == null ) {
			entry = new ChildEntry(id, sync);
			entries.add(entry);
		} else {
			// Updates an existing entry in place and moves it to the end, so the list order
			// reflects the most recent update last.
			entry.syncId = sync;
			// Promote to the end of list
			entries.remove(entry);
			entries.add(entry);
		}
		
	}

	public List getKeys() {
		List result = new ArrayList(entries.size());
		for( Iterator iter = entries.iterator(); iter.hasNext(); ) {
			ChildEntry entry = (ChildEntry)iter.next();
			result.add(entry.nodeId);
		}
		return result;
	}

	/**
	 * Linear search; returns null when the node id is absent.
	 */
	public ChildEntry find(NodeId key) {

		for( Iterator iter = entries.iterator(); iter.hasNext(); ) {
			ChildEntry entry = (ChildEntry)iter.next();
			if( entry.nodeId.equals(key) ) return entry;
		}
		
		return null;
	}

	/**
	 * Compares synchronization versions
	 * 
	 * @param other other vector
	 * @return 
	 * 0 if versions are equal,
	 * 1 if source version is newer than other,
	 * -1 if source version is older than other
	 * 2 if versions are diverged
	 */
	public int compare(VersionVector other) {

		boolean larger = true;
		boolean smaller = true;
		boolean equals = true;
		// Counts node ids present in both vectors, so entries found on only one side can be
		// detected afterwards.
		int intersect = 0;
		
		for( Iterator iter = entries.iterator(); iter.hasNext(); ) {
			ChildEntry source = (ChildEntry)iter.next();
			ChildEntry other2 = other.find(source.nodeId);
			if( other2 == null ) {
				equals = false;
			} else {
				++intersect;
				if( other2.syncId > source.syncId ) {
					larger = false;
					equals = false;
				} else if( other2.syncId < source.syncId ) {
					smaller = false;
					equals = false;
				} 
			}
		}

		// Entries missing on either side rule out the matching direction
		if( entries.size() > intersect ) {
			smaller = false;
			equals = false;
		}
		if( other.entries.size() > intersect ) {
			larger = false;
			equals = false;
		}
	
		// Deduce result
		if( equals ) return 0;
		// Both flags true with equals false cannot happen here, so this catches the case where
		// both are false, meaning the vectors have diverged.
		if( larger == smaller ) return 2;
		if( larger ) return 1;
		return -1;
	}

	/**
	 * Merges another version vector into this one
	 */
	public void merge(VersionVector other) {

		for( Iterator iter = other.getEntries().iterator(); iter.hasNext(); ) {
			ChildEntry otherEntry = (ChildEntry)iter.next();
			ChildEntry myEntry = this.find(otherEntry.nodeId);
			if( myEntry == null ) {
				this.add((ChildEntry)otherEntry.clone());
			} else if( myEntry.syncId < otherEntry.syncId ) {
				myEntry.syncId = otherEntry.syncId;
			}
		}
		
	}

	public String toString() {

		StringBuilder result = new StringBuilder();
		for( Iterator iter = entries.iterator(); iter.hasNext(); ) {
			ChildEntry entry = (ChildEntry)iter.next();
			result.append('(');
			result.append(entry.nodeId);
			result.append(':');
			result.append(entry.syncId);
			result.append(')');
		}
		return result.toString();
	}

}
