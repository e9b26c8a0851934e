/*
 * Builds the initial page layout around a hidden editor area that serves only as the anchor for
 * every other part. Web browser, search and sync views share a placeholder folder on the right.
 * The folder tree is the one view actually added, and the other standalone views are placeholders
 * that take their slot when opened.
 */
package com.fensalix.bfolders.eclipse;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class Perspective implements IPerspectiveFactory {

	public Perspective() {
		super();
	}

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		IPlaceholderFolderLayout stack =
			layout.createPlaceholderFolder("Views", IPageLayout.RIGHT, 0.75f, editorArea);
		// The ":*" suffix matches any secondary id, so every browser view instance lands in this
		// folder.
		stack.addPlaceholder("com.fensalix.bfolders.eclipse.view.WebBrowserView:*");
		stack.addPlaceholder("com.fensalix.bfolders.eclipse.SearchView");
		stack.addPlaceholder("com.fensalix.bfolders.eclipse.SyncView");
		layout.addStandaloneViewPlaceholder("com.fensalix.bfolders.eclipse.unlockDatabaseView", IPageLayout.LEFT, 0.75f, editorArea, false);
		layout.addStandaloneView("com.fensalix.bfolders.eclipse.folderTreeView", false, IPageLayout.LEFT, 0.25f, editorArea);
		layout.addStandaloneViewPlaceholder("com.fensalix.bfolders.eclipse.itemBrowserView", IPageLayout.LEFT, 0.5f, editorArea, false);
		layout.addStandaloneViewPlaceholder("com.fensalix.bfolders.eclipse.view.FormView", IPageLayout.LEFT, 0.5f, editorArea, false);
	}
}
