package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Styles the text of a field each time it is set: matches of the search text are highlighted, and
 * a link value is underlined and opened on a click.
 */
class TextStyler {

	/**
	 * Highlights the matches of pattern (ignoring case); a null or empty pattern highlights
	 * nothing. Multi-line texts are styled the same way, line breaks included.
	 */
	static void apply(final StyledText text, final String pattern, boolean multiLine) {
		// Styling happens only on modify, so text set before this call stays unstyled until it
		// changes.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				text.setStyleRanges(styles(text.getText(), pattern, null));
			}
		});
	}

	/**
	 * Also shows the value as a link of the given kind and opens it through the workbench when it
	 * is clicked with nothing selected. An UNKNOWN value is a link only when it looks like one.
	 */
	static void apply(final StyledText text, final String pattern, final LinkKind kind) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Settings are read on every edit, so a change to phone detection applies from the
				// next edit.
				LinkKind link = linkKind(text.getText(), kind, ItemMover.getInstance().getSettings().shouldDetectPhoneNumbers());
				text.setStyleRanges(styles(text.getText(), pattern, link));
				text.setCursor(link == null ? null : text.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
				// The link kind stored as data is what mouseUp checks to decide whether to open.
				text.setData(link);
			}
		});
		text.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Primary button only. A click that ends a drag selection leaves a selection, so
				// it opens nothing.
				if (e.button == 1 && text.getData() != null && text.getSelectionCount() == 0) {
					WorkbenchController.getInstance().openValue(text.getText(), (LinkKind)text.getData());
				}
			}
		});
	}

	/**
	 * The kind of link a value opens, or null when it is no link: an empty value never is, and an
	 * UNKNOWN one only as an e-mail address, a phone number (when they are detected) or a web
	 * address.
	 */
	static LinkKind linkKind(String value, LinkKind kind, boolean detectPhones) {
		// A value of spaces only is never a link, even when a kind is given.
		if (value.trim().length() == 0) {
			return null;
		}
		if (kind != LinkKind.UNKNOWN) {
			return kind;
		}
		if (TextPatterns.emailPattern.matcher(value).matches()) {
			return LinkKind.EMAIL;
		}
		if (detectPhones && TextPatterns.phonePattern.matcher(value).matches()) {
			return LinkKind.TEL;
		}
		String lower = value.toLowerCase(Locale.ENGLISH);
		return lower.contains("://") || lower.startsWith("www.") ? LinkKind.URL : null;
	}

	/**
	 * The ranges for a value, in order: the search matches on a yellow background and, when link
	 * is not null, the whole value underlined as a link.
	 */
	static StyleRange[] styles(String value, String pattern, LinkKind link) {
		// Must run on the UI thread; elsewhere getCurrent returns null and highlighting a match
		// fails.
		Display display = Display.getCurrent();
		List ranges = new ArrayList();
		int start = 0;
		if (pattern != null && pattern.length() > 0) {
			String lower = value.toLowerCase(Locale.ENGLISH);
			String match = pattern.toLowerCase(Locale.ENGLISH);
			// The search resumes after each match, so matches never overlap: "aaa" with "aa" gives
			// one match at 0.
			for (int at = lower.indexOf(match); at >= 0; at = lower.indexOf(match, at + match.length())) {
				// Ranges are added in ascending, non-overlapping order, as setStyleRanges
				// requires. Example: "foo bar foo" with "foo" as a link gives 0-3 yellow, 3-8
				// plain and 8-11 yellow, all underlined.
				if (at > start && link != null) {
					ranges.add(range(start, at - start, link, null));
				}
				ranges.add(range(at, match.length(), link, display.getSystemColor(SWT.COLOR_YELLOW)));
				start = at + match.length();
			}
		}
		if (start < value.length() && link != null) {
			ranges.add(range(start, value.length() - start, link, null));
		}
		return (StyleRange[])ranges.toArray(new StyleRange[ranges.size()]);
	}

	private static StyleRange range(int start, int length, LinkKind link, Color background) {
		StyleRange range = new StyleRange();
		range.start = start;
		range.length = length;
		range.background = background;
		if (link != null) {
			range.underline = true;
			range.underlineStyle = SWT.UNDERLINE_LINK;
		}
		return range;
	}
}
