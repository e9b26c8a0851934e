package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Shared images loaded from a bundle. They live as long as the display.
 */
public class ImageLoader {

	private static final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * Returns the image at the bundle-relative path; a missing image gives null.
	 */
	public static Image load(String bundleId, String path) {
		// The bundle id is part of the key, so the same path in two bundles gives two images.
		String key = bundleId + '|' + path;
		Image image = images.get(key);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(bundleId, path);
			// A missing image is not cached, so each later call looks it up again.
			if (descriptor == null) {
				return null;
			}
			// The image is shared by every caller with the same key and is not disposed here.
			image = descriptor.createImage();
			images.put(key, image);
		}
		return image;
	}
}
