/*
 * Draws a base image and then one overlay image at a corner picked by a numeric position code,
 * producing a composite whose size is fixed at construction rather than measured from the images.
 */
package unnamed;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class OverlayImageDescriptor extends CompositeImageDescriptor
{
  private final Image baseImage;
  private final int overlayPosition;
  private final Image overlayImage;
  private final Rectangle baseBounds;
  private final Rectangle overlayBounds;
  private final Point imageSize;

  OverlayImageDescriptor(Image base, int position, Image overlay, Rectangle baseRect,
                         Rectangle overlayRect, Point size)
  {
    baseImage = base;
    overlayPosition = position;
    overlayImage = overlay;
    baseBounds = baseRect;
    overlayBounds = overlayRect;
    imageSize = size;
  }

  protected void drawCompositeImage(int width, int height)
  {
    // The base is drawn first so the overlay paints over it.
    drawImage(baseImage.getImageData(), 0, 0);

    // Code 1 is top left, 2 top right, 3 bottom left and 4 bottom right, and any other value
    // leaves just the base. With a base width of 16 and an overlay width of 7, code 2 places the
    // overlay at x 9.
    if (overlayPosition == 1)
      drawImage(overlayImage.getImageData(), 0, 0);
    else if (overlayPosition == 2)
      drawImage(overlayImage.getImageData(), baseBounds.width - overlayBounds.width, 0);
    else if (overlayPosition == 3)
      drawImage(overlayImage.getImageData(), 0, baseBounds.height - overlayBounds.height);
    else if (overlayPosition == 4)
      drawImage(overlayImage.getImageData(), baseBounds.width - overlayBounds.width,
                baseBounds.height - overlayBounds.height);
  }

  /**
   * CompositeImageDescriptor passes this size to drawCompositeImage, whose width and height
   * arguments are not used there.
   */
  protected Point getSize()
  {
    return imageSize;
  }
}
