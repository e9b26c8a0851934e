/*
 * On selection, reads the field's value from the owning page's session and item and asks the
 * workbench controller to search a map for it. A DatabaseException is shown as an error and no
 * search starts.
 */
package unnamed;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class MapSearchListener implements SelectionListener {

	final RecordPage owner;
	
	private final WidgetHolder context;
	
	MapSearchListener(RecordPage owner, WidgetHolder context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) { }

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			String value = this.context.field.getValue(this.owner.session, this.owner.item);
			WorkbenchController.getInstance().searchMap(value);
		}
		catch (DatabaseException exception) {
			WorkbenchController.getInstance().showError(exception);
		}
	}
	
}
