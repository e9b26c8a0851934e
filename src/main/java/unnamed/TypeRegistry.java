package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The item types by type key. Loading this class loads the seven type definitions, which
 * register themselves.
 */
public class TypeRegistry
{
  /**
   * Raw map from type key to TypeInfo, filled only by TypeInfo constructors.
   */
  public static final Map types = new HashMap();

  static {
    // Reading these fields loads their classes, which construct and register the definitions;
    // types must already exist.
    Object[] all = { FolderUtils.FOLDER_DEF, NoteSupport.NOTE_TYPE, CardDefinition.cardDefinition,
        LoginFieldSet.passwordType, BookmarkSupport.BOOKMARK_TYPE, ContactFields.CONTACT_TYPE,
        CreditCardTypes.CREDIT_CARD };
  }
}
