package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

import com.fensalix.bfolders.base.Callback;

/** Settings read the keys GeneralPage writes and keep the lock timeout and sync settings. */
class SettingsTest {

	private final Preferences node = new EclipsePreferences().node("com.fensalix.bfolders.eclipse");

	@Test
	void defaultsAndTheKeysGeneralPageEdits() {
		Settings s = new Settings(node);
		assertEquals(300, s.getAutoSaveInterval());
		assertEquals("tel:", s.getDialPrefix());
		assertFalse(s.isLayoutSaveEnabled());
		assertTrue(s.shouldSortFoldersBeforeOtherItems());
		assertTrue(s.shouldMaskPasswords());
		assertFalse(s.shouldMaskSecretNumbers());
		assertTrue(s.shouldDetectPhoneNumbers());
		assertFalse(s.shouldAlwaysUseTabbedLayout());
		assertTrue(s.isBrowserEnabled());
		assertTrue(s.getItems().isEmpty());

		node.putBoolean("com.fensalix.bfolders.eclipse.shouldUseSysTray", true);
		node.putBoolean("com.fensalix.bfolders.eclipse.shouldSortFoldersBeforeOtherItems", false);
		node.putBoolean("com.fensalix.bfolders.eclipse.shouldMaskPasswords", false);
		node.putBoolean("com.fensalix.bfolders.eclipse.shouldMaskSecretNumbers", true);
		node.putBoolean("com.fensalix.bfolders.eclipse.shouldDetectPhoneNumbers", false);
		node.putBoolean("com.fensalix.bfolders.eclipse.shouldAlwaysUseTabbedLayout", true);
		node.put("com.fensalix.bfolders.eclipse.dialingScheme", "callto:");
		node.putBoolean("com.fensalix.bfolders.eclipse.shouldUseEmbeddedBrowserForLoginPasswords", false);
		assertTrue(s.isLayoutSaveEnabled());
		assertFalse(s.shouldSortFoldersBeforeOtherItems());
		assertFalse(s.shouldMaskPasswords());
		assertTrue(s.shouldMaskSecretNumbers());
		assertFalse(s.shouldDetectPhoneNumbers());
		assertTrue(s.shouldAlwaysUseTabbedLayout());
		assertEquals("callto:", s.getDialPrefix());
		assertFalse(s.isBrowserEnabled());
	}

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
		assertEquals(0, calls[0]);
		s.commit();
		assertEquals(1, calls[0]);

		Settings read = new Settings(node);
		assertEquals(Arrays.asList(peer), read.getItems());
		assertEquals("eth0", read.getDeviceName());
		assertEquals(7000, read.getPort());
		assertEquals("desk", read.getName());
		assertEquals(60, read.getAutoSaveInterval());
	}
}
