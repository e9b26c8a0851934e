package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * A connection that provides primitives for manipulating providers of folder
 * and item data.
 */
public interface ServerConnection {

	/**
	 * Sends a raw request; the protocol version and the key length are sent separately.
	 */
	public void connect(int protocolVersion, byte[] key) throws IOException, BadPasswordException,
			DataException, InvalidInputException, RetryException;

	/** Commit the current transaction */
	public void commit() throws IOException, BadPasswordException, StorageException, DataException,
			RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException,
			InvalidInputException;

	/** Read a VersionVector from the server */
	public VersionVector getVersionVector() throws IOException, BadPasswordException, StorageException,
			FormatException, DataException, CorruptedDatabaseException, InvalidInputException,
			BlobException, ExportException;

	/** Fetch the nodes for a version vector */
	public List fetchMatches(VersionVector version, byte flags) throws IOException,
			BadPasswordException, StorageException, FormatException, DataException, CorruptedDatabaseException,
			InvalidInputException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException;

	/** Diff nodes against a database */
	public Dataset diffNodes(List nodes, byte flags) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, CorruptedDatabaseException, InvalidInputException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException;

	/** Apply items to a database */
	public void applyChanges(List items, byte kind) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, CorruptedDatabaseException, InvalidInputException, ParseException, MissingChildException, ItemDeleteException, ProtocolException, BlobException, ExportException;

	/** Fetch the items for the given nodes */
	public List fetchItems(List nodes, byte kind) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, CorruptedDatabaseException, InvalidInputException, MissingChildException, ProtocolException;

	/** Save the given nodes */
	public void updateNodes(List items, byte kind) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, CorruptedDatabaseException, InvalidInputException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException;

	/** Disconnect from server */
	public void disconnect();
}
