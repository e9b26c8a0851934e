package unnamed;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Writes an edited text back to the item: the value from the primary control, the label from the
 * secondary one; then refreshes the action states.
 */
class TextModifyListener implements ModifyListener {

	final FieldControls owner;

	private final boolean primary;

	TextModifyListener(FieldControls owner, boolean primary) {
		this.owner = owner;
		this.primary = primary;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Only Text and StyledText are expected; any other widget fails the cast.
		String text = e.widget instanceof Text ? ((Text)e.widget).getText() : ((StyledText)e.widget).getText();
		try {
			if (primary) {
				owner.setValue(text);
			}
			else {
				owner.setLabel(text);
			}
			// The edit makes the item modified, which enables Save.
			AppActionBarAdvisor.getInstance().refresh();
		}
		catch (ParseException ex) {
			// On failure the action refresh is skipped and the error is shown instead.
			WorkbenchController.getInstance().showError(ex);
		}
	}
}
