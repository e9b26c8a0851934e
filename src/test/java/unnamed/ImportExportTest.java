package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalix.bfolders.base.AbstractFolderControllerTest.Controller;

class ImportExportTest {

	@TempDir
	File dir;
	DataStore store;

	@BeforeEach
	void openStore() throws Exception {
		Repository repository = new Repository(new File(dir, "db"));
		store = new Controller().open(repository, repository.create("secret", 10000, 1, (short) 256));
	}

	@Test
	void noteFormats() throws Exception {
		Object f = load(new GenericCsvImporter(store, UTF8), "a,\"b, c\"\r\n\"line1\nline2\",x\n", "UTF-8");
		assertEquals(Arrays.asList("a\nb, c\n", "line1\nline2\nx\n"), texts(f, "jlas:note"));

		f = load(new PalmMemosCsvImporter(store, UTF8), "\"Shop\r\nmilk, eggs\",\"0\",\"Home\"\r\n\"Call Bob\",\"0\",\"\"\r\n", "UTF-8");
		assertEquals(Arrays.asList("Call Bob"), texts(f, "jlas:note"));
		assertEquals(Arrays.asList("Shop\nmilk, eggs"), texts(sub(f, "Home"), "jlas:note"));

		f = load(new PalmMemosTabImporter(store, UTF8), row('\t', 8, 0, "Title", 1, "memo\u000Bmore", 5, "Work", 6, "Plans")
				+ "\r" + row('\t', 8, 1, "bare memo") + "\r", "UTF-8");
		assertEquals(Arrays.asList("bare memo"), texts(f, "jlas:note"));
		assertEquals(Arrays.asList("Title\nmemo\nmore"), texts(sub(f, "Work Plans"), "jlas:note"));
	}

	@Test
	void contactFormats() throws Exception {
		Object f = load(new PalmContactsCsvImporter(store, UTF8), row(',', 50, 1, "John", 3, "Smith", 5, "Johnny",
				9, "Acme, Inc.", 32, "john@example.com", 47, "first\nsecond", 49, "Friends") + "\n" + row(',', 50, 1, "Ann"), "UTF-8");
		assertEquals(Arrays.asList("Ann"), texts(f, "jlas:name"));
		Object c = item(sub(f, "Friends"), "jla:Contact");
		assertEquals("John Smith", store.getString(c, "jlas:name"));
		assertEquals("Acme, Inc.", store.getString(c, "jlas:org"));
		assertEquals("john@example.com", store.getString(c, "jlas:email"));
		assertEquals("Nickname", store.getString(c, "jlal:1"));
		assertEquals("Johnny", store.getString(c, "jlas:1"));
		assertEquals("first\nsecond", store.getString(c, "jlas:note"));

		f = load(new PalmAddressesCsvImporter(store, UTF8), row(',', 42, 0, "Doe", 1, "Jane", 3, "X, Y", 18, "a\r\nb", 20, "Work")
				+ "\n" + row(',', 42, 0, "Roe"), "UTF-8");
		assertEquals(Arrays.asList("Roe"), texts(f, "jlas:name"));
		c = item(sub(f, "Work"), "jla:Contact");
		assertEquals("Jane Doe", store.getString(c, "jlas:name"));
		assertEquals("X, Y", store.getString(c, "jlas:org"));
		assertEquals("a\nb", store.getString(c, "jlas:note"));

		f = load(new PalmAddressesTabImporter(store, UTF8), row('\t', 52, 0, "Jim", 4, "Beam", 36, "jim@example.com",
				34, "x\u000By", 49, "Old", 50, "Pals") + "\n" + row('\t', 52, 0, "Tom"), "UTF-8");
		assertEquals(Arrays.asList("Tom"), texts(f, "jlas:name"));
		c = item(sub(f, "Old Pals"), "jla:Contact");
		assertEquals("Jim Beam", store.getString(c, "jlas:name"));
		assertEquals("jim@example.com", store.getString(c, "jlas:email"));
		assertEquals("x\ny", store.getString(c, "jlas:note"));
	}

	@Test
	void walletFormats() throws Exception {
		Object f = load(new EWalletImporter(store, UTF8), "Category: Banking\nCard My Visa\nName on Card John Smith\n"
				+ "Credit Card Type Visa\nCard Number 4111\nPIN 1234\nPIN2 5678\nCard Notes\nkeep safe\n"
				+ "Category: Misc\nCard Insurance\nPolicy Number 77\nInsurance Company Acme\nCard Title Home\n"
				+ "Detail 1 one\nDetail 10 ten\n", "UTF-8");
		Object cc = item(sub(f, "Banking"), "jla:CreditCard");
		assertEquals("My Visa", store.getString(cc, "jlas:title"));
		assertEquals("John Smith", store.getString(cc, "jlas:holder"));
		assertEquals("1234", store.getString(cc, "jlas:pin"));
		assertEquals("PIN2 5678\nkeep safe\n", store.getString(cc, "jlas:note"));
		Object card = item(sub(f, "Misc"), "jla:Card");
		assertEquals("Insurance", store.getString(card, "jlas:title"));
		Map<String, String> custom = new HashMap<String, String>();
		for (int i = 1; i <= 10; i++) {
			if (store.getString(card, "jlal:" + i).length() > 0) {
				custom.put(store.getString(card, "jlal:" + i), store.getString(card, "jlas:" + i));
			}
		}
		assertEquals(Map.of("Policy Number", "77", "Insurance Company", "Acme", "Card Title", "Home",
				"Detail 1", "one", "Detail 10", "ten"), custom);

		f = load(new SpbWalletImporter(store), "My Bank\nUser Name: john\nPassword: pw\nWeb Site: http://bank.example\n\n"
				+ "Shopping\nmilk, eggs\n", "UTF-16");
		Object login = item(f, "jla:Password");
		assertEquals("john", store.getString(login, "jlas:user"));
		assertEquals("http://bank.example", store.getString(login, "jlas:location"));
		assertEquals(Arrays.asList("Shopping\nmilk, eggs\n"), texts(sub(f, "Detected Items"), "jlas:note"));

		f = load(new SplashIdImporter(store, UTF8), "SplashID Export File\n"
				+ row(',', 13, 0, "Web Logins", 1, "Mail", 2, "bob", 3, "pw", 4, "http://mail.example", 11, "a, b", 12, "Internet") + "\n"
				+ row(',', 13, 0, "Bank Accounts", 1, "Savings", 2, "123", 11, "line1\nline2"), "UTF-8");
		login = item(sub(f, "Internet"), "jla:Password");
		assertEquals("Mail", store.getString(login, "jlas:title"));
		assertEquals("bob", store.getString(login, "jlas:user"));
		assertEquals("a, b", store.getString(login, "jlas:note"));
		card = item(f, "jla:Card");
		assertEquals("Savings", store.getString(card, "jlas:title"));
		assertEquals("Field 2", store.getString(card, "jlal:1"));
		assertEquals("123", store.getString(card, "jlas:1"));
		assertEquals("line1\nline2", store.getString(card, "jlas:note"));
	}

	@Test
	void malformedFilesRaiseFormatError() throws Exception {
		Object[][] cases = { { new GenericCsvImporter(store, UTF8), "\"a\"b\n", CsvFormatException.class },
				{ new PalmContactsCsvImporter(store, UTF8), "\"a\" ,b\n", CsvFormatException.class },
				{ new PalmMemosCsvImporter(store, UTF8), "a,0\n", MalformedDataException.class },
				{ new PalmAddressesCsvImporter(store, UTF8), "a,b,c\n", MalformedDataException.class },
				{ new SplashIdImporter(store, UTF8), "header\na,b,c\n", MalformedDataException.class },
				{ new BFoldersCsvImporter(store), "Notes:\nNote,Folder\na,b,c\n", MalformedDataException.class },
				{ new PalmMemosTabImporter(store, UTF8), "a\tb\n", MalformedDataException.class },
				{ new PalmAddressesTabImporter(store, UTF8), "a\tb\n", MalformedDataException.class } };
		for (Object[] c : cases) {
			assertThrows((Class<? extends Throwable>) c[2], () -> load((Importer) c[0], (String) c[1], "UTF-8"));
		}
	}

	/** WorkbenchController.importData flushes each import, so a later failed import's reload keeps it. */
	@Test
	void flushedImportSurvivesTheReloadAfterAFailedImport() throws Exception {
		load(new GenericCsvImporter(store, UTF8), "kept\n", "UTF-8");
		store.close();
		assertThrows(CsvFormatException.class, () -> load(new GenericCsvImporter(store, UTF8), "\"a\"b\n", "UTF-8"));
		store.reload();
		assertEquals(Arrays.asList("kept\n"), texts(sub(store.getRoot(), "Imported Data"), "jlas:note"));
	}

	@Test
	void exportedDataImportsBackUnchanged() throws Exception {
		Object a = store.createFolder(store.getRoot(), "A");
		Object ab = store.createFolder(a, "B");
		String[][] items = { { "jla:Contact", "jlas:name", "Ann \"Q\" Lee", "jlas:adrhome", "1 Road,\nTown", "jlal:2", "Pet", "jlas:2", "Rex" },
				{ "jla:CreditCard", "jlas:title", "Visa", "jla:expiry", "12/30", "jlas:tel", "555", "jlas:note", "n1" },
				{ "jla:Password", "jlas:title", "Mail", "jlas:user", "bob", "jlas:pass", "p,w", "jlal:5", "Q", "jlas:5", "A" },
				{ "jla:Bookmark", "jlas:title", "Site", "jlas:location", "http://example.com", "jlas:note", "x" },
				{ "jla:Note", "jlas:note", "Notes:\nline" },
				{ "jla:Card", "jlas:title", "Gym", "jlal:10", "Locker", "jlas:10", "42" } };
		Object[] parents = { store.getRoot(), a, ab, a, store.getRoot(), ab };
		for (int i = 0; i < items.length; i++) {
			Object o = store.createObjectOfType(parents[i], items[i][0]);
			for (int k = 1; k < items[i].length; k += 2) {
				store.setString(o, items[i][k], items[i][k + 1]);
			}
		}
		Object f = load(new BFoldersCsvImporter(store), new CsvExporter(store).exportAll(), "UTF-8");
		for (int i = 0; i < items.length; i++) {
			List found = store.search(null, items[i][0]);
			assertEquals(2, found.size(), items[i][0]);
			Object original = parents[i].equals(store.getParent(found.get(0))) ? found.get(0) : found.get(1);
			Object copy = found.get(0) == original ? found.get(1) : found.get(0);
			assertEquals(values(original), values(copy));
			Object expected = parents[i].equals(store.getRoot()) ? f : parents[i].equals(a) ? sub(f, "A") : sub(sub(f, "A"), "B");
			assertEquals(expected, store.getParent(copy));
		}
	}

	static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

	private Object load(Importer importer, String text, String charset) throws Exception {
		File file = File.createTempFile("import", ".txt", dir);
		Files.write(file.toPath(), text.getBytes(charset));
		Object folder = importer.importFile(file);
		assertEquals("Imported Data", FolderUtils.getTitle(store, folder));
		return folder;
	}

	/** A row of n cells, empty except the given (index, value) pairs; CSV cells are quoted. */
	private static String row(char sep, int n, Object... cells) {
		String[] row = new String[n];
		Arrays.fill(row, "");
		for (int i = 0; i < cells.length; i += 2) {
			row[(Integer) cells[i]] = (String) cells[i + 1];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i > 0 ? String.valueOf(sep) : "");
			sb.append(sep == ',' ? "\"" + row[i].replace("\"", "\"\"") + "\"" : row[i]);
		}
		return sb.toString();
	}

	private Object sub(Object folder, String title) throws Exception {
		for (Object o : store.listChildren(folder)) {
			if (store.isFolder(o) && title.equals(FolderUtils.getTitle(store, o))) {
				return o;
			}
		}
		throw new AssertionError("no folder " + title);
	}

	private Object item(Object folder, String type) throws Exception {
		for (Object o : store.listChildren(folder)) {
			if (type.equals(store.getType(o))) {
				return o;
			}
		}
		throw new AssertionError("no " + type);
	}

	/** The given key of each non-folder item in the folder. */
	private List<String> texts(Object folder, String key) throws Exception {
		List<String> list = new ArrayList<String>();
		for (Object o : store.listChildren(folder)) {
			if (!store.isFolder(o)) {
				list.add(store.getString(o, key));
			}
		}
		return list;
	}

	private Map<String, String> values(Object item) {
		Map<String, String> map = new HashMap<String, String>();
		for (Object key : store.listUserKeys(item)) {
			if (((String) key).startsWith("jlas:") || ((String) key).startsWith("jlal:") || key.equals("jla:expiry")) {
				map.put((String) key, store.getString(item, (String) key));
			}
		}
		return map;
	}
}
