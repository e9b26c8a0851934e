package unnamed;

/**
 * The fields of a verified license key, as LicenseManager reads them.
 */
final class License {
	/**
	 * Plain fields with no checks of their own; LicenseManager fills them.
	 */
	String licensee;
	String company;
	/** -1 means a site license. */
	int licensedUsers;
	/** Expiry in epoch milliseconds; 0 means none. */
	long expiry;
	byte productType;
	byte productEdition;
}
