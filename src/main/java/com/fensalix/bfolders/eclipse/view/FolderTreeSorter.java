/*
 * Orders sibling elements in the folder tree. category puts folders before other items only when
 * the parent's sort mode is nonzero and the user setting is on. Within one category, sort mode 0
 * keeps the store's index order, and any other mode compares label text with the sorter's
 * comparator.
 */
package com.fensalix.bfolders.eclipse.view;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import unnamed.DatabaseException;
import unnamed.FolderUtils;
import unnamed.DataStore;
import unnamed.ItemMover;
import unnamed.WorkbenchController;

public class FolderTreeSorter extends ViewerSorter {

	public int category(Object element) {
		ItemMover session = ItemMover.getInstance();
		DataStore store = session.getTransport();
		try {
			// With sort mode 0 or the setting off, every element is category 0, so folders and
			// items mix in the store's order.
			if (FolderUtils.getSortMode(store, store.getParent(element)) == 0 || !session.getSettings().shouldSortFoldersBeforeOtherItems()) {
				return 0;
			}
			return store.isFolder(element) ? 0 : 1;
		} catch (DatabaseException e) {
			WorkbenchController.getInstance().showError(e);
			return 0;
		}
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		if (cat1 != cat2) {
			// A folder (0) against an item (1) gives -1, so the folder comes first.
			return cat1 - cat2;
		}
		
		try {
			DataStore store = ItemMover.getInstance().getTransport();
			if (store != null) {
				Object parent = store.getParent(e1);
				// Mode 0 keeps the store's own order: each element is ranked by indexOf
				// within the parent of e1, assumed to also be the parent of e2.
				if (FolderUtils.getSortMode(store, parent) == 0) {
					return store.indexOf(parent, e1) - store.indexOf(parent, e2);
				}
			}
		} catch (DatabaseException e) {
			// After an error, the order falls through to the name comparison below.
			WorkbenchController.getInstance().showError(e);
		}

		String name1;
		String name2;

		// use the comparator to compare the strings
		if (viewer == null || !(viewer instanceof ContentViewer)) {
			name1 = e1.toString();
			name2 = e2.toString();
		} else {
			IBaseLabelProvider prov = ((ContentViewer) viewer).getLabelProvider();
			if (prov instanceof ILabelProvider) {
				ILabelProvider lprov = (ILabelProvider) prov;
				name1 = lprov.getText(e1);
				name2 = lprov.getText(e2);
			} else {
				name1 = e1.toString();
				name2 = e2.toString();
			}
		}
		if (name1 == null)
			name1 = "";//$NON-NLS-1$
		if (name2 == null)
			name2 = "";//$NON-NLS-1$

		return getComparator().compare(name1, name2);
	}
}
