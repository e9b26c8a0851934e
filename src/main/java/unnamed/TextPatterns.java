package unnamed;

import java.util.regex.Pattern;

/**
 * Patterns that recognize a whole field value as an e-mail address or a phone number.
 */
public class TextPatterns {
	public static final Pattern emailPattern = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

	/**
	 * Needs at least six digits: "555-1234" matches, "12345" does not.
	 */
	public static final Pattern phonePattern = Pattern.compile("\\+?[\\s(]*\\d([\\s().-]*\\d){5,}");
}
