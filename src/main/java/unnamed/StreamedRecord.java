/*
 * A BaseItem that also records a NodeId and streams it right after the base fields. That NodeId is
 * the parent uuid of the node the record was built from, or EMPTY_ID when the node is the
 * repository root.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class StreamedRecord extends BaseItem {

    private NodeId payload;

    public StreamedRecord(JcrNode node) throws ProtocolException {
        super(node);
        if (node.getUuid().equals(RepositoryInitializer.ROOT_ID)) {
            payload = RepositoryInitializer.EMPTY_ID;
        }
        else {
            payload = node.getParent().getUuid();
        }
    }

    /**
     * Used only by read, which fills in the base fields and the payload from the stream.
     */
    private StreamedRecord() {
    }

    public NodeId getPayload() {
        return payload;
    }

    @Override
    public void write(DataOutputStream out, boolean horizon) throws IOException, StorageException {
        super.writeBase(out, horizon);
        payload.write(out);
    }

    public static StreamedRecord read(DataInputStream in, boolean horizon) throws IOException, StorageException, FormatException {
        StreamedRecord rec = new StreamedRecord();
        rec.readBase(in, horizon);
        // Must mirror write: the base fields come first, then the NodeId, and the same horizon
        // flag is used.
        rec.payload = NodeId.read(in);
        return rec;
    }
}
