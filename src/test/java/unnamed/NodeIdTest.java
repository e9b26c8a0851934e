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
		assertArrayEquals(new byte[16], bytes.toByteArray());
		NodeId read = NodeId.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(NodeId.nullId(), read);
		assertEquals("", read.toString());
	}

	@Test
	void truncatedInputIsAFormatError() {
		assertThrows(FormatException.class,
				() -> NodeId.read(new DataInputStream(new ByteArrayInputStream(new byte[8]))));
	}
}
