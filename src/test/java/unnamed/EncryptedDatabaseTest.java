package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Create, unlock, change password and key reopen of the database, as WorkbenchController drives Repository. */
class EncryptedDatabaseTest {

	@TempDir
	File dir;

	Repository repository;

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
	void changedPasswordAloneOpensTheDatabase() throws Exception {
		repository.open("", "secret");
		assertFalse(repository.authenticate("wrong", "new"));
		assertTrue(repository.authenticate("secret", "new"));
		repository.close();

		assertThrows(PasswordException.class, () -> repository.open("", "secret"));
		repository.open("", "new").getRootNode();
	}

	@Test
	void backupReopensWithTheKeyTakenBeforeClosing() throws Exception {
		repository.open("", "secret");
		byte[] key = repository.getKey();
		repository.close();

		ReadSession session = repository.openFromBytes(null, key);
		assertNotNull(session.getRootNode());
		assertTrue(repository.verify(key));
	}
}
