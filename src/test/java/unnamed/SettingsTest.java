/*
 * Checks that Settings batches edits between beginEdit and commit, notifying listeners once, and
 * stores the committed values in the preferences node, so a new Settings on the same node reads
 * them back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

import com.fensalix.bfolders.base.Callback;

/** Settings keep the lock timeout and sync settings. */
class SettingsTest {

	/**
	 * The node comes from a fresh EclipsePreferences root created for each test instance.
	 */
	private final Preferences node = new EclipsePreferences().node("com.fensalix.bfolders.eclipse");

	@Test
	void anEditNotifiesOnceAtCommitAndIsStored() {
		Settings s = new Settings(node);
		final int[] calls = new int[1];
		s.addListener(new Callback() {
			public void invoke() {
				calls[0]++;
			}
		});
		NetworkPeer peer = NetworkPeer.ofHostPort("laptop", "127.0.0.1", 7001);
		s.beginEdit();
		s.setItems(Arrays.asList(peer));
		s.setLocalName("eth0");
		s.setPort(7000);
		s.setName("desk");
		s.setTimeout(60);
		// No listener runs during the edit, even after five setters.
		assertEquals(0, calls[0]);
		s.commit();
		assertEquals(1, calls[0]);

		// A second Settings over the same node sees every committed value.
		Settings read = new Settings(node);
		assertEquals(Arrays.asList(peer), read.getItems());
		assertEquals("eth0", read.getDeviceName());
		assertEquals(7000, read.getPort());
		assertEquals("desk", read.getName());
		assertEquals(60, read.getTimeout());
	}
}
