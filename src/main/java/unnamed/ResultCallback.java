package unnamed;

/**
 * Callback receiving a property value with accompanying data.
 */
public interface ResultCallback {
	
	/**
	 * Receives one property value together with the caller's context bytes.
	 */
	public void handle(PropertyValue result, byte[] context);
	
}
