/*
 * Listener callback that receives the new text of a changed value.
 */
package unnamed;

import java.util.EventListener;

public interface StringListener extends EventListener
{
    public void onTextChanged(String newValue);
}
