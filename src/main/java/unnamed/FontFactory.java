package unnamed;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shared fonts, colours and class-path images. Everything made here lives as long as the display.
 */
public class FontFactory {

	private static final Map<String, Font> fonts = new HashMap<String, Font>();
	private static final Map<String, Image> images = new HashMap<String, Image>();

	public static Font create(String name, int height, int style) {
		// All three arguments are in the key, so the same name and height with another style is a
		// separate font, e.g. "Arial|10|1".
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			// Display.getCurrent() is null off the UI thread, so this must be called on the
			// display thread.
			font = new Font(Display.getCurrent(), name, height, style);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * System colours belong to the display and are not cached or disposed here.
	 */
	public static Color getColor(int systemColorId) {
		return Display.getCurrent().getSystemColor(systemColorId);
	}

	/**
	 * Loads the resource beside the given class; a missing resource gives null.
	 */
	public static Image getImage(Class<?> clazz, String name) {
		String key = clazz.getName() + '|' + name;
		Image image = images.get(key);
		if (image == null) {
			InputStream in = clazz.getResourceAsStream(name);
			// A missing resource is not cached, so each later call looks it up again.
			if (in == null) {
				return null;
			}
			try {
				image = new Image(Display.getCurrent(), in);
			} finally {
				// A failed close is ignored; if the image was made, it is still cached and
				// returned.
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			images.put(key, image);
		}
		return image;
	}
}
