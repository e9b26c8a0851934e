/*
 * One replica-counter pair of a version vector, copied by clone and serialized as the node id
 * followed by an 8-byte counter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Version vector entry: a replica id and its synchronization counter.
 */
class ChildEntry
{
  NodeId nodeId;

  long syncId;

  ChildEntry(NodeId nodeId, long syncId)
  {
    this.nodeId = nodeId;
    this.syncId = syncId;
  }

  public Object clone()
  {
    return new ChildEntry(nodeId, syncId);
  }

  void write(DataOutputStream out) throws IOException, StorageException
  {
    nodeId.write(out);
    out.writeLong(syncId);
  }

  /**
   * Reads the fields in the order write emits them: node id first, then the long counter.
   */
  static ChildEntry read(DataInputStream in) throws IOException, StorageException, FormatException
  {
    NodeId id = NodeId.read(in);
    return new ChildEntry(id, in.readLong());
  }
}
