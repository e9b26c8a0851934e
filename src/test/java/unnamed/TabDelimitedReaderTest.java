/*
 * Checks how TabDelimitedReader splits text into rows: the helper collects every row the reader
 * passes to processRow, and each test compares those rows with the expected lists.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TabDelimitedReaderTest {

	/** The rows that TabDelimitedReader hands to processRow for the text. */
	static List rows(String text) throws Exception {
		final List rows = new ArrayList();
		new TabDelimitedReader(CsvReaderTest.STORE, Charset.forName("UTF-8")) {
			protected void processRow(Object folder, List values) {
				// The values are copied, so collected rows don't depend on whether the reader
				// reuses its list.
				rows.add(new ArrayList(values));
			}
		}.parse(new StringReader(text));
		return rows;
	}

	@Test
	void quotesArePlainText() throws Exception {
		assertEquals(Arrays.asList(Arrays.asList("\"a", "b\"")), rows("\"a\tb\""));
	}

	@Test
	void crLfEndsOneRow() throws Exception {
		// The trailing tab gives an empty second field, and each CRLF ends exactly one row.
		assertEquals(Arrays.asList(Arrays.asList("a", ""), Arrays.asList("b")), rows("a\t\r\nb\r\n"));
	}
}
