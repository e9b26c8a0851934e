/*
 * Dialog listing every charset the JVM offers, starting on the platform default. The list's
 * selection listener keeps selectedCharset current, and OK closes the dialog only while a charset
 * is chosen. Callers read the choice with getCharset after the dialog returns.
 */
package unnamed;

import java.nio.charset.Charset;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the charset of a file to import; the platform default is preselected.
 */
public class CharsetDialog extends Dialog {

	/**
	 * Set by CharsetSelectionListener; null while nothing is selected.
	 */
	Charset selectedCharset = Charset.defaultCharset();

	public CharsetDialog(Shell shell) {
		super(shell);
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText("Choose Charset");
		Composite composite = (Composite) super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText("Charset of the file:");
		ListViewer viewer = new ListViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 250;
		viewer.getList().setLayoutData(data);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// availableCharsets is sorted by name, so the list shows the charsets in name order.
		viewer.setInput(Charset.availableCharsets().values());
		// The initial selection is set before the listener is added, so the starting choice comes
		// from the field rather than from an event; true scrolls it into view.
		viewer.setSelection(new StructuredSelection(selectedCharset), true);
		viewer.addSelectionChangedListener(new CharsetSelectionListener(this));
		Link link = new Link(composite, SWT.NONE);
		link.setText("<a>What is a charset?</a>");
		link.addSelectionListener(new WikipediaLinkAdapter(this));
		return composite;
	}

	protected void okPressed() {
		// The importers cannot read without a charset.
		if (selectedCharset != null) {
			super.okPressed();
		}
	}

	/**
	 * Returns the default charset if the user never changes the selection.
	 */
	public Charset getCharset() {
		return selectedCharset;
	}
}
