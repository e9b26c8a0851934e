/*
 * An EntryOptions subtype that adds a package-visible SWT Composite field.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

class WidgetHolder extends EntryOptions {
	Composite composite;
}
