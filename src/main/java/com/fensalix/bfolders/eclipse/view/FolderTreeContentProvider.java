/*
 * Supplies tree content from the current DataStore, listing only folders. A bare Object input
 * stands for an invisible root and yields the store's root element, or nothing when no store is
 * open. Any other element gets its store children filtered by isFolder.
 */
package com.fensalix.bfolders.eclipse.view;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import unnamed.DatabaseException;
import unnamed.ChildIterator;
import unnamed.DataStore;
import unnamed.ItemMover;
import unnamed.WorkbenchController;

public class FolderTreeContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object parent) {
		if (parent == null) return null;
		DataStore store = ItemMover.getInstance().getTransport();
		// Exact class check, so only an instance of Object itself, and no subclass, takes the root
		// path.
		if (parent.getClass() == Object.class) {
			// Ugly hack to return root element when called with instance
			if (store == null || store.isNotOpened()) {
				return new Object[0];
			}

			return new Object[] { store.getRoot() };
		}
		
		ChildIterator itor = store.getChildren(parent);
		int count = itor.getCount();
	
		ArrayList objects = new ArrayList();
		try {
			for (int i=0; i<count; i++) {
				// Each next call is taken to yield the next child, so the loop runs exactly
				// count times.
				Object object = itor.next();
				if (store.isFolder(object))
					objects.add(object);
			}
		} catch (DatabaseException e1) {
			// Folders collected before the error are still returned below.
			WorkbenchController.getInstance().showError(e1);
		}
		return objects.toArray();
	}

	public Object getParent(Object element) {
		if (element == null) return null;
		DataStore store = ItemMover.getInstance().getTransport();
		if (store == null) return null;
		try {
			return store.getParent(element);
		} catch (DatabaseException e) {
			WorkbenchController.getInstance().showError(e);
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// Builds the whole child list, so each call walks every child of the element in the store.
		Object[] children = getChildren(element);
		if (children == null || children.length <= 0) return false;
		return true;
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
