package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The repository's own record (id 1): owner tag, format version and the root node's id.
 */
class SystemRecord {

	String owner;
	int formatVersion;
	int rootKey;

	SystemRecord(Repository repository) {
	}

	void write(DataOutputStream out) throws IOException {
		// The type byte comes first so read can recognize the record.
		out.writeByte(Repository.SYSTEM_RECORD);
		// owner must be non-null and encode to at most 65535 bytes, or writeUTF throws.
		out.writeUTF(owner);
		out.writeInt(formatVersion);
		out.writeInt(rootKey);
	}

	/**
	 * A record of another type leaves owner null, which Repository takes for a wrong password.
	 */
	void read(DataInputStream in) throws IOException {
		if (in.readByte() != Repository.SYSTEM_RECORD) {
			return;
		}
		// Fields are read in the order write wrote them.
		owner = in.readUTF();
		formatVersion = in.readInt();
		rootKey = in.readInt();
	}
}
