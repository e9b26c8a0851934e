/*
 * Item that keeps an ordered list of child node ids and serialises them after the base fields. Ids
 * are collected from a record's children or read back from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ListAttributeSet extends BaseItem
{
	private List items = new ArrayList();

	/**
	 * Collects the uuid of each child node in iteration order. Only the ids are kept, not the
	 * nodes.
	 */
	public ListAttributeSet( NodeRecord rec ) throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException, ProtocolException
	{
		super( rec );
		NodeIterator p = rec.getNodes();
		while (p.hasNext())
		{
			NodeId id = p.nextNode().getUuid();
			items.add(id);
		}
	}

	private ListAttributeSet()
    {
    }

    public List getItems()
	{
		return items;
	}

	/**
	 * Layout after the base fields is an int count followed by each id in list order. For example,
	 * two ids give count 2 and then both ids; readFrom must read in this same order.
	 */
	@Override
	public void write( DataOutputStream o, boolean deep ) throws IOException, StorageException
	{
		super.writeBase( o, deep);

		int c = items.size();
		o.writeInt(c);
		for ( int i=0; i<c; i++)
		{
			NodeId id = (NodeId)items.get(i);
			id.write(o);
		}
	}
	
	/**
	 * Uses the private no-argument constructor, then reads the base fields, the count and the ids
	 * in the order write produced them. A count of 0 gives an empty list.
	 */
	public static ListAttributeSet readFrom( DataInputStream i, boolean deep ) throws IOException, StorageException, FormatException
	{
	    ListAttributeSet list = new ListAttributeSet();
		list.readBase( i, deep);

		int c = i.readInt();
		list.items = new ArrayList();
		for ( int j=0; j<c; j++)
		{
			NodeId id = NodeId.read(i);
			list.items.add(id);
		}
		return list;
	}

}
