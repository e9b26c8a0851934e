/*
 * Serializes two lists, node states and then record pairs, as a count-prefixed binary layout: each
 * list writes its size as an int, followed by each element's own write. read must consume the same
 * order and types, so changing either method alone makes stored data unreadable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Dataset
{
	/**
	 * Elements are cast to NodeState on write, so only NodeState objects may be added here;
	 * records likewise holds RecordPair objects.
	 */
	List items = new ArrayList();
	List records = new ArrayList();
	
	public Dataset() {
	}
	
	public void write( DataOutputStream out ) throws IOException, StorageException
	{
		int s = items.size();
		out.writeInt(s);
		for ( int q = 0; q < s; q++ )
			((NodeState)items.get(q)).write(out);
		
		s = records.size();
		out.writeInt(s);
		for ( int q = 0; q < s; q++ )
			((RecordPair)records.get(q)).write(out);
	}
	
	public static Dataset read( DataInputStream in ) throws IOException, StorageException, FormatException
	{
		Dataset result = new Dataset();
		
		int s = in.readInt();
		result.items = new ArrayList(s);
		for ( int q = 0; q < s; q++ ) {
			NodeState ns = NodeState.read(in);
			result.items.add(ns);
		}
		
		s = in.readInt();
		result.records = new ArrayList(s);
		for ( int q = 0; q < s; q++ ) {
			RecordPair r = RecordPair.read(in);
			result.records.add(r);
		}
		
		return result;
	}
}
