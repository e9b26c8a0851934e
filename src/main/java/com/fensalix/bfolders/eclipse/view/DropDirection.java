package com.fensalix.bfolders.eclipse.view;

/**
 * Where a dragged item goes relative to the row it is dropped on.
 */
enum DropDirection {
	BEFORE, AFTER, INSIDE
}
