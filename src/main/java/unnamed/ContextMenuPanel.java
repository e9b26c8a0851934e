/*
 * A record page whose constructor only passes its composite, entry flag and menu to RecordPage.
 */
package unnamed;

import org.eclipse.swt.widgets.Menu;

public class ContextMenuPanel extends RecordPage {

	public ContextMenuPanel(EditorComposite composite, boolean simpleEntry, Menu menu) {
		super(composite, simpleEntry,menu);
	}

}
