/*
 * STAND-IN: no verification key and no key format ship with the program, so this stand-in cannot
 * check a license key's signature and refuses every key. LicenseManager then runs the 30-day trial.
 */
package unnamed;

/**
 * Verifies a license key text and returns its fields.
 */
class SignatureVerifier {

	/**
	 * Always throws: no key can be verified without the vendor's verification key.
	 */
	License verify(String licenseText) throws Exception {
		// Every text, null included, ends here, so a caller always gets this exception.
		throw new Exception("License key cannot be verified.");
	}
}
