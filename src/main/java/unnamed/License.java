package unnamed;

/**
 * The fields of a verified licence key, as LicenseManager reads them.
 */
final class License {
	String licensee;
	String company;
	/** -1 means a site licence. */
	int licensedUsers;
	/** Expiry in epoch milliseconds; 0 means none. */
	long expiry;
	byte productType;
	byte productEdition;
}
