/*
 * Gives each tree row its icon and text, looking both up per element. A DatabaseException while
 * getting the icon just leaves the row without one, while a failure getting the text is shown to
 * the user and leaves the label empty.
 */
package com.fensalix.bfolders.eclipse.view;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import unnamed.DatabaseException;
import unnamed.ItemMover;
import unnamed.UiUtils;
import unnamed.WorkbenchController;

class ItemLabelProvider extends LabelProvider {
    public Image getImage(Object element) {
        try {
            return UiUtils.getItemIcon(element);
        } catch (DatabaseException e) {
            return null;
        }
    }
    public String getText(Object element) {
        try {
            return ItemMover.getInstance().getTransport().describe(element);
        } catch (DatabaseException e) {
            WorkbenchController.getInstance().showError(e);
            return "";
        }
    }
}
