/*
 * Manages a repository kept in one store file, repo.srd, inside a directory, holding a system
 * record, node records and blob records through a CryptoStore. create builds a fresh store, starts
 * a session and writes the root node and the system record. open and openFromBytes open the
 * existing file, unlock it with a password or raw key bytes, and load the system record to find
 * the root. A non-null session marks the repository as open, and close clears it and resets the
 * store. Node and blob records begin with a one-byte type tag, and the system record sits at key
 * 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Repository of node records kept in a single store file
 * within a directory.
 */
public class Repository {

	/**
	 * Type tag written as the first byte of every node record; loadNode rejects records that start
	 * with anything else.
	 */
	static final byte NODE_RECORD = 1;

	// Current format version.
	static final int FORMAT_VERSION = 1;

	/**
	 * Stored as the root node's jcr:primaryType value when a repository is created.
	 */
	private static final String ROOT_KEY = "rep:root";

	// Magic string stored in the system record; checked when opening
	static final String OWNER_TAG = "Alex.P.Example";

	static final byte NODE_TYPE = 1;

	/**
	 * Type tag for blob records; readBlob requires it as the first byte.
	 */
	static final byte BLOB_RECORD = 2;

	static final byte SYSTEM_RECORD = 3;

	/**
	 * One store instance serves the object's whole life and is reused after close, which resets
	 * it.
	 */
	private CryptoStore store = new CryptoStore();

	/**
	 * Held in memory after create or open, and persisted at store key 1.
	 */
	SystemRecord systemRecord;

	File directory;

	/**
	 * Root node in the repository
	 */
	NodeRef root;

	/**
	 * Client session with repository
	 */
	ReadSession session;

	/**
	 * Constructs repository on file system rooted by specified directory
	 * @param directory root directory
	 */
	public Repository(File directory) {
		super();
		this.directory = directory;
	}

	private File repoFile() {
		return new File(directory, "repo.srd");
	}

	public File getDirectory() {
		return directory;
	}

	public CryptoStore getStore() {
		return store;
	}

	/**
	 * Must run after initSession, because the root NodeRecord is created in the session that
	 * commits at the end. The one-byte placeholder is appended first so it receives key 1, which
	 * writeSystemRecord later overwrites with the real system record.
	 */
	private void initialize() throws StorageException, RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException, ParseException {
		try {
			// Empty blob
			byte[] b = new byte[1];
			// System record.
			int key = store.append(b, 0, b.length);
			// Any other key would put the system record where loadSystemRecord, which reads key 1,
			// cannot find it.
			if(key != 1) throw new AssertionError();
			
			// Root node
			// Create root node for the new repository
			this.root = NodeRef.create(reserveId());
		}
		catch(IoFailureException e) {
			throw new StorageException(e);
		} catch (DnsException e) {
			throw new AppException(e);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		}
		
		NodeRecord record = NodeRecord.create(root, session);
		record.setProperty("jcr:primaryType", ROOT_KEY, 7);

		// The system record carries the owner tag checked on open, the root's key and the format
		// version.
		systemRecord = new SystemRecord(this);
		systemRecord.owner = OWNER_TAG;
		systemRecord.rootKey = root.getKey();
		systemRecord.formatVersion = FORMAT_VERSION;
		writeSystemRecord();
		// The commit comes after the system record write; if any earlier step throws, create
		// closes and deletes the directory.
		session.commit();
	}

	/**
	 * Reserves a new record id, which initialize uses as the key for the root node.
	 */
	int reserveId() throws StorageException, AppException, CorruptedDatabaseException {
		// Maps store errors to repository exceptions: DnsException to AppException,
		// UnreadableStoreException to CorruptedDatabaseException, IOException to StorageException.
		try {
			return store.reserveId();
		} catch (DnsException e) {
			throw new AppException(e);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}

	private void writeSystemRecord() throws StorageException,
			AppException, StorageStateException, CorruptedDatabaseException {
		// The record is serialized into memory first, so the store receives it in a single writeAt
		// call at key 1.
		try {
			// write system
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(bytes);
			try {
				systemRecord.write(stream);
				stream.flush();
				byte[] bb = bytes.toByteArray();
				store.writeAt(1, bb, 0, bb.length);
			} finally {
				stream.close();
				bytes.close();
			}
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (DnsException e) {
			throw new AppException(e);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (IOException e) {
			throw new StorageException(e);
		} catch (InvalidRecordException e) {
			// we are writing system record here so don't expect the
			// exception here.
			throw new StorageStateException("Invalid system record");
		}
	}

	/**
	 * Pads to the next multiple of 16 with trailing zeros and always adds at least one byte: len
	 * 20 gives 20 + 16 - 4 = 32, an already aligned len 32 gives 48, and len 0 gives 16.
	 */
	byte[] alignBytes(byte[] bb, int off, int len) {
		// Align output length to be divisible by 16
		int newLen = len + 16 - (len) % 16;
		byte[] result = new byte[newLen];
		System.arraycopy(bb, off, result, 0, len);
		return result;
	}

	void readBlob(BlobRef blob) throws StorageException,
			CorruptedDatabaseException, BlobException {
		byte[] bytes;
		try {
			bytes = store.readAt(blob.key);
		} catch (InvalidRecordException e) {
			throw new BlobException(e);
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		}
		// A blob record is the tag byte followed by exactly blob.size payload bytes; for a size of
		// 5 the stored record must be 6 bytes long, or BlobException is thrown.
		if (bytes[0] != BLOB_RECORD)
			throw new BlobException();
		if (bytes.length - 1 != blob.size)
			throw new BlobException();
		blob.data = new byte[(int) blob.size];
		System.arraycopy(bytes, 1, blob.data, 0, (int) blob.size);
	}
	
	void releaseBlob(BlobRef blob) throws StorageException,
			AppException, StorageStateException, CorruptedDatabaseException {
		// Only a dirty blob is written; a clean one returns without touching the store.
		if(!blob.isDirty())
			return;

		byte[] bytes = new byte[blob.data.length + 1];
		bytes[0] = BLOB_RECORD;
		System.arraycopy(blob.data, 0, bytes, 1, blob.data.length);

		try {
			// Key 0 marks a blob that was never stored, so it is appended and takes the key the
			// store assigns; otherwise its existing record is overwritten in place.
			if (blob.key == 0) {
				blob.key = store.append(bytes, 0, bytes.length);
			} else {
				store.writeAt(blob.key, bytes, 0, bytes.length);
			}
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (InvalidRecordException e) {
			throw new StorageStateException(e);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (DnsException e) {
			throw new AppException(e);
		}
	}

	void writeNode(NodeRecord node) throws StorageException,
			AppException, StorageStateException,
			CorruptedDatabaseException {
		try {
			// prepare is called before the node is serialized, so anything it changes is included
			// in the written bytes.
			node.prepare();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(bytes);
			try {
				// The tag byte comes before the node data, matching the offset of 1 that loadNode
				// passes to parseNode.
				stream.write(NODE_RECORD);
				node.write(stream);
				byte[] bb = bytes.toByteArray();
				// Writes at the node's existing key, so that key must already belong to the store,
				// as reserveId arranges for the root.
				store.writeAt(node.id.getKey(), bb, 0, bb.length);
			} finally {
				stream.close();
				bytes.close();
			}
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (DnsException e) {
			throw new AppException(e);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (InvalidRecordException e) {
			throw new StorageStateException(e);
		} catch (IOException e) {
			throw new StorageException(e);
		}
		
	}

	private NodeRecord parseNode(byte[] result, int off, int len,
			final NodeRef ref, final ReadSession session) throws StorageException, FormatException {
		try {
			ByteArrayInputStream bytes = new ByteArrayInputStream(result, off, len);
			DataInputStream stream = new DataInputStream(bytes);
			try {
				NodeRecord node = NodeRecord.create(session);
				node.read(stream);
				// The id comes from the caller's ref and is set after read, tying the record to
				// the key it was loaded from.
				node.id = ref;
				return node;
			} finally {
				stream.close();
				bytes.close();
			}
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}

	private void loadSystemRecord() throws PasswordException,
			StorageException, StorageStateException, UnsupportedFormatException {
		systemRecord = new SystemRecord( this );
		// read system record
		try {
			byte[] bytes = store.readAt(1);
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			DataInputStream dstream = new DataInputStream(stream);
			try {
				// A store whose system record lacks the expected owner tag is treated as a wrong
				// password, as is an UnreadableStoreException while reading it.
				systemRecord.read(dstream);

				// Make sure we have a good password
				if(!OWNER_TAG.equals(systemRecord.owner)) throw new PasswordException();
				// The stored version must equal FORMAT_VERSION exactly; any other value is
				// refused.
				if (FORMAT_VERSION != systemRecord.formatVersion) throw new UnsupportedFormatException();
				root = NodeRef.create(systemRecord.rootKey);
			} finally {
				dstream.close();
				stream.close();
			}
		} catch (InvalidRecordException e) {
			throw new StorageStateException(e);
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (IOException e) {
			throw new StorageException(e);
		} catch (UnreadableStoreException e) {
			throw new PasswordException();
		}
	}

	NodeRecord loadNode(final NodeRef ref, final ReadSession session)
			throws StorageException, FormatException, CorruptedDatabaseException {
		try {
			byte[] bytes = store.readAt(ref.getKey());
			// An empty record is rejected here, before bytes[0] is read.
			if(bytes.length == 0) throw new CorruptedDatabaseException("node record with zero lenght");
			if (bytes[0] == NODE_RECORD) {
				// Skips the tag byte: a 10-byte record yields 9 bytes of node data starting at
				// offset 1.
				return parseNode(bytes, 1, bytes.length - 1, ref, session);
			} else {
				throw new CorruptedDatabaseException("unexpected record type");
			}
			
		} catch (InvalidRecordException e) {
			throw new CorruptedDatabaseException(e);
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		}
	}

	/**
	 * Deletes files that comprise this repository. Repository should
	 * be closed prior to calling this.
	 * @throws StorageException
	 */
	public void deleteDirectory() throws StorageException {
		// Only a closed repository may be deleted; an open one throws IllegalStateException.
		if (session != null)
			throw new IllegalStateException();
		if (!directory.exists())
			return;
		File[] files = directory.listFiles();
		if (files != null) {
			for (int fi = 0; fi < files.length; fi++) {
				File file = files[fi];
				// Only plain files are removed; if the directory holds a subdirectory, the final
				// directory.delete fails and throws StorageException.
				if (file.isFile()) {
					if (!file.delete())
						throw new StorageException("Cannot delete "
								+ file.getName());
				}
			}
		}
		if (!directory.delete())
			throw new StorageException("Cannot delete "
					+ directory.getName());
	}

	/**
	 * Checks to see if repository exists - whether
	 * repository directory exists and has files in it.
	 * @return true if repository exists, false otherwise
	 */
	public boolean exists() {
		// An empty directory counts as not existing, so create may build a repository in it.
		if(directory.exists() && directory.isDirectory()) {
			if(directory.list().length > 0)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * Creates a new repository
	 * @param password user password
	 * @return read session
	 * @throws PasswordException
	 * @throws StorageException
	 * @throws RecordWriteException
	 * @throws AppException
	 * @throws StorageStateException
	 * @throws CorruptedDatabaseException
	 * @throws ParseException
	 */
	public ReadSession create(String password, int minRecords, int increment, short flags) throws PasswordException,
			StorageException, RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException, ParseException {

		// Make sure repository doesn't exist and is not opened
		if(exists())
			throw new IllegalStateException();
		if (session != null)
			throw new IllegalStateException();
		
		// Stays true unless every step completes, so the finally block can undo a partial
		// creation.
		boolean failed = true;
		
		try {
			
			File file = repoFile();
			// Create physical store file first thing
			try {
				// The store file is created with the password before any session exists; a failure
				// here still reaches the cleanup below.
				store.create(file, minRecords, increment, flags, password);
			} catch (IoFailureException e) {
				throw new StorageException(e);
			}
			
			initSession(password);
			initialize();
			failed = false;
			
			return session;
			
		}
		finally {
			if(failed) {
				// close runs first because deleteDirectory refuses to run while a session is set.
				close();
				deleteDirectory();
			}
		}
	}

	public ReadSession open(String path, String password)
			throws PasswordException, StorageException, StorageStateException,
			CorruptedDatabaseException, UnsupportedFormatException {

		// Passes the password as a String, which initSession hands to setPassword.
		return openInternal(password);
		
	}

	public ReadSession openFromBytes(String path, byte[] key)
			throws PasswordException, StorageException, StorageStateException,
			CorruptedDatabaseException, UnsupportedFormatException {

		// Passes raw key bytes, which initSession hands to setKeyBytes.
		return openInternal(key);
		
	}

	private ReadSession openInternal(Object o)
			throws PasswordException, StorageException, StorageStateException,
			CorruptedDatabaseException, UnsupportedFormatException {

		if (session != null)
			throw new IllegalStateException();

		boolean failed = true;
		try {
			
			File file = repoFile();
			
			// Open physical store file first thing
			try {
				store.open(file);
			} catch (IoFailureException e) {
				throw new StorageException(e);
			}

			initSession(o);

			loadSystemRecord();
			failed = false;
			return session;
			
		} catch (UnreadableStoreException e) {
			// Reaches here only from store.open, since initSession and loadSystemRecord map this
			// exception themselves.
			throw new CorruptedDatabaseException(e);
		}
		finally {
			// Unlike create, a failed open only closes and leaves the files in place.
			if(failed)
				close();
		}
	}

	private void initSession(Object o) throws PasswordException {
		try {
			// A String is taken as a password and anything else is cast to byte[], so another type
			// throws ClassCastException.
			if(o instanceof String)
				store.setPassword((String)o);
			else
				store.setKeyBytes((byte[])o);
			if (session != null)
				throw new IllegalStateException();
			session = new ReadSession(this);
		} catch (UnreadableStoreException e) {
			// Any UnreadableStoreException from setting the password or key becomes
			// PasswordException.
			throw new PasswordException();
		}
	}

	public void flush() throws StorageException {
		try {
			store.flush();
		} catch (IoFailureException e) {
			throw new StorageException(e);
		}
	}

	
	public boolean isOpen() {
		if(session != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Closes the session and the storage associated
	 * with this repository.
	 */
	public void close() {

		// close store
		if(session != null)
			session.close();
		// Can be called when already closed; the fields are cleared and the store reset either
		// way.
		session = null;
		root = null;
		store.reset();
		
	}
	
	public int getUsedCount() throws StorageException, CorruptedDatabaseException {
		try {
			// Subtracts 1 from the store's used count before returning it.
			return store.getUsedCount() - 1;
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}

	void deleteBlob(BlobRef blob) throws StorageException,
			RecordWriteException, CorruptedDatabaseException {
		// A key of 0 means the blob was never stored, so there is no record to delete.
		if(blob.key == 0) throw new AssertionError();
		try {
			store.deleteAt(blob.key);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (InvalidRecordException e) {
			throw new RecordWriteException(e);
		}
	}

	void deleteNode(NodeRecord node) throws StorageException,
			RecordWriteException, CorruptedDatabaseException {
		try {
			store.deleteAt(node.id.getKey());
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (IoFailureException e) {
			throw new StorageException(e);
		} catch (InvalidRecordException e) {
			throw new RecordWriteException(e);
		}
	}
	
	public boolean authenticate(String oldPassword, String newPassword) throws StorageException, CorruptedDatabaseException {
		try {
			// Returns the store's result of changing from the old password to the new one.
			return store.changePassword(oldPassword, newPassword);
		} catch (UnreadableStoreException e) {
			throw new CorruptedDatabaseException(e);
		} catch (IoFailureException e) {
			throw new StorageException(e);
		}
	}
	
	public boolean verify(byte[] key) {
		return store.matchesKey(key);
	}

	public byte[] getKey() {
		return store.getKeyBytes();
	}

}
