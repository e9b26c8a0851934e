package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CsvReaderTest {

	/** A store whose only use here is the "Imported Data" folder that parse creates. */
	static final DataStore STORE = new DataStore(null) {
		public Object createFolder(Object parent, String title) {
			// The title serves as the folder object; parse needs nothing else from the store.
			return title;
		}
	};

	/** The rows that CsvReader hands to processRow for the text. */
	static List rows(String text) throws Exception {
		final List rows = new ArrayList();
		new CsvReader(STORE, Charset.forName("UTF-8")) {
			protected void processRow(Object folder, List values) {
				// Copied so each row is kept as it was when processRow received it.
				rows.add(new ArrayList(values));
			}
		}.parse(new StringReader(text));
		return rows;
	}

	@Test
	void unquotedFieldsKeepEmptyValuesAndQuotes() throws Exception {
		// Quotes inside an unquoted field stay literal; a trailing comma adds an empty value.
		assertEquals(Arrays.asList(Arrays.asList("a", "", "b\"c", ""), Arrays.asList("x", "")), rows("a,,b\"c,\nx,"));
	}

	@Test
	void everyLineBreakFormEndsOneRow() throws Exception {
		// \r, \r\n and \n each end exactly one row, so \r\n never yields an empty row.
		assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b"), Arrays.asList("c"), Arrays.asList("d"),
				Arrays.asList("e")), rows("a\rb\r\nc\n\"d\"\re\n"));
	}
}
