/*
 * Adds nothing to BaseStoreException; only its class sets it apart.
 */
package unnamed;

public class OldFormatException extends BaseStoreException {
}
