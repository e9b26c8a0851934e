/*
 * Creates the drop-down "New" toolbar action. Its menu lists the new-folder action, a separator,
 * then six item-creation actions, all taken from the shared AppActionBarAdvisor instance.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Separator;

/**
 * The new folder item action.
 */
public class NewItemAction extends MenuAction {

  public static final String NEW_ITEM_ID = "com.fensalix.bfolders.newItem";

  /**
   * Creates the new item action.
   */
  public NewItemAction() {
    super("New", NEW_ITEM_ID);
    setToolTipText("Create a New Item");
    setImageDescriptor(Activator.getImageDescriptor("icons/Add Document 3 32 n p.png"));
    setDisabledImageDescriptor(Activator.getImageDescriptor("icons/Add Document 3 32 d p.png"));
  }

  @Override
  protected void populateMenu() {
    addAction(AppActionBarAdvisor.getInstance().newFolderAction);
    // Index -1 makes Separator.fill append at the end, so it lands after the folder entry added
    // just before.
    new Separator().fill(menu, -1);
    addAction(AppActionBarAdvisor.getInstance().newNoteAction);
    addAction(AppActionBarAdvisor.getInstance().newCardAction);
    addAction(AppActionBarAdvisor.getInstance().newPasswordAction);
    addAction(AppActionBarAdvisor.getInstance().newBookmarkAction);
    addAction(AppActionBarAdvisor.getInstance().newContactAction);
    addAction(AppActionBarAdvisor.getInstance().newCreditCardAction);
  }
}
