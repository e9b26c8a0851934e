package unnamed;

import com.fensalix.bfolders.base.SyncEvent;
import com.fensalix.bfolders.base.SyncEventListener;
import com.fensalix.bfolders.base.SyncStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Panel showing the status of a running task, with an OK button that is
 * enabled once the task has completed or failed.
 */
public class ProgressPanel extends Composite implements SyncEventListener {

    private Label statusLabel = null;

    private Button okButton = null;

    ProgressWindow window;

    public ProgressPanel(Composite parent, int style) {
        super(parent, style);
        initComponents();
    }

    /**
     * Initialize this components properties and sub-components
     */
    private void initComponents() {
        // Prepare the ok button GridData
        GridData okButtonGridData = new GridData();
        okButtonGridData.horizontalAlignment = GridData.CENTER;
        // The width hint is in pixels.
        okButtonGridData.widthHint = 80;

        // Prepare the status label data
        GridData statusLabelData = new GridData();
        statusLabelData.grabExcessHorizontalSpace = true;
        statusLabelData.grabExcessVerticalSpace = true;
        statusLabelData.horizontalAlignment = GridData.FILL;

        // Initialize the status label
        statusLabel = new Label(this, SWT.CENTER | SWT.WRAP);
        // This placeholder text is cleared by attach.
        statusLabel.setText("Label");
        statusLabel.setLayoutData(statusLabelData);

        // Initialize the OK button
        okButton = new Button(this, SWT.NONE);
        // The ampersand makes O the mnemonic key for the button.
        okButton.setText("&OK");
        okButton.setLayoutData(okButtonGridData);
        okButton.addSelectionListener(new OkButtonListener(this));

        setSize(new Point(300, 88));
        setLayout(new GridLayout());
        addDisposeListener(new WidgetDisposeHandler(this));
    }

    protected void unregister() {
        // Must remove the same listener that attach added, or events keep arriving after disposal.
        ItemMover.getInstance().removeEventListener(this);
    }

    /**
     * Attaches itself to the given window. The OK button is disabled until the
     * task reports that it has completed or failed.
     * @param window the window to attach to 
     */
    void attach(ProgressWindow window) {
        this.window = window;
        // Stays disabled until a COMPLETED or FAILED event arrives.
        okButton.setEnabled(false);
        statusLabel.setText("");
        ItemMover.getInstance().addEventListener(this);
    }

    public void onSyncEvent(SyncEvent ev) {
        SyncStatus state = ev.request.status;
        // The state description and the request message are joined with ": ".
        String message = new StringBuilder(String.valueOf(DesktopSyncSession.describe(state)))
                .append(": ").append(ev.request.statusText).toString();
        statusLabel.setText(message);
        if (state == SyncStatus.COMPLETED || state == SyncStatus.FAILED) {
            okButton.setEnabled(true);
            okButton.setFocus();
        }
        // Re-layout because a wrapped label may change height.
        layout();
    }
}
