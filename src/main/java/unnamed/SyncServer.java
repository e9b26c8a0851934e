/*
 * Runs a TLS listener whose single background thread serves clients one at a time over a
 * byte-coded sync protocol. A connection must start with a connect command, which asks the
 * registered listeners whether to proceed and then checks the password against the primary
 * repository or opens the secondary one with it. On success it loops over root, list, search,
 * store, query and update requests until disconnect, end of stream or an error, and every reply
 * starts with a one-byte result code. The streams, session and session flags are fields shared by
 * the handlers, while start, stop and setInput share the object lock with the accept loop.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class SyncServer extends ListenerSupport implements Runnable {
	/**
	 * A blocked accept ends after one second, so run can recheck started; the timeout surfaces as
	 * an IOException that run ignores.
	 */
	static final int ACCEPT_TIMEOUT_MS = 1000;
	static final int CLIENT_TIMEOUT_MS = 300000;
	/**
	 * Sizes the socket and stream buffers and the read chunk, and caps the initial capacity of
	 * lists sized from a client's count.
	 */
	static final int BUFFER_SIZE = 32768;
	// Result codes
	static final byte RESULT_OK = 0;
	/**
	 * writeErrorResponse chooses among FAILED, AUTH_FAILED, DENIED and ACCESS_DENIED; LOCKED and
	 * CONFLICT are written directly.
	 */
	static final byte RESULT_LOCKED = 101;
	static final byte RESULT_CONFLICT = 102;
	static final byte RESULT_FAILED = 103;
	static final byte RESULT_AUTH_FAILED = 104;
	static final byte RESULT_DENIED = 105;
	static final byte RESULT_ACCESS_DENIED = 106;
	/**
	 * CMD_CONNECT is accepted only as the first byte; the other commands are served only after it
	 * succeeds.
	 */
	static final int CMD_CONNECT = 1;
	static final int CMD_DISCONNECT = 2;
	static final int CMD_GET_ROOT = 3;
	static final int CMD_LIST = 4;
	static final int CMD_SEARCH = 5;
	static final int CMD_STORE = 6;
	static final int CMD_QUERY = 7;
	static final int CMD_UPDATE = 8;
	private SSLServerSocket serverSocket;
	private SSLServerSocketFactory socketFactory;
	private KeyManagerSource keyManagerSource;
	private ItemSource provider;
	private NodeSynchronizer session;
	/**
	 * sessionActive keeps the command loop running, sessionCreated marks a store this server
	 * opened and must close, and sessionClaimed marks a connect that listeners accepted and that
	 * must be reported as closed; serveSession resets all three for each connection.
	 */
	private boolean sessionActive;
	private boolean sessionCreated;
	private boolean sessionClaimed;
	private DataOutputStream output;
	private DataInputStream input;
	private Thread thread;
	boolean started;
	private int port;
	ArrayList sessionListeners = new ArrayList();

	public SyncServer(ItemSource provider, KeyManagerSource keyManagerSource) {
		this.provider = provider;
		this.keyManagerSource = keyManagerSource;
	}

	private boolean hasSocketFactory() {
		if (socketFactory != null) {
			return true;
		}
		return false;
	}

	/**
	 * The TLS factory uses key managers from keyManagerSource with default trust managers and
	 * randomness; a missing algorithm or bad key material becomes an Error.
	 */
	private void createSocketFactory() {
		try {
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagerSource.getKeyManagers(), null, null);
			socketFactory = ssl.getServerSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		} catch (KeyManagementException e) {
			throw new Error(e);
		}
	}

	/**
	 * Replaces any existing server socket with a new one bound to port on all interfaces;
	 * reuse-address is set before bind so a restart can take back a port held by recently closed
	 * connections. Checked failures are rethrown unchanged through sneakyThrow.
	 */
	private void bindServerSocket() {
		try {
			if (serverSocket != null) {
				serverSocket.close(); // close any open server socket
			}
			// bind to specified port
			serverSocket = (SSLServerSocket) socketFactory.createServerSocket();
			serverSocket.setReuseAddress(true);
			InetSocketAddress addr = new InetSocketAddress(port);
			serverSocket.bind(addr);
			// set server socket accept timeout to 1s
			serverSocket.setSoTimeout(ACCEPT_TIMEOUT_MS);
			serverSocket.setReceiveBufferSize(BUFFER_SIZE);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public int getPort() {
		return port;
	}

	public void addListener(MultiListener l) {
		synchronized (sessionListeners) {
			sessionListeners.add(l);
		}
	}

	public void removeListener(MultiListener l) {
		synchronized (sessionListeners) {
			sessionListeners.remove(l);
		}
	}

	/**
	 * Every listener receives the same event carrying the client's protocol version, and
	 * handleConnect reads its refused and reason fields only after all listeners have run.
	 */
	private ValueEvent fireStatusEvent(int protocolVersion) {
		synchronized (sessionListeners) {
			ValueEvent evt = new ValueEvent(this, protocolVersion);
			for (Iterator it = sessionListeners.iterator(); it.hasNext();) {
				MultiListener wl = (MultiListener) it.next();
				wl.onConnect(evt);
			}
			return evt;
		}
	}

	/**
	 * Delivering events while holding the list's lock makes addListener and removeListener on
	 * other threads wait until every listener has been called.
	 */
	private void notifySessionOpened() {
		synchronized (sessionListeners) {
			EventObject wle = new EventObject(this);
			for (Iterator it = sessionListeners.iterator(); it.hasNext();) {
				MultiListener wl = (MultiListener) it.next();
				wl.onSessionOpened(wle);
			}
		}
	}

	private void notifySessionClosed() {
		synchronized (sessionListeners) {
			EventObject wle = new EventObject(this);
			for (Iterator it = sessionListeners.iterator(); it.hasNext();) {
				MultiListener wl = (MultiListener) it.next();
				wl.onSessionClosed(wle);
			}
		}
	}

	/**
	 * A changed port restarts a running server on the new port, while a stopped server only
	 * records it; an equal port does nothing.
	 */
	public synchronized void setInput(Object obj) {
		int newPort = ((Integer) obj).intValue();
		if (newPort != port) {
			if (started) {
				stop();
				port = newPort;
				start();
			} else {
				port = newPort;
			}
		}
	}

	/**
	 * The socket factory is made on the first start only; the server socket is rebound on every
	 * start.
	 */
	public synchronized void start() {
		if (!started) {
			if (!hasSocketFactory()) {
				createSocketFactory();
			}
			bindServerSocket();
			// The thread is created once and reused; stop only stops accepts, not the thread.
			if (thread == null) {
				thread = new Thread(this);
				thread.setName("Sync Server");
				thread.setDaemon(true);
				thread.start();
			}
			started = true;
			fireStateChanged();
		}
	}

	/**
	 * Closing the server socket makes a waiting accept fail; run then finds started false and
	 * stays idle.
	 */
	public synchronized void stop() {
		if (started) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			started = false;
			fireStateChanged();
		}
	}

	public boolean canClose() {
		return started;
	}

	/**
	 * Never returns. serverSocket is read under the lock but accept runs outside it, so start and
	 * stop are not held up by a waiting accept. Every pass, a served client or an accept timeout
	 * alike, ends with a 500 ms pause, and any exception is swallowed so the thread keeps serving.
	 */
	public void run() {
		SSLServerSocket server = null;
		do {
			try {
				server = null;
				synchronized (this) {
					if (started) {
						server = serverSocket;
					}
				}
				if (server != null) {
					Socket socket = server.accept();
					handleConnection(socket);
				}
			} catch (SocketException e) {
			} catch (IOException e) {
			} catch (Throwable e) {
			} finally {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		} while (true);
	}

	/**
	 * Runs on the accept thread, so a second client waits until this one is done. The stream
	 * fields are set for the handlers; closing output flushes its buffered replies before input
	 * and the socket are closed.
	 */
	private void handleConnection(Socket socket) {
		try {
			BufferedOutputStream outBuffer = null;
			BufferedInputStream inBuffer = null;
			try {
				socket.setSoTimeout(CLIENT_TIMEOUT_MS); // wait 5m for the client
				socket.setSendBufferSize(BUFFER_SIZE);
				outBuffer = new BufferedOutputStream(socket.getOutputStream(),
				BUFFER_SIZE);
				output = new DataOutputStream(outBuffer);
				inBuffer = new BufferedInputStream(socket.getInputStream(),
				BUFFER_SIZE);
				input = new DataInputStream(inBuffer);
				serveSession();
			} finally {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
				socket.close();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	/**
	 * If the first byte is not CMD_CONNECT, or connect fails, sessionActive stays false and the
	 * loop is skipped, so the connection simply closes. An unknown byte, a second CMD_CONNECT
	 * included, ends the session by throwing, as does end of stream.
	 */
	private void serveSession() throws IOException {
		sessionCreated = false;
		sessionActive = false;
		sessionClaimed = false;
		byte command;
		if ((command = input.readByte()) == CMD_CONNECT) {
			handleConnect();
			output.flush();
		}
		try {
			while (sessionActive) {
				switch ((command = input.readByte())) {
				case CMD_DISCONNECT:
					handleDisconnect();
					break;
				case CMD_GET_ROOT:
					handleGetRoot();
					break;
				case CMD_LIST:
					handleList();
					break;
				case CMD_SEARCH:
					handleSearch();
					break;
				case CMD_STORE:
					handleStore();
					break;
				case CMD_QUERY:
					handleQuery();
					break;
				case CMD_UPDATE:
					handleUpdate();
					break;
				default:
					throw new IOException();
				}
				output.flush();
			}
		} catch (Throwable t) {
			// On any failure the session is flushed before the finally block closes a store this
			// connection opened.
			try {
				session.flush();
			} catch (DnsBaseException e) {
				// As below, the primary store is left to its provider.
				if (sessionCreated) {
					session.getSession().getRepository().getStore().close();
				}
			}
		} finally {
			if (sessionCreated) {
				session.getSession().getRepository().getStore().close();
			}
			// Only a session that the listeners accepted holds their lock; a refused one must
			// not free the lock of the operation that caused the refusal.
			if (sessionClaimed) {
				notifySessionClosed();
			}
		}
	}

	/**
	 * Reads the protocol version, a password length and that many bytes. A refusal leaves
	 * sessionClaimed false. With no primary repository the password opens the secondary store,
	 * where a wrong password gives RESULT_AUTH_FAILED and any other store error its mapped code;
	 * with a primary, the session checks the password. Only a match writes RESULT_OK, activates
	 * the session and tells listeners it opened.
	 */
	private void handleConnect() throws IOException {
		int protocolVersion = input.readInt();
		byte[] password = readBytes(input.readInt());
		ValueEvent evt = fireStatusEvent(protocolVersion);
		// A listener can mark the session locked; the client then gets a reason and no auth check.
		if (evt.refused) {
			output.writeByte(RESULT_LOCKED);
			output.writeInt(evt.reason);
			return;
		}
		sessionClaimed = true;
		boolean matches;
		RepositoryInitializer initializer = provider.getPrimary();
		// Use primary db if available
		if (initializer == null) {
			try {
				// Open database connection
				ReadSession database = provider.getSecondary().openFromBytes(null, password);
				matches = true;
				initializer = new RepositoryInitializer(database);
				initializer.upgradeIfNeeded();
				session = new NodeSynchronizer(initializer);
				// Marks the store as owned by this connection, so serveSession closes it.
				sessionCreated = true;
			} catch (BadPasswordException e) {
				matches = false;
			} catch (DnsBaseException e) {
				writeErrorResponse(e);
				return;
			}
		} else {
			session = new NodeSynchronizer(initializer);
			matches = session.matchesPassword(password);
		}
		if (matches) {
			output.writeByte(RESULT_OK);
			sessionActive = true;
			notifySessionOpened();
		} else {
			output.writeByte(RESULT_AUTH_FAILED);
		}
	}

	/**
	 * The request is a count, that many node states and a deletion byte. A negative count makes
	 * the ArrayList constructor throw, which ends the session.
	 */
	private void handleUpdate() throws IOException {
		try {
			int size = input.readInt();
			List nodes = new ArrayList(Math.min(size, BUFFER_SIZE));
			for (int i = 0; i < size; i++) {
				nodes.add(NodeState.read(input));
			}
			byte deleted = input.readByte();
			session.updateNodes(nodes, deleted);
			output.writeByte(RESULT_OK);
		} catch (DnsBaseException e) {
			writeErrorResponse(e);
		}
	}

	/**
	 * The flags byte is sign-extended to int, so 0xFF becomes -1. An error from toItemsFromPaths
	 * is answered before anything else is written; on success the reply is RESULT_OK, a count and
	 * each item.
	 */
	private void handleQuery() throws IOException {
		try {
			int size = input.readInt();
			List nodeIds = new ArrayList(Math.min(size, BUFFER_SIZE));
			for (int i = 0; i < size; i++) {
				nodeIds.add(NodeId.read(input));
			}
			int flags = input.readByte();
			List result = session.toItemsFromPaths(nodeIds, flags);
			output.writeByte(RESULT_OK);
			size = result.size();
			output.writeInt(size);
			for (int i = 0; i < size; i++) {
				BaseItem node = (BaseItem) result.get(i);
				node.write(output, false);
			}
		} catch (DnsBaseException e) {
			writeErrorResponse(e);
		}
	}

	/**
	 * The type byte picks the reader for every item: 0 Document, 1 StreamedRecord, 2
	 * ListAttributeSet. Any other value throws AssertionError at the first item and ends the
	 * session, but an empty batch passes any type on to applyChanges. A DataException becomes
	 * RESULT_CONFLICT.
	 */
	private void handleStore() throws IOException {
		try {
			byte type = input.readByte();
			int size = input.readInt();
			List list = new ArrayList(Math.min(size, BUFFER_SIZE));
			for (int i = 0; i < size; i++) {
				BaseItem item;
				switch (type) {
				case 0:
					item = Document.read(input, true);
					break;
				case 1:
					item = StreamedRecord.read(input, true);
					break;
				case 2:
					item = ListAttributeSet.readFrom(input, true);
					break;
				default:
					throw new AssertionError();
				}
				list.add(item);
			}
			session.applyChanges(list, type);
			output.writeByte(RESULT_OK);
		} catch (DnsBaseException e) {
			writeErrorResponse(e);
		} catch (DataException e) {
			output.writeByte(RESULT_CONFLICT);
		}
	}

	/**
	 * Diffs the client's node states and replies with RESULT_OK followed by the resulting dataset.
	 */
	private void handleSearch() throws IOException {
		try {
			int size = input.readInt();
			List list = new ArrayList(Math.min(size, BUFFER_SIZE));
			for (int i = 0; i < size; i++) {
				list.add(NodeState.read(input));
			}
			byte flags = input.readByte();
			Dataset set = session.diffNodes(list, flags);
			output.writeByte(RESULT_OK);
			set.write(output);
		} catch (DnsBaseException e) {
			writeErrorResponse(e);
		}
	}

	/**
	 * Replies with a count followed by each node state that query returns for the client's version
	 * vector and type.
	 */
	private void handleList() throws IOException {
		try {
			VersionVector vector = VersionVector.read(input);
			byte type = input.readByte();
			List list = session.query(vector, type);
			output.writeByte(RESULT_OK);
			int size = list.size();
			output.writeInt(size);
			for (int i = 0; i < size; i++) {
				NodeState node = (NodeState) list.get(i);
				node.write(output);
			}
		} catch (DnsBaseException e) {
			writeErrorResponse(e);
		}
	}

	private void handleGetRoot() throws IOException {
		try {
			VersionVector vector = session.getSession().newBatch();
			output.writeByte(RESULT_OK);
			vector.write(output);
		} catch (DnsBaseException e) {
			writeErrorResponse(e);
		}
	}

	/**
	 * Saves before acknowledging; if the save fails, the error code is sent and sessionActive
	 * stays true, so the loop keeps reading commands.
	 */
	private void handleDisconnect() throws IOException {
		try {
			session.save();
			output.writeByte(RESULT_OK);
			sessionActive = false;
		} catch (DnsBaseException e) {
			writeErrorResponse(e);
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most BUFFER_SIZE, so memory grows only as data
	 * arrives; 70000 bytes take a 32768-byte chunk and at least three reads. Zero gives an empty
	 * array, a negative length throws IOException, and an early end throws EOFException.
	 */
	private byte[] readBytes(int length) throws IOException {
		if (length < 0) {
			throw new IOException();
		}
		byte[] chunk = new byte[Math.min(length, BUFFER_SIZE)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	/**
	 * The first matching type wins, so for an exception that is an instance of several of these
	 * types, the order of the checks decides the code.
	 */
	private void writeErrorResponse(DnsBaseException e) throws IOException {
		if (e instanceof AppException) {
			output.writeByte(RESULT_DENIED);
		} else if (e instanceof StorageException) {
			output.writeByte(RESULT_ACCESS_DENIED);
		} else if (e instanceof BadPasswordException) {
			output.writeByte(RESULT_AUTH_FAILED);
		} else {
			// Default
			output.writeByte(RESULT_FAILED);
		}
	}

	/**
	 * Stops accepting if running; the accept thread stays alive, and being a daemon it does not
	 * keep the JVM running.
	 */
	public synchronized void dispose() {
		if (canClose()) {
			stop();
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original exception is thrown as it is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
