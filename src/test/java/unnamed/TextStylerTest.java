/*
 * Checks that TextStyler keeps restyling a StyledText each time its text is replaced.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextStylerTest {

	@BeforeAll
	static void openDisplay() {
		// Creates the SWT display before any test builds a Shell.
		Display.getDefault();
	}

	@Test
	void theStyledTextIsRestyledEachTimeItsTextIsSet() {
		Shell shell = new Shell();
		try {
			StyledText text = new StyledText(shell, SWT.NONE);
			TextStyler.apply(text, "ab", true);
			text.setText("xABy\nab");
			// The text holds both "AB" and "ab", and two ranges are expected, so both are styled
			// whatever their case.
			assertEquals(2, text.getStyleRanges().length);
			text.setText("none");
			assertEquals(0, text.getStyleRanges().length);
		}
		finally {
			// Disposing the shell also frees its StyledText, even when an assertion fails.
			shell.dispose();
		}
	}
}
