package unnamed;

/**
 * Kind of link a field value opens: UNKNOWN lets WorkbenchController.openValue detect it.
 */
public enum LinkKind {
	/**
	 * UNKNOWN is not a link kind itself; it only leaves the choice to openValue.
	 */
	UNKNOWN, EMAIL, TEL, URL
}
