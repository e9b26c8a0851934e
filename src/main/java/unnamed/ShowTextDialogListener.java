/*
 * On selection, reads the field's value from the owning page's session and item and shows it in an
 * information dialog. The dialog uses the field's title and the shell of the field's composite. A
 * DatabaseException is shown as an error and no dialog opens.
 */
package unnamed;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class ShowTextDialogListener implements SelectionListener {

	final RecordPage owner;
	
	private final WidgetHolder context;
	
	ShowTextDialogListener(RecordPage owner, WidgetHolder context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) { }

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			String value = this.context.field.getValue(this.owner.session, this.owner.item);
			UiUtils.showInformation(this.context.composite.getShell(), this.context.title, value);
		}
		catch (DatabaseException ex) {
			WorkbenchController.getInstance().showError(ex);
		}
	}
	
}
