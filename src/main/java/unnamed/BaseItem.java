package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class BaseItem {

    /**
     * Null until set by the constructor or by readBase.
     */
    private NodeId meta;

    /**
     * Set only through setExtras or readBase with isCurrent set. If it is still null, writeBase
     * with isCurrent fails.
     */
    private NodeState extras;

    public BaseItem(JcrNode owner) throws ProtocolException {
        meta = owner.getUuid();
    }

    protected BaseItem() {
    }

    public NodeId getMeta() {
        return meta;
    }

    public NodeState getExtras() {
        return extras;
    }

    public void setExtras(NodeState extras) {
        this.extras = extras;
    }

    public abstract void write(DataOutputStream dos, boolean isCurrent)
            throws IOException, StorageException;

    /**
     * Used by derived classes to write the base information about
     * this object; the state is written only if isCurrent is set.
     * 
     * @param dos
     * @throws IOException
     * @throws StorageException
     */
    protected void writeBase(DataOutputStream dos, boolean isCurrent)
            throws IOException, StorageException {
        // The id comes first and the state second; readBase must read them in this order.
        meta.write(dos);
        if (isCurrent) {
            extras.write(dos);
        }
    }

    /**
     * Used by derived classes to read the base information about
     * this object; the state is read only if isCurrent is set.
     * 
     * @param dis
     * @throws IOException
     * @throws StorageException
     */
    protected void readBase(DataInputStream dis, boolean isCurrent)
            throws IOException, StorageException, FormatException {
        meta = NodeId.read(dis);
        if (isCurrent) {
            extras = NodeState.read(dis);
        }
    }

}
