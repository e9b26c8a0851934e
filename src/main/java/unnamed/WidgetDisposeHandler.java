/*
 * Calls unregister on its ProgressPanel owner when the widget it listens to is disposed.
 */
package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class WidgetDisposeHandler implements DisposeListener {
	final ProgressPanel owner;

	WidgetDisposeHandler(ProgressPanel owner) {
		this.owner = owner;
	}

	public void widgetDisposed(DisposeEvent e) {
		owner.unregister();
	}
}
