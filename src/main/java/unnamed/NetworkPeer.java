package unnamed;

import java.io.Serializable;
import java.net.InetAddress;

import com.fensalix.bfolders.base.SyncStatus;

/**
 * A peer to sync with: one found by discovery, one added by hand, or a database file (nameOnly,
 * hostName is then a file URI). The status fields describe the peer's current sync run.
 */
public class NetworkPeer implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public String label;
	public String hostName;
	public int port;
	public boolean byAddress;
	public boolean nameOnly;
	/** The interop version the peer announces. */
	public int secondaryPort;
	/** The platform the peer announces. */
	public String description;
	/**
	 * Transient fields are not serialized, so a restored peer has null status and status text.
	 */
	public transient SyncStatus status;
	public transient String statusText;

	public static NetworkPeer ofAddress(String label, InetAddress address, int port,
			String platform, int interop) {
		NetworkPeer peer = ofHostPort(label, address.getHostAddress(), port);
		peer.byAddress = true;
		peer.description = platform;
		peer.secondaryPort = interop;
		return peer;
	}

	public static NetworkPeer ofHostPort(String label, String host, int port) {
		NetworkPeer peer = new NetworkPeer();
		peer.label = label;
		peer.hostName = host;
		peer.port = port;
		return peer;
	}

	public String toString() {
		return label;
	}

	@Override
	public NetworkPeer clone() {
		try {
			// The clone is shallow; strings and the status object are shared with the original.
			return (NetworkPeer) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public boolean equals(Object other) {
		if (!(other instanceof NetworkPeer)) {
			return false;
		}
		NetworkPeer p = (NetworkPeer) other;
		// Only port, label and host count; byAddress, nameOnly, description and secondaryPort do
		// not. String.valueOf lets null label or host compare, and two nulls match.
		return port == p.port && String.valueOf(label).equals(String.valueOf(p.label))
				&& String.valueOf(hostName).equals(String.valueOf(p.hostName));
	}

	public int hashCode() {
		// hostName is left out of the hash; equal peers still hash alike since label and port are
		// both in equals.
		return String.valueOf(label).hashCode() * 31 + port;
	}
}
