/*
 * Checks the password-protected Repository on disk. Before each test a fresh database is created
 * and closed, so every test starts from a locked file and opens it itself; the tests cover a wrong
 * password, damaged header bytes, a changed password and reopening from the raw key.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Create, unlock, change password and key reopen of the database, as WorkbenchController drives Repository. */
class EncryptedDatabaseTest {

	@TempDir
	File dir;

	Repository repository;

	/**
	 * Closing right after create makes open the first call each test makes on the repository.
	 */
	@BeforeEach
	void create() throws Exception {
		repository = new Repository(new File(dir, "database"));
		repository.create("secret", 10000, 1, (short) 256);
		repository.close();
	}

	@AfterEach
	void close() {
		repository.close();
	}

	@Test
	void unlockRefusesWrongPasswordAsPassword() throws Exception {
		assertThrows(PasswordException.class, () -> repository.open("", "wrong"));
		ReadSession session = repository.open("", "secret");
		assertEquals("rep:root", session.getRootNode().getProperty("jcr:primaryType").getString());
	}

	@Test
	void unlockReportsDamagedCipherParametersAsACorruptedDatabase() throws Exception {
		// The cipher parameters start at byte 21: version, key bits, counter, cipher, mode
		RandomAccessFile file = new RandomAccessFile(new File(dir, "database/repo.srd"), "rw");
		try {
			// Byte 28 is the cipher field; a wrong value must be reported as corruption, not as a
			// wrong password, and the proper id is written back so the next case damages only the
			// key bits.
			file.seek(28);
			file.writeByte(2);
			assertThrows(CorruptedDatabaseException.class, () -> repository.open("", "secret"));
			file.seek(28);
			file.writeByte(CipherParams.CIPHER_ID);
			// Key bits that make the stored key longer than the parameters hold
			file.seek(22);
			file.writeShort(Short.MAX_VALUE);
			assertThrows(CorruptedDatabaseException.class, () -> repository.open("", "secret"));
		} finally {
			file.close();
		}
	}

	@Test
	void changedPasswordAloneOpensTheDatabase() throws Exception {
		repository.open("", "secret");
		// A wrong old password returns false and changes nothing; the right one switches the
		// password to "new".
		assertFalse(repository.authenticate("wrong", "new"));
		assertTrue(repository.authenticate("secret", "new"));
		repository.close();

		assertThrows(PasswordException.class, () -> repository.open("", "secret"));
		repository.open("", "new").getRootNode();
	}

	@Test
	void backupReopensWithTheKeyTakenBeforeClosing() throws Exception {
		repository.open("", "secret");
		// The key must be read while the repository is open; after close it alone reopens the
		// database and passes verify.
		byte[] key = repository.getKey();
		repository.close();

		ReadSession session = repository.openFromBytes(null, key);
		assertNotNull(session.getRootNode());
		assertTrue(repository.verify(key));
	}
}
