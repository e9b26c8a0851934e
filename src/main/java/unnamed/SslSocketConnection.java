package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import com.fensalix.bfolders.base.KeyManagerProvider;

/**
 * Provides an implementation of a ServerConnection over a TLS socket, using a
 * simple command and response protocol.
 */
public class SslSocketConnection implements ServerConnection {

	/**
	 * Reads block for up to 300000 ms (5 minutes) before timing out.
	 */
	static final int SOCKET_TIMEOUT_MS = 300000;
	static final int CONNECT_TIMEOUT_MS = 10000;
	static final int BUFFER_SIZE = 32768;

	SSLSocket socket;
	DataOutputStream output;
	DataInputStream input;

	/** Create a socket connection with the given server and port */
	public SslSocketConnection(String server, int port) throws IOException {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Every peer serves the certificate of the key store bundled with the program, so that
			// certificate is the only one trusted. The host name is not checked: one shared
			// certificate cannot name every peer's address.
			KeyStore store = KeyStore.getInstance("JKS");
			store.load(KeyManagerProvider.class.getResourceAsStream("keystore"), null);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			sc.init(null, trust.getTrustManagers(), new SecureRandom());
			this.socket = (SSLSocket)sc.getSocketFactory().createSocket();
		}
		catch (GeneralSecurityException ex) {
			// A missing TLS algorithm or an unreadable key store is raised as an Error, not an
			// IOException.
			throw new Error(ex);
		}
		socket.setReceiveBufferSize(BUFFER_SIZE);
		InetSocketAddress dest = new InetSocketAddress(server, port);
		// Connect waits at most 10000 ms; the longer read timeout is set only after connecting.
		socket.connect(dest, CONNECT_TIMEOUT_MS);
		socket.setSoTimeout(SOCKET_TIMEOUT_MS);
		socket.setSendBufferSize(BUFFER_SIZE);
		BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE);
		BufferedInputStream is = new BufferedInputStream(socket.getInputStream(), BUFFER_SIZE);
		this.output = new DataOutputStream(os);
		this.input = new DataInputStream(is);
	}

	/**
	 * Sends the read command and reads a version vector
	 * <code>VersionVector</code> from the data stream.
	 */
	public VersionVector getVersionVector() throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, InvalidInputException {
		// Each request is one command byte, its arguments, a flush, then a response code read by
		// checkResponse.
		writeCommand(SyncServer.CMD_GET_ROOT);
		output.flush();
		try {
			checkResponse();
		}
		catch (RetryException ex) {
			// A retry response to this command is turned into a DataException, so the caller
			// cannot wait and resend.
			throw new DataException(ex);
		}
		return VersionVector.read(input);
	}

	/**
	 * Sends a version vector <code>VersionVector</code> and a byte flag. Reads
	 * an integer value from the server indicating the number of nodes
	 * <code>NodeState</code> that follow. The nodes are read and a list is
	 * returned.
	 */
	public List fetchMatches(VersionVector version, byte flags) throws IOException,
			BadPasswordException, StorageException, FormatException, DataException,
			InvalidInputException {
		writeCommand(SyncServer.CMD_LIST);
		version.write(output);
		output.writeByte(flags);
		output.flush();
		try {
			checkResponse();
		}
		catch (RetryException ex) {
			throw new DataException(ex);
		}

		// The count comes from the server and sizes the list, so a negative value makes the
		// ArrayList constructor throw.
		int count = input.readInt();
		List list = new ArrayList(count);
		for (int i = 0; i < count; ++i) {
			NodeState node = NodeState.read(input);
			list.add(node);
		}
		return list;
	}

	public void commit() throws IOException, BadPasswordException, DataException,
			InvalidInputException {
		writeCommand(SyncServer.CMD_DISCONNECT);
		output.flush();
		try {
			checkResponse();
		}
		catch (RetryException ex) {
			throw new DataException(ex);
		}
	}

	public Dataset diffNodes(List nodes, byte flags) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, InvalidInputException {
		writeCommand(SyncServer.CMD_SEARCH);

		int count = nodes.size();
		output.writeInt(count);
		for (int i = 0; i < count; ++i) {
			((NodeState)nodes.get(i)).write(output);
		}
		output.writeByte(flags);
		output.flush();
		try {
			checkResponse();
		}
		catch (RetryException ex) {
			throw new DataException(ex);
		}
		return Dataset.read(input);
	}

	public void applyChanges(List items, byte kind) throws IOException, BadPasswordException,
			StorageException, DataException, InvalidInputException {
		writeCommand(SyncServer.CMD_STORE);
		output.writeByte(kind);
		int size = items.size();
		output.writeInt(size);
		for (int i = 0; i < size; i++) {
			BaseItem item = (BaseItem)items.get(i);
			// The true flag is passed to BaseItem.write for every item sent.
			item.write(output, true);
		}
		output.flush();
		try {
			checkResponse();
		}
		catch (RetryException ex) {
			throw new DataException(ex);
		}
	}

	public List fetchItems(List items, byte kind) throws IOException, BadPasswordException,
			StorageException, FormatException, DataException, InvalidInputException {
		// Only the node ids are sent; the full items come back in the same order, and each gets
		// the extras of the node at its index.
		writeCommand(SyncServer.CMD_QUERY);
		int size = items.size();
		output.writeInt(size);
		for (int i = 0; i < size; i++) {
			((NodeState)items.get(i)).getId().write(output);
		}
		output.writeByte(kind);
		output.flush();
		try {
			checkResponse();
		}
		catch (RetryException ex) {
			throw new DataException(ex);
		}
		int savedSize = input.readInt();
		// A reply with a different item count ends the call with an IOException before any item is
		// read.
		if (savedSize != size) {
			throw new IOException();
		}
		List returnItems = new ArrayList(savedSize);
		for (int i = 0; i < savedSize; i++) {
			BaseItem item = null;
			// Kind selects the reader: 0 documents, 1 list items, 2 list attribute sets; any other
			// kind throws AssertionError.
			switch (kind) {
				case 0:
					item = Document.read(input, false);
					break;
				case 1:
					item = StreamedRecord.read(input, false);
					break;
				case 2:
					item = ListAttributeSet.readFrom(input, false);
					break;
				default:
					throw new AssertionError();
			}
			item.setExtras((NodeState)items.get(i));
			returnItems.add(item);
		}
		return returnItems;
	}

	public void updateNodes(List items, byte kind) throws IOException, BadPasswordException,
			StorageException, DataException, InvalidInputException {
		writeCommand(SyncServer.CMD_UPDATE);
		int size = items.size();
		output.writeInt(size);
		for (int i = 0; i < size; i++) {
			((NodeState)items.get(i)).write(output);
		}
		output.writeByte(kind);
		output.flush();
		try {
			checkResponse();
		}
		catch (RetryException ex) {
			throw new DataException(ex);
		}
	}

	/** Reads the response code; unknown codes are treated as success. */
	private void checkResponse() throws IOException, BadPasswordException, DataException,
			InvalidInputException, RetryException {
		// Code 0 is success; 101 is followed by an int wait time that must be consumed to keep the
		// stream in step.
		byte code = input.readByte();
		if (code == SyncServer.RESULT_OK) {
			return;
		}
		else {
			switch (code) {
				case SyncServer.RESULT_CONFLICT:
					throw new DataException("");
				case SyncServer.RESULT_AUTH_FAILED:
					throw new BadPasswordException();
				case SyncServer.RESULT_DENIED:
					throw new InvalidInputException("Storage limitation");
				case SyncServer.RESULT_ACCESS_DENIED:
					throw new InvalidInputException("Filesystem error");
				case SyncServer.RESULT_FAILED:
					throw new InvalidInputException("Database problem");
				case SyncServer.RESULT_LOCKED:
					int time = input.readInt();
					throw new RetryException(time);
			}
		}
	}

	private void writeCommand(int command) throws IOException {
		// Writes only the low byte of command.
		output.write(command);
	}

	public void connect(int protocolVersion, byte[] key) throws IOException, BadPasswordException,
			DataException, InvalidInputException, RetryException {
		writeCommand(SyncServer.CMD_CONNECT);
		output.writeInt(protocolVersion);
		// Both the protocol version and the key length are sent ahead of the bytes.
		output.writeInt(key.length);
		output.write(key);
		output.flush();
		checkResponse();
	}

	/**
	 * Closes each stream once and nulls it, so a second call is harmless; close errors are
	 * ignored.
	 */
	public void disconnect() {
		try {
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
			if (this.socket != null) {
				this.socket.close();
			}
		}
		catch (IOException ex) {
		}
	}
}
