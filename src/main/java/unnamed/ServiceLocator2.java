/*
 * Holds one lazily created AddressFilter for the whole application. A RootProvider set beforehand
 * supplies it. With no provider, or a provider that returns null, a DefaultAddressFilter is used.
 * Setting a provider after the first getInstance call does not replace the instance already made.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ServiceLocator2 {

	/**
	 * volatile, so the unlocked first check in getInstance cannot see a partly constructed
	 * instance.
	 */
	private static volatile AddressFilter instance;
	private final static AtomicReference<RootProvider> providerRef = new AtomicReference<RootProvider>();

	private ServiceLocator2() {
	}

	public static void setProvider( RootProvider provider) {
		providerRef.set( provider );
	}

	public static RootProvider getProvider() {
		return providerRef.get();
	}

	protected static AddressFilter createDefaultInstance() {
		AddressFilter provider = null;
		RootProvider rootProvider = providerRef.get();
		if ( rootProvider != null ) {
			provider = rootProvider.getRoot();
		}
		if ( provider == null ) {
			provider = new DefaultAddressFilter();
		}
		return provider;
	}

	/**
	 * Implements double checked locking to assure only 1 instance is created.
	 * 
	 * @return The single instance.
	 */
	public static AddressFilter getInstance() {
		if ( instance == null ) {
			synchronized ( ServiceLocator2.class ) {
				if ( instance == null ) {
					instance = createDefaultInstance();
				}
			}
		}
		return instance;
	}
}
