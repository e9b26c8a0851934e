/*
 * Holds two NodeState values and serializes them first then second. Read must consume them in that
 * same order. The private constructor lets read fill both fields after construction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RecordPair
{
  NodeState first;
  NodeState second;

  public RecordPair(NodeState first, NodeState second)
  {
    this.first = first;
    this.second = second;
  }

  private RecordPair()
  {
  }

  public void write(DataOutputStream stream)
    throws IOException, StorageException
  {
    first.write(stream);
    second.write(stream);
  }

  public static RecordPair read(DataInputStream stream)
    throws IOException, StorageException, FormatException
  {
    RecordPair pair = new RecordPair();

    pair.first = NodeState.read(stream);
    pair.second = NodeState.read(stream);

    return pair;
  }
}
