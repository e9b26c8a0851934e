package unnamed;

import java.util.List;

/**
 * Serves a database opened in this process (a peer that names a database file) to ConflictMerger
 * the way SyncServer serves a remote one, calling the same NodeSynchronizer methods as its
 * handlers.
 */
public class SessionWrapper implements ServerConnection {

	private final NodeSynchronizer session;

	public SessionWrapper(NodeSynchronizer session) {
		this.session = session;
	}

	/** The database was opened with the key already, so there is nothing to send. */
	public void connect(int protocolVersion, byte[] key) {
	}

	public void commit() {
		// Commit maps to a direct save of the local database.
		session.save();
	}

	public VersionVector getVersionVector() {
		// Each call asks the session for a new batch instead of reusing an earlier one.
		return session.getSession().newBatch();
	}

	public List fetchMatches(VersionVector version, byte flags) {
		return session.query(version, flags);
	}

	public Dataset diffNodes(List nodes, byte flags) {
		return session.diffNodes(nodes, flags);
	}

	public void applyChanges(List items, byte kind) throws DataException {
		session.applyChanges(items, kind);
	}

	public List fetchItems(List nodes, byte kind) {
		return session.toItems(nodes, kind);
	}

	public void updateNodes(List items, byte kind) {
		session.updateNodes(items, kind);
	}

	/** The caller closes the database. */
	public void disconnect() {
	}
}
