package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextStylerTest {

	@BeforeAll
	static void openDisplay() {
		Display.getDefault();
	}

	@Test
	void searchMatchesAreHighlightedIgnoringCase() {
		StyleRange[] ranges = TextStyler.styles("Bank of bank", "BANK", null);
		assertEquals(2, ranges.length);
		assertEquals(0, ranges[0].start);
		assertEquals(8, ranges[1].start);
		assertEquals(4, ranges[1].length);
		assertNotNull(ranges[1].background);
		assertEquals(0, TextStyler.styles("abc", null, null).length);
		assertEquals(0, TextStyler.styles("abc", "", null).length);
	}

	@Test
	void aLinkIsUnderlinedOverItsWholeValueAroundTheMatches() {
		StyleRange[] ranges = TextStyler.styles("www.example.org", "example", LinkKind.URL);
		assertEquals(3, ranges.length);
		int end = 0;
		for (StyleRange range : ranges) {
			assertTrue(range.underline);
			assertEquals(end, range.start);
			end = range.start + range.length;
		}
		assertEquals(15, end);
		assertNull(ranges[0].background);
		assertNotNull(ranges[1].background);
	}

	@Test
	void linkKindOfAValue() {
		assertEquals(LinkKind.TEL, TextStyler.linkKind("12", LinkKind.TEL, false));
		assertNull(TextStyler.linkKind(" ", LinkKind.URL, true));
		assertEquals(LinkKind.EMAIL, TextStyler.linkKind("ann@example.org", LinkKind.UNKNOWN, false));
		assertEquals(LinkKind.URL, TextStyler.linkKind("http://example.org", LinkKind.UNKNOWN, false));
		assertEquals(LinkKind.URL, TextStyler.linkKind("WWW.example.org", LinkKind.UNKNOWN, false));
		assertNull(TextStyler.linkKind("blue", LinkKind.UNKNOWN, true));
		assertEquals(LinkKind.TEL, TextStyler.linkKind("+1 555 123 4567", LinkKind.UNKNOWN, true));
		assertNull(TextStyler.linkKind("+1 555 123 4567", LinkKind.UNKNOWN, false));
	}

	@Test
	void theStyledTextIsRestyledEachTimeItsTextIsSet() {
		Shell shell = new Shell();
		try {
			StyledText text = new StyledText(shell, SWT.NONE);
			TextStyler.apply(text, "ab", true);
			text.setText("xaby\nab");
			assertEquals(2, text.getStyleRanges().length);
			text.setText("none");
			assertEquals(0, text.getStyleRanges().length);
		}
		finally {
			shell.dispose();
		}
	}
}
