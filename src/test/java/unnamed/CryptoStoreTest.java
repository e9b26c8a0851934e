package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoStoreTest {

	@TempDir
	File dir;

	CryptoStore store = new CryptoStore();

	@AfterEach
	void close() {
		store.reset();
	}

	File file() {
		return new File(dir, "database/repo.srd");
	}

	/** Creates a store as Repository.create does: create, set the password, system record first. */
	void create(int records, String password) throws Exception {
		store.create(file(), records, 1, (short) 256, password);
		store.setPassword(password);
		assertEquals(1, store.append2(new byte[1], 0, 1));
	}

	void reopen(String password) throws Exception {
		store.reset();
		store.open(file());
		store.setPassword(password);
	}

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
			ids[i] = store.size();
			byte[] b = bytes(sizes[i]);
			store.writeAt(ids[i], b, 0, b.length);
		}
		byte[] grown = bytes(300);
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
		int[] ids = new int[5];
		for (int i = 0; i < ids.length; i++) {
			byte[] b = bytes(500 + i);
			ids[i] = store.append2(b, 0, b.length);
		}
		store.flush();
		long length = file().length();
		for (int i = 0; i < ids.length; i++) {
			store.deleteAt(ids[i]);
		}
		assertThrows(InvalidRecordException.class, () -> store.readAt(ids[2]));
		for (int i = 0; i < ids.length; i++) {
			byte[] b = bytes(500 + i);
			assertTrue(store.append2(b, 0, b.length) <= ids[ids.length - 1]);
		}
		store.flush();
		assertEquals(length, file().length());

		reopen("pw");
		assertEquals(ids.length, store.getFreeCount() - 1);
	}

	@Test
	void fullRecordTableFailsWithStoreFull() throws Exception {
		create(6, "pw");
		byte[] b = bytes(20);
		assertThrows(DnsException.class, () -> {
			for (int i = 0; i < 6; i++) {
				store.append2(b, 0, b.length);
			}
		});
		assertThrows(DnsException.class, () -> store.size());
		reopen("pw");
		assertArrayEquals(new byte[1], store.readAt(1));
	}
}
