/*
 * Holds a node's header vector, version, deleted flag and id, and serializes them in that fixed
 * order. read rebuilds a state by reading the fields back in the same order, so write and read
 * must change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Records current state for a node.
 */
class NodeState {

	VersionVector header;

	long version;

	boolean deleted;

	NodeId id;

	public NodeState(VersionVector owner, NodeId id, long version, boolean deleted) {
		this.header = owner;
		this.id = id;
		this.version = version;
		this.deleted = deleted;
	}

	/**
	 * Used only by read, which fills every field itself.
	 */
	private NodeState() { }

	public void write(DataOutputStream stream) throws IOException, StorageException {
		header.write(stream);
		stream.writeLong(version);
		stream.writeBoolean(deleted);
		id.write(stream);
	}

	public static NodeState read(DataInputStream stream) throws IOException, StorageException, FormatException {
		NodeState result = new NodeState();
		result.header = VersionVector.read(stream);
		result.version = stream.readLong();
		result.deleted = stream.readBoolean();
		result.id = NodeId.read(stream);
		return result;
	}

	public VersionVector getHeader() {
		return header;
	}

	public NodeId getId() {
		return id;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Copies the header vector through its own clone but shares the same NodeId instance.
	 */
	protected Object clone() throws CloneNotSupportedException {
		return new NodeState((VersionVector) header.clone(), id, version,
				deleted);
	}

}
