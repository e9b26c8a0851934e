package unnamed;

import java.util.Objects;

import com.fensalix.bfolders.base.PeerInfo;

/**
 * What discovery advertises: the interface to use, the sync port, the instance name, the platform
 * and the interop version.
 */
public class DiscoveryParams implements Cloneable {
	public PeerInfo networkInterface;
	/** The sync port. */
	public int port;
	public String name;
	/** The platform. */
	public String platform;
	/** The interop version. */
	public int interopVersion;

	public DiscoveryParams clone() {
		try {
			// Shallow copy: the clone shares the same PeerInfo and strings.
			return (DiscoveryParams) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since this class implements Cloneable.
			throw new Error(e);
		}
	}

	public boolean equals(Object other) {
		if (!(other instanceof DiscoveryParams)) {
			return false;
		}
		DiscoveryParams k = (DiscoveryParams) other;
		// PeerInfo.equals cannot take null.
		boolean sameInterface = networkInterface == null ? k.networkInterface == null : k.networkInterface != null && networkInterface.equals(k.networkInterface);
		return sameInterface && port == k.port
				&& Objects.equals(name, k.name) && Objects.equals(platform, k.platform)
				&& interopVersion == k.interopVersion;
	}

	public int hashCode() {
		// Leaves out the interface and the interop version. Equal objects still get equal hashes.
		return Objects.hash(name, platform) * 31 + port;
	}
}
