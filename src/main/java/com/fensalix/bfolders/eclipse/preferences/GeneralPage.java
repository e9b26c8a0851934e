package com.fensalix.bfolders.eclipse.preferences;

import com.fensalix.bfolders.eclipse.Activator;
import com.fensalix.bfolders.eclipse.Application;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import unnamed.ItemMover;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class GeneralPage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Instance scope stores values per workspace under the plug-in id, the same node the session
	 * settings are reloaded from.
	 */
	ScopedPreferenceStore preferenceStore = new ScopedPreferenceStore(new InstanceScope() , Activator.PLUGIN_ID);

	/**
	 * Defaults are set before the store is attached so editors show and restore these values.
	 */
	public GeneralPage() {
		super(GRID);
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.shouldUseSysTray", false);
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.shouldSortFoldersBeforeOtherItems", true);
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.shouldMaskPasswords", true);
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.shouldMaskSecretNumbers", false);
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.shouldDetectPhoneNumbers", true);
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.shouldAlwaysUseTabbedLayout", false);
		// The dialing default comes from the session settings, so a Session must exist before the
		// page is built.
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.dialingScheme", ItemMover.getInstance().getSettings().getDefaultDialingScheme());
		preferenceStore.setDefault("com.fensalix.bfolders.eclipse.shouldUseEmbeddedBrowserForLoginPasswords", true);
		setPreferenceStore(preferenceStore);
	}
	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	/*
	 * @see FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() {
		// The notification-area option is not offered on Cocoa; its stored value stays at the
		// default.
		if (!Application.IS_COCOA) {
			addField(new BooleanFieldEditor("com.fensalix.bfolders.eclipse.shouldUseSysTray", "Minimize to the notification area (needs to restart B-Folders to take effect)", getFieldEditorParent()));
		}
		addField(new BooleanFieldEditor("com.fensalix.bfolders.eclipse.shouldSortFoldersBeforeOtherItems", "Sort folders before other items", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.fensalix.bfolders.eclipse.shouldMaskPasswords", "Mask passwords", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.fensalix.bfolders.eclipse.shouldMaskSecretNumbers", "Mask secret numbers", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.fensalix.bfolders.eclipse.shouldDetectPhoneNumbers", "Detect phone numbers", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.fensalix.bfolders.eclipse.shouldAlwaysUseTabbedLayout", "Tabbed layout (for small screens)", getFieldEditorParent()));
		addField(new StringFieldEditor("com.fensalix.bfolders.eclipse.dialingScheme", "Dialing scheme (tel:, callto:, skype: etc.)", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.fensalix.bfolders.eclipse.shouldUseEmbeddedBrowserForLoginPasswords", "Use the embedded web browser to auto-fill Login Passwords", getFieldEditorParent()));
	}

	@Override
	public boolean performOk() {
		// The settings reload runs even when saving reports failure, so the session reads whatever
		// the store now holds.
		boolean ok = super.performOk();
		ItemMover.getInstance().getSettings().reloadSettings();
		return ok;
	}
}
