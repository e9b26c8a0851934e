/*
 * Runs two encrypted databases in one test: one served by a SyncServer on a free local port, the
 * other synced against it through ConflictMerger over an SSL socket connection. Before each test
 * the served side gets folders one and two, commits, and the client syncs once, so both start with
 * the same items. Stores are closed and saved before a sync and rebuilt after it, because the sync
 * works on the sessions and repositories; titles also rebuilds the store it reads.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalix.bfolders.base.AbstractFolderControllerTest.Controller;
import com.fensalix.bfolders.base.KeyManagerProvider;

/** A database served by SyncServer on loopback, synced from another through SslSocketConnection and ConflictMerger. */
class SyncTest {

	@TempDir
	File dir;

	/**
	 * Every repository created is kept here so the AfterEach close releases them all, including
	 * ones a test adds.
	 */
	final List<Repository> repositories = new ArrayList<Repository>();
	Db served;
	Db client;
	SyncServer server;
	int port;

	static class Db {
		Repository repository;
		RepositoryInitializer session;
		DataStore store;
	}

	Db create(String name, String password) throws Exception {
		Db db = new Db();
		db.repository = new Repository(new File(dir, name));
		repositories.add(db.repository);
		db.store = new Controller().open(db.repository, db.repository.create(password, 10000, 1, (short) 256));
		// Commits and syncs use this session, the same RepositoryInitializer the store was opened
		// with.
		db.session = db.store.getOwner();
		return db;
	}

	/**
	 * A new DataStore over the same session drops the old one's in-memory state, so changes a sync
	 * wrote become visible.
	 */
	static void reopen(Db db) throws Exception {
		db.store = new DataStore(db.session);
		db.store.open();
	}

	/**
	 * The store is closed before the session is saved, so it must be rebuilt before further use,
	 * as sync and titles do.
	 */
	static void commit(Db db) throws Exception {
		db.store.close();
		db.session.save();
	}

	/**
	 * Fails the test when no item found by search(null, null) has the title.
	 */
	static Object find(Db db, String title) throws Exception {
		for (Object record : db.store.search(null, null)) {
			if (title.equals(db.store.getString(record, "jlas:title"))) {
				return record;
			}
		}
		throw new AssertionError(title);
	}

	static Set<String> titles(Db db) throws Exception {
		reopen(db);
		Set<String> titles = new TreeSet<String>();
		for (Object record : db.store.search(null, null)) {
			titles.add(db.store.getString(record, "jlas:title"));
		}
		return titles;
	}

	/**
	 * Merges from's session with the served database using from's key, then rebuilds both stores
	 * so each reads the merged state.
	 */
	void sync(Db from) throws Exception {
		new ConflictMerger(new NodeSynchronizer(from.session), new SslSocketConnection("127.0.0.1", port))
				.merge(2, from.repository.getKey());
		reopen(from);
		reopen(served);
	}

	@BeforeEach
	void serve() throws Exception {
		served = create("served", "secret");
		client = create("client", "secret");
		server = new SyncServer(new ItemSource() {
			public RepositoryInitializer getPrimary() {
				return served.session;
			}

			public Repository getSecondary() {
				return served.repository;
			}
		}, new KeyManagerProvider());
		// Binding port 0 lets the system pick a free port; the socket is closed and its number
		// passed to the server.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server.setInput(port);
		server.start();

		served.store.createFolder(served.store.getRoot(), "one");
		served.store.createFolder(served.store.getRoot(), "two");
		commit(served);
		sync(client);
	}

	@AfterEach
	void close() {
		server.stop();
		for (Repository repository : repositories) {
			repository.close();
		}
	}

	@Test
	void bothSidesEndWithTheSameItems() throws Exception {
		assertEquals(Set.of("one", "two"), titles(client));

		served.store.createFolder(served.store.getRoot(), "from served");
		served.store.remove(find(served, "two"));
		commit(served);
		client.store.createFolder(client.store.getRoot(), "from client");
		client.store.setString(find(client, "one"), "jlas:title", "one changed");
		commit(client);
		// One sync carries the served side's create and delete to the client and the client's
		// create and rename to the served side.
		sync(client);

		Set<String> expected = Set.of("one changed", "from served", "from client");
		assertEquals(expected, titles(client));
		assertEquals(expected, titles(served));
	}

	@Test
	void editOnBothSidesKeepsTheLaterOne() throws Exception {
		served.store.setString(find(served, "one"), "jlas:title", "served edit");
		commit(served);
		// The version of an edit is its time in milliseconds.
		Thread.sleep(20);
		client.store.setString(find(client, "one"), "jlas:title", "client edit");
		commit(client);
		// Both sides edited one; the client's later edit is expected on both.
		sync(client);

		assertEquals(titles(served), titles(client));
		assertTrue(titles(client).contains("client edit"), titles(client).toString());
	}

	@Test
	void statesOfNodesThisSideLacksGiveNoItems() throws Exception {
		served.store.createFolder(served.store.getRoot(), "only served");
		commit(served);
		// Version vector 0 asks for the states of all nodes on the served side.
		List states = new NodeSynchronizer(served.session).query(new VersionVector(0), 0);

		List items = new NodeSynchronizer(client.session).toItems(states, (byte) 0);
		// The client lacks the "only served" node, so toItems yields one item fewer than there are
		// states.
		assertEquals(states.size() - 1, items.size());
	}

	@Test
	void otherPasswordIsRefused() throws Exception {
		Db other = create("other", "another");
		// A database created with another password is refused with BadPasswordException.
		assertThrows(BadPasswordException.class, () -> sync(other));
	}
}
