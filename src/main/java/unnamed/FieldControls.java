/*
 * Keeps SWT controls for one property of a document in step with that property. The constructor
 * attaches one shared set of focus, key, mouse and wheel listeners to the primary control, the
 * optional secondary control and the optional button, so activity on any of them reaches this
 * object. updateDisplay() fills in the text. The primary control shows the value, or bullets when
 * concealed, and the secondary control shows the label. When the owner is editable, it also tints
 * the text controls and attaches modify listeners. The button gets a selection listener in the
 * same call.
 */
package unnamed;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Binds UI controls to a document field and registers listeners on them.
 */
class FieldControls extends Observer
{

  /**
   * Display.getCurrent() returns the display of the calling thread, so this shared color belongs
   * to whichever thread first loads the class; the three arguments are its RGB components.
   */
  private static Color BACKGROUND_COLOR = new Color(Display.getCurrent(), 255,
      255, 230);

  private Control primaryControl;

  private Control secondaryControl;

  private Button button;

  /**
   * One instance of each listener is created per object and shared by all of its controls, so
   * events from any of them reach this object.
   */
  FocusListener focusListener = new FocusActivityListener(this);

  KeyListener keyListener = new KeyActivityListener(this);

  MouseListener mouseListener = new MouseActivityListener(this);

  MouseWheelListener wheelListener = new WheelActivityListener(this);

  /**
   * Constructs a new field control for the given property and registers the listeners on the
   * given controls.
   * 
   * @param prop
   *          the property to bind the controls to
   * @param primaryControl
   *          the primary control
   * @param secondaryControl
   *          the secondary control if any
   * @param button
   *          the button if any
   */
  FieldControls(NamedProperty prop, boolean concealed,
      Control primaryControl, Control secondaryControl, Button button)
  {
    // The superclass keeps the property and the concealed flag, which updateDisplay reads as
    // property and concealed.
    super(prop, concealed);

    this.primaryControl = primaryControl;
    this.secondaryControl = secondaryControl;
    this.button = button;

    // The primary control is required; a null one fails here with NullPointerException, while the
    // secondary control and the button may be null.
    this.primaryControl.addFocusListener(this.focusListener);
    this.primaryControl.addKeyListener(this.keyListener);
    this.primaryControl.addMouseListener(this.mouseListener);
    this.primaryControl.addMouseWheelListener(this.wheelListener);

    if (this.secondaryControl != null) {

      this.secondaryControl.addFocusListener(this.focusListener);
      this.secondaryControl.addKeyListener(this.keyListener);
      this.secondaryControl.addMouseListener(this.mouseListener);
      this.secondaryControl.addMouseWheelListener(this.wheelListener);
    }

    if (this.button != null) {

      this.button.addFocusListener(this.focusListener);
      this.button.addKeyListener(this.keyListener);
      this.button.addMouseListener(this.mouseListener);
      this.button.addMouseWheelListener(this.wheelListener);
    }
  }

  private String stripCarriageReturns(String str)
  {
    // Removes every '\r' and keeps all other characters in order, so "a\r\nb" becomes "a\nb".
    int len = str.length();
    StringBuilder b = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      char c = str.charAt(i);
      if (c != '\r') {
        b.append(c);
      }
    }
    return b.toString();
  }

  @Override
  protected void updateDisplay()
  {
    // Whether the fields can be edited is decided by the property's owner, not by the controls.
    boolean isEditable = property.getOwner().isEditable();
    
    // When concealed, six bullet characters are shown and the real value is never put into the
    // control.
    String value = concealed ? "\u2022\u2022\u2022\u2022\u2022\u2022"
        : getValue();
    // Only Text, Label and StyledText are filled; a control of any other type is left unchanged,
    // and a Label never gets a modify listener.
    if (this.primaryControl instanceof Text) {
      Text primaryText = (Text)this.primaryControl;
      primaryText.setText(value);
      if (isEditable) {
        primaryText.setBackground(BACKGROUND_COLOR);
        // The primary control's listener is created with true; the secondary control's listener is
        // created with false.
        primaryText.addModifyListener(new TextModifyListener(this, true));
      }
    }
    else if (this.primaryControl instanceof Label) {
      ((Label)this.primaryControl).setText(value);
    }
    else if (this.primaryControl instanceof StyledText) {
      StyledText styledText = (StyledText)this.primaryControl;
      styledText.setText(value);
      if (isEditable) {
        styledText.setBackground(BACKGROUND_COLOR);
        styledText.addModifyListener(new TextModifyListener(this, true));
      }
    }
    if (this.secondaryControl != null) {
      String label = this.getLabel();
      // The colon is added only in read-only mode and only to a non-empty label, so "Name" is
      // shown as "Name:", while an editable field shows "Name".
      if (!isEditable && label.length() > 0) {
        label = label + ":";
      }
      if (this.secondaryControl instanceof Text) {
        Text secondaryText = (Text)this.secondaryControl;
        secondaryText.setText(label);
        if (isEditable) {
          secondaryText.setBackground(BACKGROUND_COLOR);
          secondaryText.addModifyListener(new TextModifyListener(this, false));
        }
      }
      else if (this.secondaryControl instanceof Label) {
        ((Label)this.secondaryControl).setText(label);
      }
      else if (this.secondaryControl instanceof StyledText) {
        StyledText styledText = (StyledText)this.secondaryControl;
        styledText.setText(label);
        if (isEditable) {
          styledText.setBackground(BACKGROUND_COLOR);
          styledText.addModifyListener(new TextModifyListener(this, false));
        }
      }
    }

    if (this.button != null) {
      this.button.addSelectionListener(new FieldPropertiesListener(this));
    }
  }

  Control getControl()
  {
    return primaryControl;
  }

  Control getSecondaryControl()
  {
    return secondaryControl;
  }
}
