/*
 * Supplies a root AddressFilter to whoever holds this provider.
 */
package unnamed;

public interface RootProvider {
	public AddressFilter getRoot();
}
