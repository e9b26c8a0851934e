/*
 * Opens FieldPropertiesDialog preset with the custom field's current style and kind, and on OK
 * writes the chosen kind and style back to the edited item.
 */
package unnamed;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Opens the field properties dialog for a custom field and stores the chosen kind and style.
 */
class FieldPropertiesListener implements SelectionListener {

	final FieldControls owner;

	FieldPropertiesListener(FieldControls owner) {
		this.owner = owner;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) { }

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The editing context supplies the store and item the field is read from and written to.
		Container context = owner.property.getOwner();
		CustomField field = (CustomField)owner.field;
		FieldPropertiesDialog dialog = new FieldPropertiesDialog(owner.getControl().getShell(),
				field.getStyle(context.store, context.item), field.getKind(context.store, context.item));
		// Cancelling leaves the field unchanged.
		if (dialog.open() != Window.OK) {
			return;
		}
		try {
			field.setKind(dialog.getType(), context.store, context.item);
			field.setStyle(dialog.getStyle(), context.store, context.item);
		}
		catch (ParseException ex) {
			// A ParseException from either setter is shown to the user; if setKind fails, setStyle
			// is not tried.
			WorkbenchController.getInstance().showError(ex);
		}
	}
}
