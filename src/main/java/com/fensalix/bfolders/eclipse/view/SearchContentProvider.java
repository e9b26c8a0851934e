package com.fensalix.bfolders.eclipse.view;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content of a search result: the items of the input list, as a flat list.
 */
public class SearchContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		// Without a result list there is nothing to show.
		if (inputElement == null) return new Object[0];
		// Any non-null input must be a List; other types fail the cast.
		return ((List) inputElement).toArray();
	}

	/**
	 * The result is flat: no item has children, and none has a parent.
	 */
	public Object[] getChildren(Object parent) {
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
