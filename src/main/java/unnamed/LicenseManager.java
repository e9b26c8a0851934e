/*
 * Decides whether the product may run. A license file that verifies and matches the product type
 * and edition makes the license registered; otherwise trial mode applies. Trial mode relies on a
 * start time kept in two copies: Eclipse configuration preferences and a license store node
 * fetched from the transport. readStartTime takes the earlier copy. persistStartTime writes that
 * value, or the current time when none exists, back to both copies. The trial ends 30 days after
 * the start. Call loadLicenseStore before the store copy can be read or written; clearLicenseStore
 * drops it.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class LicenseManager {
	final static String VERSION = "1";

	final static String PREFERENCES_NODE = "org.eclipse.ui.ide";
	
	private static final byte PRODUCT_TYPE = 3;
	private static final byte PRODUCT_EDITION = 1;
	
	/**
	 * Evaluates to "PID-3-1". The same key names both the preferences entry and the store
	 * property.
	 */
	final static String LICENSE_KEY_PREF = "PID-" + String.valueOf(PRODUCT_TYPE) + "-" + String.valueOf(PRODUCT_EDITION);

	static License license;
	static NodeRecord licenseStore;

	public static void start() {
		loadLicense();
		ItemMover.getInstance().addLifecycleListener(new AppLifecycleAdapter());
 	}
	
	static void loadLicenseStore() {
		try {
    	// If this throws, licenseStore keeps its previous value, and the start time is still
    	// persisted to preferences below.
    	licenseStore = ItemMover.getInstance().getTransport().getLicenseStore();
    } catch (DnsBaseException e) {
    }
		persistStartTime();
		
	}
	
	static void clearLicenseStore() {
		licenseStore = null;
	}


	private static void persistStartTime() {
		try {
			long value = readStartTime();
			if (value == 0) {
				value = System.currentTimeMillis();
			}
			// first copy saved in eclipse preferences
			ConfigurationScope configurationScope = new ConfigurationScope();
			IEclipsePreferences preferences = configurationScope.getNode(PREFERENCES_NODE);
			// Writes and flushes only when the stored value differs, so repeated starts do no
			// extra preference writes.
			if (preferences.getLong(LICENSE_KEY_PREF, 0) != value) {
				preferences.putLong(LICENSE_KEY_PREF, value);
				preferences.flush();
			}
			// second copy saved in licensing properties store
			if (licenseStore != null) {
				Property property = licenseStore.findProperty(LICENSE_KEY_PREF);
				// A missing or different property is overwritten, and the transport is then
				// closed.
				if (property == null || property.getLong() != value) {
					licenseStore.setProperty(LICENSE_KEY_PREF, value);
					ItemMover.getInstance().getTransport().close();
				}
			}
		} catch (Throwable e) {
		}
	}

	private static long readStartTime() {
		// first copy saved in eclipse preferences
		ConfigurationScope configurationScope = new ConfigurationScope();
		IEclipsePreferences preferences = configurationScope.getNode(PREFERENCES_NODE);
		long value = preferences.getLong(LICENSE_KEY_PREF, 0);
		// second copy saved in licensing properties store (if any)
		if (licenseStore != null) {
			try {
				long value2 = licenseStore.getProperty(LICENSE_KEY_PREF).getLong();
				// Prefers the store copy when preferences hold nothing or the store is earlier.
				// For example, preferences 2000 and store 1000 give 1000. A DnsBaseException from
				// the store leaves the preferences value.
				if (value == 0 || value2 < value) {
					// take earliest copy
					value = value2;
				}
			} catch (DnsBaseException e) {
			}
		}
		return value;
	}
	
	private static String formatDate(long value) {
		return SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.US).format(new Date(value));
	}

	public static String getLicenseStatus() {
		 try {
	    if (license == null) {
		    // running in trial mode
	    	long date = readStartTime();
	    	if (date == 0) {
	    		// no trial period info indicates running as unregistered product
	    		return "Unregistered." + Encoding.LINE_SEPARATOR + "Running in trial mode.";
	    	} else {
	    		// obtain trial expiry date
	    		long expiry = computeTrialEnd(date);
	    		if (System.currentTimeMillis() <= expiry) {
	    			// trial period active
	    			return "Trial period expires on " + formatDate(expiry);
	    		} else {
	    			// trial period has expired
	    			return "Trial period has expired.";
	    		}
	    	}
	    } else {
				// registered license
				String result = "Licensee: " + license.licensee + Encoding.LINE_SEPARATOR;
				result += "Company: " + license.company + Encoding.LINE_SEPARATOR;
				// A licensedUsers value of -1 marks a site license; an expiry of 0 means the key
				// never expires.
				result += (license.licensedUsers == -1 ? "SITE LICENSE" : ("Number of licensed users: " + license.licensedUsers)) + Encoding.LINE_SEPARATOR;
				if (license.expiry != 0) {
					if (System.currentTimeMillis() > license.expiry) {
						result += "License key has expired.";
					} else {
						result += "License key expires on: " + formatDate(license.expiry);
          }
        }
				return result;
      }
	  } catch (Throwable t) {
	  	// Any failure while building the text yields an empty status instead of an exception.
	  	return "";
    }
  }

	public static void loadLicense() {
		// Cleared first so that an unreadable, unverifiable or mismatched license file leaves
		// trial mode in effect.
		license = null;
	  // read license file
		try {
			String text = FileUtils.readFile(Activator.getInstance().getLicenseFile());
			SignatureVerifier verifier = new SignatureVerifier();		
		  License proposedLicense = verifier.verify(text);
			// only a license of this product type and edition is accepted
			if (proposedLicense.productType == PRODUCT_TYPE && proposedLicense.productEdition == PRODUCT_EDITION) {
	  		license = proposedLicense;
	  	}
	  } catch (Exception e) {
	  	// no valid license file in place - ignore and run in trial mode
    }
  }

	private static long computeTrialEnd(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Adds 30 calendar days in the default time zone, keeping the time of day of the start.
		calendar.add(Calendar.DATE, 30);
		long expiry = calendar.getTimeInMillis();
	  return expiry;
  }


	public static boolean isLicenseValid() {
		if (license == null) {
			// running in trial mode
			long date = readStartTime();
			// A zero start time counts as valid here, even though the status text reports it as
			// unregistered.
			if (date != 0) {
				// get trial expiry date
				long expiry = computeTrialEnd(date);
				if (System.currentTimeMillis() > expiry) {
					// trial period has expired
					return false;
				}
			}
		} else {
			// registered license
			if (license.expiry != 0) {
				if (System.currentTimeMillis() > license.expiry) {
					return false;
	      }
	    }
    }
		return true;
  }
}
