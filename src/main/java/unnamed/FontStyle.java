package unnamed;

/**
 * Font style a field value is shown with.
 */
public enum FontStyle
{
  NORMAL, EMPHASIZED, STRONG
}
