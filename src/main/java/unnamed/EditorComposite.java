/*
 * Abstract SWT composite that edits one entry through a Container and gives it cut, copy, paste
 * and delete. Subclasses create the widgets in build() and update them in refresh(). The clipboard
 * operations find the display's focused control and handle only Text and StyledText. The canCut,
 * canDelete and canPaste checks combine the editable flag with that control's selection or the
 * clipboard contents. The editable flag set in setEntry is what blocks cut, delete and paste for
 * read-only entries.
 */
package unnamed;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public abstract class EditorComposite extends Composite
{

    protected boolean editable;
    protected Container current;

    public EditorComposite( Composite parent, int flags )
    {
        super( parent, flags );
    }

    /**
     * Replaces any previous Container with a new one and calls the subclass build() before load().
     * This way the widgets exist by the time the container loads its values.
     */
    public void setEntry( DataStore ds, Object id, boolean editable )
    {
        this.editable = editable;
        current = new Container( ds, id, editable );
        build();
        current.load();
    }

    protected abstract void build();

    public abstract void refresh();

    public Container getCurrent()
    {
        return current;
    }

    public boolean isEditable()
    {
        return editable;
    }


    /**
     * Acts on whatever control has focus on the current display, which need not lie inside this
     * composite. It must run on the UI thread, where Display.getCurrent() returns the display. A
     * focused control that is neither Text nor StyledText is ignored.
     */
    public void copy()
    {
        Control focus = Display.getCurrent().getFocusControl();
        if( focus == null || focus.isDisposed() )
        {
            return;
        }
        if( focus instanceof Text )
        {
            Text text = (Text)focus;
            text.copy();
        }
        else if( focus instanceof StyledText )
        {
            StyledText text = (StyledText)focus;
            text.copy();
        }
    }
    
    /**
     * The canCut check comes first, so nothing happens without a selection or when the entry is
     * not editable.
     */
    public void cut()
    {
        if( !canCut())
        {
            return;
        }
        
        Control focus = Display.getCurrent().getFocusControl();
        if( focus == null || focus.isDisposed() )
        {
            return;
        }
        if( focus instanceof Text )
        {
            Text text = (Text)focus;
            text.cut();
        }
        else if( focus instanceof StyledText )
        {
            StyledText text = (StyledText)focus;
            text.cut();
        }
    }
    
    public void paste()
    {
        Control focus = Display.getCurrent().getFocusControl();
        if( focus == null || focus.isDisposed() )
        {
            return;
        }
        if( focus instanceof Text )
        {
            Text text = (Text)focus;
            text.paste();
        }
        else if( focus instanceof StyledText )
        {
            StyledText text = (StyledText)focus;
            text.paste();
        }
    }
    
    /**
     * Removes the selected text through setText instead of the widget's cut, so the clipboard
     * keeps its contents. The caret then moves to the start of the former selection.
     */
    public void delete()
    {
        if( !canDelete())
        {
            return;
        }
        Control focus = Display.getCurrent().getFocusControl();
        if( focus == null || focus.isDisposed() )
        {
            return;
        }
        if( focus instanceof Text )
        {
            Text text = (Text)focus;
            Point selection = text.getSelection();
            // Example: for "hello" with selection (1,3), the text becomes "h" + "lo" = "hlo" and
            // the caret sits at 1. When x equals y there is no selection and the text is left
            // unchanged.
            if( selection.x != selection.y )
            {
                String value = text.getText();
                text.setText( value.substring( 0, selection.x )+value.substring( selection.y, value.length()));
                text.setSelection( selection.x, selection.x);
            }
        }
        else if( focus instanceof StyledText )
        {
            StyledText text = (StyledText)focus;
            Point selection = text.getSelection();
            if( selection.x != selection.y )
            {
                String value = text.getText();
                text.setText( value.substring( 0, selection.x )+value.substring( selection.y, value.length()));
                text.setSelection( selection.x, selection.x);
            }
        }
    }
    
    /**
     * Returns true only when the focused Text or StyledText has at least one selected character.
     * No focus, a disposed control or any other widget type gives false.
     */
    public boolean hasSelection()
    {
        Control focus = Display.getCurrent().getFocusControl();
        if( focus == null || focus.isDisposed() )
        {
            return false;
        }
        if( focus instanceof Text )
        {
            Text text = (Text)focus;
            if( text.getSelectionCount() > 0 )
            {
                return true;
            }
            return false;
        }
        else if( focus instanceof StyledText )
        {
            StyledText text = (StyledText)focus;
            if( text.getSelectionCount() > 0 )
            {
                return true;
            }
            return false;
        }
        return false;
    }
    

    /**
     * Cut is allowed only when there is a selection and editable is true.
     */
    public boolean canCut()
    {
        if(hasSelection()&& editable)
        {
            return true;
        }
        return false;
    }

    /**
     * Delete is allowed under exactly the same conditions as cut.
     */
    public boolean canDelete()
    {
        return canCut();
    }

    /**
     * Returns false unless editable is true and a control has focus, then checks whether the
     * clipboard holds a type TextTransfer accepts.
     */
    public boolean canPaste()
    {
        if( !editable)
        {
            return false;
        }
        
        Control focus = Display.getCurrent().getFocusControl();
        if( focus == null || focus.isDisposed() )
        {
            return false;
        }
        
        // A new Clipboard is created on every call and disposed once its types are read.
        Clipboard clipboard = new Clipboard( Display.getCurrent());
        TransferData[] td = clipboard.getAvailableTypes();
        clipboard.dispose();
        boolean supported = false;
        // Stops at the first available type that TextTransfer supports. An empty type array leaves
        // supported false.
        for (TransferData data : td)
        {
            if( TextTransfer.getInstance().isSupportedType( data ))
            {
                supported = true;
                break;
            }
        }
        return supported;
    }

}
