/*
 * BaseStoreException subtype without a message, recognized by its class alone.
 */
package unnamed;

public class UnsupportedFormatException extends BaseStoreException {
}
