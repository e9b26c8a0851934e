/*
 * Stores per-node membership data as properties of a NodeRecord, using one of three key sets
 * chosen by a mode index. A mode picks the same position in MEMBER_KEYS, ROLE_KEYS and COUNT_KEYS,
 * so modes 0 to 2 are valid and any other value throws ArrayIndexOutOfBoundsException. A list is
 * kept as two parallel array properties, node ids and their counts, which readList rebuilds into a
 * VersionVector; a separate scalar count sits under the member key.
 */
package unnamed;

import java.util.List;

/**
 * Membership information stored in node record properties,
 * with one set of keys per mode.
 */
public class MembershipStore {

	public static byte MODE_DEFAULT = 0;

	/**
	 * Equals the number of keys in each key array, one past the highest usable mode.
	 */
	public static byte MODE_LIMIT = 3;

	public final static byte MODE_NONE = 0;

	public final static byte MODE_PARTIAL = 1;

	public final static byte MODE_FULL = 2;

	final static String PREFIX = "M:";

	private static final String[] MEMBER_KEYS = { PREFIX + "dm", PREFIX + "pm",
			PREFIX + "cm" };

	private static final String[] ROLE_KEYS = { PREFIX + "dr", PREFIX + "pr",
			PREFIX + "cr" };

	private static final String[] COUNT_KEYS = { PREFIX + "dc", PREFIX + "pc",
			PREFIX + "cc" };

	/**
	 * Retrieve count for given record
	 */
	public static long readCount(NodeRecord node, int mode) throws BaseRecordException, ParseException {
		// Reads back the scalar that writeCount stores under the same member key, not the
		// per-entry list counts.
		return node.getProperty(MEMBER_KEYS[mode]).getLong();
	}

	public static void writeCount(NodeRecord node, long count, int mode) {
		node.setProperty(MEMBER_KEYS[mode], count);
	}

	public static void addMember(NodeRecord node, NodeId id, long count, int mode)
				throws StorageException, CorruptedDatabaseException, ParseException,
				ProtocolException, BlobException, ExportException {
		// Read-modify-write: the whole list is loaded, given the new id and count by put, and both
		// array properties are rewritten.
		VersionVector vector = readList(node, mode);
		vector.put(id, count);
		writeList(node, vector, mode);
	}

	public static void writeState(NodeRecord node, NodeState state, int mode)
			throws ParseException, ProtocolException {
		writeList(node, state.getHeader(), mode);
		writeCount(node, state.getVersion(), mode);
	}

	public static void writeList(NodeRecord node, VersionVector header, int mode)
			throws ParseException, ProtocolException {
		List entries = header.getEntries();
		int n = entries.size();
		Long[] counts = new Long[n];
		NodeId[] ids = new NodeId[n];
		// Position i in both arrays belongs to the same entry, and readList relies on this
		// pairing.
		for (int i = 0; i < n; i++) {
			ChildEntry e = (ChildEntry) entries.get(i);
			ids[i] = e.nodeId;
			counts[i] = e.syncId;
		}
		node.setProperty(ROLE_KEYS[mode], ids, 9);
		node.setProperty(COUNT_KEYS[mode], counts, 3);
	}

	public static void writeListAndCount(NodeRecord node, VersionVector header, long version, int mode)
		throws ParseException, ProtocolException {
		writeList(node, header, mode);
		writeCount(node, version, mode);
	}
	
	
	public static VersionVector readList(NodeRecord node, int mode)
			throws StorageException, CorruptedDatabaseException, BlobException,
			ExportException {
		try {
			NodeId[] ids = (NodeId[]) node.getProperty(
					ROLE_KEYS[mode]).getObject();
			Long[] counts = (Long[]) node.getProperty(
					COUNT_KEYS[mode]).getObject();
			VersionVector result = new VersionVector(ids.length);
			for (int i = 0; i < ids.length; i++) {
				// Assumes the counts array is at least as long as the ids array.
				result.add(new ChildEntry(ids[i], counts[i].longValue()));
			}
			return result;
		} catch (ParseException e) {
			throw new ExportException();
		} catch (BaseRecordException e) {
			// A BaseRecordException from either read yields an empty vector, so addMember then
			// starts a fresh list.
			return new VersionVector(0);
		}
	}

}
