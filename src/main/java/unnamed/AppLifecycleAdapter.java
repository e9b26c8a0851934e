/*
 * Loads the license store through LicenseManager when attached and clears it when detached.
 */
package unnamed;

import com.fensalix.bfolders.base.LifecycleListener;

class AppLifecycleAdapter implements LifecycleListener {

	public void onDetached() {
		
		LicenseManager.clearLicenseStore();
	}
	public void onAttached() {

		LicenseManager.loadLicenseStore();
	}
	
}
