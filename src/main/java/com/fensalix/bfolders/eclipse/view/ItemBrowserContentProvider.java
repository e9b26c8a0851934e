/*
 * Supplies tree content from ItemMover's transport. Children come from the store's child iterator,
 * and only the store root reports having children, so the root is the only node the tree can
 * expand.
 */
package com.fensalix.bfolders.eclipse.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import unnamed.DataStore;
import unnamed.ChildIterator;
import unnamed.DnsBaseException;
import unnamed.ItemMover;
import unnamed.WorkbenchController;

/**
 * Provides list of items for use in tree widget
 */
public class ItemBrowserContentProvider implements ITreeContentProvider {

    /**
     * Returns null for a null parent. Otherwise it drains the store's iterator to its end.
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement == null) {
            return null;
        }

        // The count only sizes the list, while the loop runs on hasNext. An item whose next call
        // fails is reported through showError and skipped, and the loop continues.
        DataStore dataStore = ItemMover.getInstance().getTransport();
        ChildIterator handle = dataStore.getChildren(parentElement);

        int count = handle.getCount();
        List children = new ArrayList(count);
        while (handle.hasNext()) {
            try {
                Object nextObject = handle.next();
                children.add(nextObject);
            } catch (DnsBaseException e) {
                WorkbenchController.getInstance().showError(e);
            }

        }
        return children.toArray();
    }

    /**
     * Parents are not tracked, so null is returned for every element.
     */
    public Object getParent(Object element) {
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element == null) {
            return false;
        }
        
        // Identity comparison: only the exact root object from the current transport counts as
        // having children.
        return element == ItemMover.getInstance().getTransport().getRoot();
    }

    /**
     * The viewer input is treated as a parent, so its children become the top-level elements.
     */
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public void dispose() {

    }

    public void inputChanged(Viewer actualViewer, Object oldInput, Object newInput) {
        
    }

}
