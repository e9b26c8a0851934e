/*
 * Single-method factory interface that builds a View from a Context.
 */
package unnamed;

public interface ViewFactory
{
	View create(Context context);
}
