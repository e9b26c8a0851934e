/*
 * Exercises the folder tree of a DataStore against a real Repository in a temporary directory.
 * create builds a fresh database and store, each test changes it, and reopen closes both and opens
 * the same files again by password, so any assertion after reopen checks what was written to disk
 * rather than what an open store holds. The repository field is shared by create, reopen and the
 * AfterEach close, so every test first assigns it, through create or directly as the upgrade test
 * does.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalix.bfolders.base.AbstractFolderControllerTest.Controller;

/** Folders and items through Repository and DataStore, opened by AbstractFolderController.openDatabase. */
class DataStoreTest {

	/**
	 * JUnit gives each test its own empty temporary directory, so no database is left over from
	 * another test.
	 */
	@TempDir
	File dir;

	Repository repository;

	DataStore store;

	/**
	 * Every store in this class is opened through here, so create, reopen and the upgrade test all
	 * reach a DataStore the same way.
	 */
	DataStore open(ReadSession session) {
		return new Controller().open(repository, session);
	}

	/**
	 * Assigns both repository and store, which reopen and the AfterEach close rely on.
	 */
	DataStore create() {
		repository = new Repository(new File(dir, "database"));
		return store = open(repository.create("secret", 10000, 1, (short) 256));
	}

	/**
	 * The store is closed before its repository, and the repository is then opened with the
	 * password create used; the store field is replaced, so items fetched earlier must be looked
	 * up again, as the tests do with getChild.
	 */
	DataStore reopen() {
		store.close();
		repository.close();
		return store = open(repository.open("", "secret"));
	}

	/**
	 * Runs after every test, including failing ones, so the database files are released.
	 */
	@AfterEach
	void close() {
		repository.close();
	}

	/**
	 * Keeps the listing order, so assertions on this list check order as well as names.
	 */
	List<String> titles(Object folder) {
		List<String> titles = new ArrayList<String>();
		for (Object child : store.listChildren(folder)) {
			titles.add(store.describe(child));
		}
		return titles;
	}

	@Test
	void newDatabaseHoldsTheRootFolder() {
		create();
		assertTrue(store.isFolder(store.getRoot()));
		assertEquals(0, store.getChildren(store.getRoot()).getCount());
		// After reopen the root must still be a folder, showing it was stored and not only built
		// in memory.
		reopen();
		assertTrue(store.isFolder(store.getRoot()));
		assertEquals("0ff2f1e0-85fd-471c-8192-02e2708f4325", store.getTypeKey(store.getRoot()).toString());
	}

	@Test
	void itemsOfEachTypeKeepTheirFieldsAcrossReopen() {
		create();
		Object folder = store.createFolder(store.getRoot(), "Work");
		FolderUtils.setSortMode(store, folder, 1);
		FolderUtils.setClosed(store, folder, true);
		store.setString(store.createObjectOfType(folder, "jla:Note"), "jlas:note", "\n First line \nsecond");
		Object card = store.createObjectOfType(folder, "jla:Card");
		store.setString(card, "jlas:title", "Library");
		// Custom field 1 gets a label and a value; after reopen formatValue is expected to return
		// the label and getValue the value.
		new CustomField("1").setLabel("Member", store, card);
		new CustomField("1").setValue("42", store, card);
		// Each row is type, key, value; the contact gets only an org, and "Acme" is then expected
		// as its title.
		String[][] items = { { "jla:Password", "jlas:title", "Mail" }, { "jla:Bookmark", "jlas:title", "Site" },
				{ "jla:Contact", "jlas:org", "Acme" }, { "jla:CreditCard", "jlas:title", "Visa" } };
		for (String[] item : items) {
			store.setString(store.createObjectOfType(folder, item[0]), item[1], item[2]);
		}

		reopen();
		// Work is the root's only child, fetched anew because the earlier reference belongs to the
		// closed store.
		folder = store.getChild(store.getRoot(), 0);
		assertEquals(Arrays.asList("Work"), titles(store.getRoot()));
		// Children keep creation order: the note, whose title is its trimmed first line, the card,
		// then the four rows of items.
		assertEquals(Arrays.asList("First line", "Library", "Mail", "Site", "Acme", "Visa"), titles(folder));
		assertEquals("jla:CreditCard", store.getType(store.getChild(folder, 5)));
		card = store.getChild(folder, 1);
		assertEquals("Member", new CustomField("1").formatValue(store, card));
		assertEquals("42", new CustomField("1").getValue(store, card));
		assertEquals(1, FolderUtils.getSortMode(store, folder));
		assertTrue(FolderUtils.isClosed(store, folder));
	}

	@Test
	void moveAndReorderKeepTheOrder() {
		create();
		Object root = store.getRoot();
		Object a = store.createFolder(root, "a");
		Object b = store.createFolder(root, "b");
		Object c = store.createFolder(root, "c");
		// Inserting c before a turns a, b, c into c, a, b.
		store.insertItemAt(root, c, a, true);
		assertEquals(Arrays.asList("c", "a", "b"), titles(root));
		// Placing a after b turns c, a, b into c, b, a; d, created in root, is then moved into c,
		// so the root lists c, b, a again.
		store.insertItemAt(root, a, b, false);
		store.insertItem(c, store.createFolder(root, "d"));
		assertEquals(Arrays.asList("c", "b", "a"), titles(root));
		assertEquals(2, store.indexOf(root, a));
		// A null item is not found and gives -1 rather than an exception.
		assertEquals(-1, store.indexOf(root, null));

		reopen();
		root = store.getRoot();
		assertEquals(Arrays.asList("c", "b", "a"), titles(root));
		assertEquals(Arrays.asList("d"), titles(store.getChild(root, 0)));
	}

	@Test
	void copyingAnItemCopiesItsFieldsAndMovingAFolderIntoItsChildFails() {
		create();
		Object root = store.getRoot();
		Object folder = store.createFolder(root, "F");
		Object sub = store.createFolder(folder, "S");
		Object login = store.createObjectOfType(sub, "jla:Password");
		store.setString(login, "jlas:title", "Mail");

		// The copy is a new item of the same type placed in root, while the original stays in sub.
		Object copy = store.copyItem(root, login);
		assertNotSame(login, copy);
		assertEquals(Arrays.asList("F", "Mail"), titles(root));
		assertEquals("jla:Password", store.getType(copy));
		assertEquals(Arrays.asList("Mail"), titles(sub));

		// Moving a folder into its own child fails for both insert methods, and the failed moves
		// leave its parent unchanged.
		assertThrows(ProtocolException.class, () -> store.insertItem(sub, folder));
		assertThrows(ProtocolException.class, () -> store.insertItemAt(sub, folder, store.getChild(sub, 0), true));
		assertSame(root, store.getParent(folder));
	}

	@Test
	void deleteRemovesAndSearchFindsByTextAndType() {
		create();
		Object root = store.getRoot();
		Object folder = store.createFolder(root, "Folder");
		Object login = store.createObjectOfType(folder, "jla:Password");
		store.setString(login, "jlas:title", "Alpha.Mail");
		Object other = store.createObjectOfType(root, "jla:Password");
		store.setString(other, "jlas:title", "AxMail");
		Object note = store.createObjectOfType(root, "jla:Note");
		store.setString(note, "jlas:note", "alpha.mail notes");

		// "a.m" matches "Alpha.Mail" and the note but not "AxMail", so the dot is matched as a
		// literal dot, and case is ignored.
		assertEquals(Arrays.asList(note, login), store.search("a.m", null));
		assertEquals(Arrays.asList(note), store.search(null, "jla:Note"));
		assertEquals(Arrays.asList(login), store.search("A.M", "jla:Password"));

		// Removing the folder removes the login inside it too.
		store.remove(folder);
		assertEquals(Arrays.asList(note), store.search("a.m", null));
		reopen();
		// Only the two items created directly in root remain, in creation order.
		assertEquals(Arrays.asList("AxMail", "alpha.mail notes"), titles(store.getRoot()));
		assertEquals(2, store.search(null, null).size());
	}

	@Test
	void version1StoreIsUpgradedWhenOpened() {
		repository = new Repository(new File(dir, "database"));
		ReadSession session = repository.create("secret", 10000, 1, (short) 256);
		// Builds the older layout by hand: jlc:sys/jlc:repository, a local user with appdata and
		// userdata, and one folder titled Old below jla:folders.
		NodeRecord root = session.getRootNode();
		NodeRecord old = root.addNode("jlc:sys").addNode("jlc:repository");
		old.addMixin("mix:referenceable");
		old.setProperty("jlc:rev", 7L);
		NodeRecord user = root.addNode("jlc:data").addNode("jlc:localuser");
		user.addNode("jlc:appdata");
		NodeRecord folders = user.addNode("jlc:userdata").addNode("jla:folders", "jla:Folder");
		NodeRecord folder = folders.addNode("", "jla:Folder");
		folder.setProperty("jlc:crt", 1000L);
		folder.setStringProperty("jlas:title", "Old");
		for (NodeRecord node : new NodeRecord[] { folders, folder }) {
			node.addMixin("mix:referenceable");
			node.setProperty("jlc:mt", 2000L);
			node.setProperty("jlc:rev", 3L);
		}
		session.commit();
		repository.close();

		RepositoryInitializer initializer = new RepositoryInitializer(repository.open("", "secret"));
		// upgradeIfNeeded throws OldFormatException for this layout, yet the store can still be
		// opened over it and shows the Old folder.
		assertThrows(OldFormatException.class, initializer::upgradeIfNeeded);
		store = open(initializer.getRepository());
		assertEquals(Arrays.asList("Old"), titles(store.getRoot()));

		reopen();
		// The upgrade runs on the store's owner, and store.open then reloads the upgraded tree.
		store.getOwner().upgradeIfNeeded();
		store.open();
		Object upgraded = store.getChild(store.getRoot(), 0);
		assertEquals("Old", store.describe(upgraded));
		// The created and modified times come from the jlc:crt and jlc:mt values set on the old
		// folder.
		assertEquals(1000L, store.getCreatedTime(upgraded));
		assertEquals(2000L, store.getModifiedTime(upgraded));
		Calendar created = Calendar.getInstance();
		created.setTimeInMillis(store.getCreatedTime(store.getRoot()));
		assertEquals(Calendar.DECEMBER, created.get(Calendar.MONTH));
	}
}
