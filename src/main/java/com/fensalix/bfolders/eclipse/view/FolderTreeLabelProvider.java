/*
 * Labels tree elements with an icon from UiUtils and a title from FolderUtils read against the
 * current store. On a DatabaseException the image falls back to null without a message, while the
 * text shows the error and falls back to an empty string.
 */
package com.fensalix.bfolders.eclipse.view;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import unnamed.DatabaseException;
import unnamed.FolderUtils;
import unnamed.ItemMover;
import unnamed.UiUtils;
import unnamed.WorkbenchController;

class FolderTreeLabelProvider extends LabelProvider {
	public Image getImage(Object element) {
		try {
			return UiUtils.getIcon(element);
		} catch (DatabaseException e) {
			return null;
		}
	}
	public String getText(Object element) {
		String ret = null;
		try {
			ret = FolderUtils.getTitle(ItemMover.getInstance().getTransport(), element);
		} catch (DatabaseException e) {
			WorkbenchController.getInstance().showError(e);
			ret = "";
		}
		return ret;
	}
}
