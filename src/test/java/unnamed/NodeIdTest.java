/*
 * Checks NodeId's text round trip, its binary form of two longs, the null id and its place in the
 * ordering, and the errors for bad text and short input.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class NodeIdTest {

	@Test
	void parseReadsWhatToStringWrites() throws Exception {
		NodeId id = NodeId.generate();
		assertEquals(id, NodeId.parse(id.toString()));
	}

	@Test
	void malformedTextIsAParseError() {
		assertThrows(ParseException.class, () -> NodeId.parse("not-an-id"));
	}

	@Test
	void nullIdIsWrittenAsTwoZeroLongsAndReadBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		NodeId.nullId().write(new DataOutputStream(bytes));
		// The null id is written as sixteen zero bytes, and its text form is empty.
		assertArrayEquals(new byte[16], bytes.toByteArray());
		NodeId read = NodeId.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(NodeId.nullId(), read);
		assertEquals("", read.toString());
	}

	@Test
	void nullIdSortsBeforeOtherIds() {
		NodeId id = NodeId.generate();
		assertTrue(id.compareTo(NodeId.nullId()) > 0);
		assertTrue(NodeId.nullId().compareTo(id) < 0);
		assertEquals(0, NodeId.nullId().compareTo(NodeId.nullId()));
	}

	@Test
	void truncatedInputIsAFormatError() {
		// Eight bytes hold only one of the two longs, so reading fails with FormatException.
		assertThrows(FormatException.class,
				() -> NodeId.read(new DataInputStream(new ByteArrayInputStream(new byte[8]))));
	}
}
