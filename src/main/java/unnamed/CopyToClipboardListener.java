/*
 * Copies a record field's text to the clipboard when its widget fires an event, then shows a brief
 * "Copied" tooltip. Text selected in a StyledText wins over the field's full value, which is read
 * through the owning RecordPage's session and item. A DatabaseException while reading the value is
 * shown as an error and nothing is copied.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Application;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CopyToClipboardListener implements Listener {

	final RecordPage owner;
	
	private final Control textControl;
	
	private final WidgetHolder context;
	
	CopyToClipboardListener(RecordPage owner, Control textControl, WidgetHolder context) {
		this.owner = owner;
		this.textControl = textControl;
		this.context = context;
	}

	@Override
	public void handleEvent(Event event) {
		try {

			String selection = ""; //$NON-NLS-1$

			// If the value has a styled text control with a selection
			// then use the selection rather than the entire field value.
			if (this.textControl instanceof StyledText) {
				selection = ((StyledText)this.textControl).getSelectionText();
			}

			String value;
			// An empty selection, or a control that is not a StyledText, falls back to the stored
			// field value.
			if (selection.length() > 0) {
				value = selection; 
			}
			else {
				value = this.context.field.getValue(this.owner.session, this.owner.item);
			}
			// On Windows each line feed becomes CR LF, so "a\nb" is copied as "a\r\nb".
			if (Application.IS_WINDOWS) {
				value = value.replace("\n", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			UiUtils.copyToClipboard(Display.getCurrent(), value);
			UiUtils.showTooltip(this.textControl.getShell(), "Copied"); //$NON-NLS-1$
		}
		catch (DatabaseException ex) {
			WorkbenchController.getInstance().showError(ex);
		}
	}
	
}
