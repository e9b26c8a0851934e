/*
 * Maps each IconKey to a 24-pixel item image through its ordinal. All the images are created once,
 * in the static initializer, when the class is first used. They are held for as long as the class
 * is loaded and are never disposed here.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.swt.graphics.Image;

public class ItemImages
{

	public static Image getImage(IconKey key)
	{
		// Index 0 is never filled, so the key with ordinal 0 yields null. An ordinal of 14 or more
		// throws ArrayIndexOutOfBoundsException.
		return images[key.ordinal()];
	}

	/**
	 * The length must cover every IconKey ordinal in use.
	 */
	private static Image[] images = new Image[14];

	static
	{
		images[1] = Activator.getImageDescriptor("/icons/items/breafcase24.png").createImage();
		images[2] = Activator.getImageDescriptor("/icons/items/Folder Open Flat 24 n p.png").createImage();
		images[3] = Activator.getImageDescriptor("/icons/items/File and Folder 2 24 n p.png").createImage();
		images[4] = Activator.getImageDescriptor("/icons/items/New Text Document 24 n p.png").createImage();
		images[5] = Activator.getImageDescriptor("/icons/items//Home 3 24 n p.png").createImage();
		images[6] = Activator.getImageDescriptor("/icons/items/Office Block 24 n p.png").createImage();
		images[7] = Activator.getImageDescriptor("/icons/items/Info Round Blue 24 n p.png").createImage();
		images[8] = Activator.getImageDescriptor("/icons/items/Web Link 24 n p.png").createImage();
		images[9] = Activator.getImageDescriptor("/icons/items/Key 24 n p.png").createImage();
		images[10] =Activator.getImageDescriptor("/icons/items/Contact 24 n p.png").createImage();
		images[11] = Activator.getImageDescriptor("/icons/items/CC 24 n.png").createImage();
		images[12] = Activator.getImageDescriptor("/icons/items/Card 24 n p.png").createImage();
		images[13] = Activator.getImageDescriptor("/icons/items/Blue Plus 24 n p.png").createImage();
	}

}
