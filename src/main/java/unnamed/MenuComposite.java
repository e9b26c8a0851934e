/*
 * Editor composite whose content is a RecordPage built with the inherited editable flag and the
 * given menu; refresh only refocuses that page.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class MenuComposite extends EditorComposite {
	
	private RecordPage manager;
	private Menu menu;
	
	public MenuComposite(Composite parent, Menu menu) {
		super(parent, SWT.NONE);
		this.menu = menu;
	}

	@Override
	protected void build() {
		manager = new RecordPage(this, editable, menu);
		manager.build();
	}
	
	@Override
	public void refresh() {
		manager.focus();
	}
	
	@Override
	public void dispose() {
		// Null if build never ran.
		if (manager != null) {
			manager.releaseResources();
		}
		super.dispose();
	}
}
