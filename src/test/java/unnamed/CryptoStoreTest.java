/*
 * Exercises CryptoStore through a Repository created in a temporary folder. It checks that records
 * from 0 to 5000 bytes survive a reopen, that deleted ids and space are reused, that a store can
 * be created under a bare file name, and that a full record table throws DnsException while record
 * 1 stays intact. reopen resets the store, opens the same file and sets the password again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoStoreTest {

	@TempDir
	File dir;

	Repository repository;

	CryptoStore store;

	@AfterEach
	void close() {
		repository.close();
	}

	File file() {
		return new File(dir, "database/repo.srd");
	}

	void create(int records, String password) throws Exception {
		repository = new Repository(new File(dir, "database"));
		repository.create(password, records, 1, (short) 256);
		store = repository.getStore();
	}

	void reopen(String password) throws Exception {
		store.reset();
		store.open(file());
		store.setPassword(password);
	}

	/**
	 * Content that depends on n, so records of different lengths differ from their first byte on:
	 * for n = 3 the bytes are 3, 10, 17.
	 */
	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 7 + n);
		}
		return b;
	}

	@Test
	void recordsOfSeveralSizesSurviveReopen() throws Exception {
		create(100, "secret");
		int[] sizes = { 0, 1, 15, 16, 17, 1000, 5000 };
		int[] ids = new int[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			// New nodes get a reserved id first and are written later, as ReadSession.commit does
			ids[i] = store.reserveId();
			byte[] b = bytes(sizes[i]);
			store.writeAt(ids[i], b, 0, b.length);
		}
		byte[] grown = bytes(300);
		// Overwrites record 1 with 300 bytes, so rewriting an existing id is checked as well as
		// writing fresh ones.
		store.writeAt(1, grown, 0, grown.length);
		store.flush();

		reopen("secret");
		for (int i = 0; i < sizes.length; i++) {
			assertArrayEquals(bytes(sizes[i]), store.readAt(ids[i]));
		}
		assertArrayEquals(grown, store.readAt(1));
	}

	@Test
	void deletedRecordsSpaceAndIdsAreReused() throws Exception {
		create(100, "pw");
		int count = store.getUsedCount();
		int[] ids = new int[5];
		for (int i = 0; i < ids.length; i++) {
			byte[] b = bytes(500 + i);
			ids[i] = store.append(b, 0, b.length);
		}
		store.flush();
		long length = file().length();
		for (int i = 0; i < ids.length; i++) {
			store.deleteAt(ids[i]);
		}
		assertThrows(InvalidRecordException.class, () -> store.readAt(ids[2]));
		for (int i = 0; i < ids.length; i++) {
			byte[] b = bytes(500 + i);
			// Each new id is no higher than the last id handed out before the deletes.
			assertTrue(store.append(b, 0, b.length) <= ids[ids.length - 1]);
		}
		store.flush();
		// The file length is unchanged, so the five re-appended records fit into the freed space.
		assertEquals(length, file().length());

		reopen("pw");
		assertEquals(count + ids.length, store.getUsedCount());
	}

	@Test
	void storeIsCreatedUnderABareFileName() throws Exception {
		repository = new Repository(new File(dir, "database"));
		store = repository.getStore();
		// No folder in the name: the file goes to the working directory
		File bare = new File("CryptoStoreTest.srd");
		try {
			store.create(bare, 100, 1, (short) 256, "pw");
			byte[] b = bytes(20);
			int id = store.append(b, 0, b.length);
			store.reset();
			store.open(bare);
			store.setPassword("pw");
			assertArrayEquals(b, store.readAt(id));
		} finally {
			store.reset();
			bare.delete();
		}
	}

	@Test
	void fullRecordTableFailsWithStoreFull() throws Exception {
		// Record 1 is already taken, so six appends cannot all fit in a table of 6 records.
		create(6, "pw");
		byte[] system = store.readAt(1);
		byte[] b = bytes(20);
		assertThrows(DnsException.class, () -> {
			for (int i = 0; i < 6; i++) {
				store.append(b, 0, b.length);
			}
		});
		assertThrows(DnsException.class, () -> store.reserveId());
		// After the failed appends and a reopen, the system record still reads back unchanged.
		reopen("pw");
		assertArrayEquals(system, store.readAt(1));
	}
}
