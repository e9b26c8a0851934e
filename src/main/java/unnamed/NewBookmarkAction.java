/*
 * Action labeled Bookmark that asks the workbench controller to create a new item of the bookmark
 * type.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;

public class NewBookmarkAction
      extends Action
{
   public static final String NEW_BOOKMARK_ID = "com.fensalix.bfolders.newBookmark";

   public NewBookmarkAction()
   {
      super("Bookmark");
      // One constant serves as both the action id and the command definition id, linking the
      // action to a command and its key binding.
      this.setId(NEW_BOOKMARK_ID);
      this.setActionDefinitionId(NEW_BOOKMARK_ID);
      setImageDescriptor(Activator.getImageDescriptor("icons/items/Web Link 16 n p.png"));
      setDisabledImageDescriptor(Activator.getImageDescriptor("icons/items/Web Link 16 d p.png"));
   }

   public void run()
   {
      WorkbenchController.getInstance().newItem("jla:Bookmark");
   }

}
