/*
 * Highlights a record field's control while the mouse is over it, using RecordPage.BACKGROUND for
 * every kind except long text. On exit the background is reset to null for every kind.
 */
package unnamed;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Control;

class HoverHighlightListener implements MouseTrackListener {

	final RecordPage owner;
	
	private final WidgetHolder context;
	
	HoverHighlightListener(RecordPage owner, WidgetHolder context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void mouseHover(MouseEvent e) { }

	@Override
	public void mouseExit(MouseEvent e) {
		((Control)e.widget).setBackground(null);
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		Control control = (Control)e.widget;

		if (context.kind != FieldKind.LONG_TEXT) {
			control.setBackground(RecordPage.BACKGROUND);
		}
	}
	
}
