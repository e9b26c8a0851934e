package unnamed;

import java.util.Objects;

import com.fensalix.bfolders.base.PeerInfo;

/**
 * What discovery advertises: the interface to use, the sync port, the instance name, the platform
 * and the interop version.
 */
public class ItemKey implements Cloneable {
	public PeerInfo token;
	/** The sync port. */
	public int iterations;
	public String name;
	/** The platform. */
	public String description;
	/** The interop version. */
	public int flags;

	public ItemKey clone() {
		try {
			return (ItemKey) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	public boolean equals(Object other) {
		if (!(other instanceof ItemKey)) {
			return false;
		}
		ItemKey k = (ItemKey) other;
		// PeerInfo.equals cannot take null.
		boolean sameToken = token == null ? k.token == null : k.token != null && token.equals(k.token);
		return sameToken && iterations == k.iterations
				&& Objects.equals(name, k.name) && Objects.equals(description, k.description)
				&& flags == k.flags;
	}

	public int hashCode() {
		return Objects.hash(name, description) * 31 + iterations;
	}
}
