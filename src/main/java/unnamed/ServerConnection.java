package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * A connection that provides primitives for manipulating providers of folder
 * and item data.
 */
public interface ServerConnection {

	/**
	 * Sends a raw request; length and the array length are sent separately.
	 */
	public void sendRequest(int length, byte[] request) throws IOException, BadPasswordException,
			DataException, InvalidInputException, RetryException;

	/** Commit the current transaction */
	public void commit() throws IOException, BadPasswordException, StorageException, DataException,
			RecordWriteException, AppException, StorageStateException, ApplicationException2,
			InvalidInputException;

	/** Read a VersionVector from the server */
	public VersionVector readResult() throws IOException, BadPasswordException, StorageException,
			FormatException, DataException, ApplicationException2, InvalidInputException,
			BlobException, ExportException;

	/** Fetch the nodes for a version vector */
	public List fetchMatches(VersionVector version, byte flags) throws IOException,
			BadPasswordException, StorageException, FormatException, DataException, ApplicationException2,
			InvalidInputException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException;

	/** Add nodes to a database */
	public Dataset addItems(List nodes, byte flags) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, ApplicationException2, InvalidInputException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException;

	/** Delete items from a database */
	public void deleteItems(List items, byte kind) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, ApplicationException2, InvalidInputException, ParseException, MissingChildException, ItemDeleteException, ProtocolException, BlobException, ExportException;

	/** Fetch the items for the given nodes */
	public List updateItems(List nodes, byte kind) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, ApplicationException2, InvalidInputException, MissingChildException, ProtocolException;

	/** Save the given nodes */
	public void saveItems(List items, byte limit) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, ApplicationException2, InvalidInputException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException;

	/** Disconnect from server */
	public void disconnect();
}
