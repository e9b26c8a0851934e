/*
 * JFace title-area dialog that edits a field's kind and font style. The kind is picked from a
 * fixed list, the style from three radio buttons. createDialogArea builds the widgets during
 * super.create(); create() then fills the list, labels the radios and shows the starting values
 * through applySelection. Every button press first copies the widget state back into type and
 * style with readSelection. Callers read the result through getType and getStyle after the dialog
 * closes.
 */
package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class FieldPropertiesDialog extends TitleAreaDialog 
{
    /**
     * Holds the starting style and, after any button press, the style read back from the radio
     * buttons.
     */
    private FontStyle style;
    private ListViewer typeList;
    private Button boldButton;
    private Button normalButton;
    private Button strongButton;
    private FieldKind type;
    private Composite stylePanel;
    
    public FieldPropertiesDialog(Shell parentShell, FontStyle style, FieldKind type ) 
    {
      super( parentShell );
      this.style = style;
      this.type = type;
    }
    public FontStyle getStyle() 
    {
        return style;
    }
    public FieldKind getType() 
    {
        return type;
    }
    
    /**
     * super.create() runs createDialogArea, which builds typeList and the radio buttons. The
     * providers, input, labels and initial selection can therefore only be set after it.
     */
    public void create() 
    {
      super.create();
      typeList.setLabelProvider( new LabelProvider());
      typeList.setContentProvider( new ArrayContentProvider());
      // Only these six kinds are offered. A starting type outside them leaves the list with no
      // selection.
      typeList.setInput(new FieldKind[]{
              FieldKind.AUTO,
              FieldKind.URI_UNC,
              FieldKind.PHONE,
              FieldKind.EMAIL,
              FieldKind.PASSWORD, 
              FieldKind.SECRET_NUMBER});
      // The radio labels are each FontStyle's string form.
      normalButton.setText(""+FontStyle.NORMAL);
      boldButton.setText(""+FontStyle.EMPHASIZED);
      strongButton.setText(""+FontStyle.STRONG);
      applySelection();
    }

    /**
     * With no list item selected, getFirstElement returns null and type becomes null. With no
     * radio selected, style keeps its previous value.
     */
    private void readSelection()
    {
        type = (FieldKind)((IStructuredSelection)typeList.getSelection()).getFirstElement();

        if( normalButton.getSelection())
        {
            style = FontStyle.NORMAL;
        }
        else if( boldButton.getSelection())
        {
            style = FontStyle.EMPHASIZED;
        }
        else if( strongButton.getSelection())
        {
            style = FontStyle.STRONG;
        }
    }
    
    /**
     * The widgets are read before the base handling closes the dialog and disposes them. This runs
     * for Cancel as well as OK, so the getters reflect the widget state either way.
     */
    protected void buttonPressed(int buttonId) 
    {
      readSelection();
      super.buttonPressed( buttonId);
    }
    /**
     * Selects the list entry equal to type and checks the radio matching style. A style outside
     * the three cases checks none.
     */
    private void applySelection()
    {
        typeList.setSelection(new StructuredSelection( type ));
        switch (style) {
            case NORMAL:
                normalButton.setSelection(true);
                break;
            case EMPHASIZED:
                boldButton.setSelection(true);
                break;
            case STRONG:
                strongButton.setSelection(true);
                break;
        }
        
        stylePanel.layout();
    }
    
    protected Control createDialogArea(Composite parent) 
    {
        setMessage("Set the properties of the field.");
        setTitle("Field properties");

        Composite container = (Composite) super.createDialogArea(parent);

        // stylePanel fills the dialog area and centres a two-column composite: the Type group on
        // the left, the Style group on the right.
        stylePanel = new Composite(container, SWT.NONE);
        stylePanel.setLayout(new GridLayout(1, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        stylePanel.setLayoutData(gridData);

        Composite composite = new Composite(stylePanel, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 20;
        composite.setLayout(layout);

        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        group.setSize(104, 79);
        group.setText("Type");
        group.setLayout(new GridLayout(1, false));

        typeList = new ListViewer(group, SWT.BORDER | SWT.V_SCROLL);
        typeList.getList();

        Group group_1 = new Group(composite, SWT.NONE);
        group_1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        group_1.setSize(296, 44);
        group_1.setText("Style");
        group_1.setLayout(new GridLayout(1, false));

        Composite composite_1 = new Composite(group_1, SWT.NONE);
        composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
        GridLayout layout_1 = new GridLayout(1, false);
        layout_1.verticalSpacing = 10;
        composite_1.setLayout(layout_1);

        normalButton = new Button(composite_1, SWT.RADIO);
        normalButton.setSize(61, 16);

        boldButton = new Button(composite_1, SWT.RADIO);
        boldButton.setSize(71, 16);

        strongButton = new Button(composite_1, SWT.RADIO);
        strongButton.setSize(56, 16);

        return container;
    }

    
    /**
     * Only OK and Cancel are created, and OK is the default button.
     */
    protected void createButtonsForButtonBar(Composite parent) 
    {
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    protected Point getInitialSize() 
    {
    	return new Point(450, 300);
    }
}
