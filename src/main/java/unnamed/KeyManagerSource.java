/*
 * Supplies the key managers used to set up SSL connections.
 */
package unnamed;

import javax.net.ssl.KeyManager;

public interface KeyManagerSource {

	public KeyManager[] getKeyManagers();
	
}
