package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The node tree behind DataStore. Every Object handed out is a NodeRecord. Each change records a
 * replication entry through the owner (0 content, 1 parent, 2 child order), so sync sees it.
 */
class DocumentEditor
{
  private static final String LICENSE_NODE = "jlc:license";

  private RepositoryInitializer owner;

  DocumentEditor(RepositoryInitializer owner)
  {
    this.owner = owner;
  }

  private static NodeRecord node(Object o)
  {
    // Throws ClassCastException for any object not handed out by this editor.
    return (NodeRecord)o;
  }

  Object getRoot()
  {
    return owner.dataNode;
  }

  Object getChild(Object parent, String name) throws BaseRecordException
  {
    return node(parent).getNode(name);
  }

  Object getParent(Object child)
  {
    // The data root's parent is null (callers walk up until null).
    return child == getRoot() ? null : node(child).getParent();
  }

  ChildIterator getChildIterator(Object parent)
  {
    return new ChildIterator(node(parent).getNodes());
  }

  Object getChildAt(Object parent, int index)
  {
    return node(parent).getChild(index);
  }

  /** The index of child within parent, or -1 when child is null or not a child of parent. */
  int indexOfChild(Object parent, Object child)
  {
    return child == null ? -1 : node(parent).indexOfChild(node(child));
  }

  long getLongProperty(Object o, String key) throws BaseRecordException, ParseException
  {
    return node(o).getProperty(key).getLong();
  }

  void setLongProperty(Object o, String key, long value)
  {
    node(o).setProperty(key, value);
    owner.writeEntry(node(o), 0);
  }

  /** The value as a string, or null when the property is absent. */
  String getStringProperty(Object o, String key)
  {
    Property prop = node(o).findProperty(key);
    return prop == null ? null : prop.getString();
  }

  /** A null value removes the property. */
  void setStringProperty(Object o, String key, String value) throws ParseException
  {
    node(o).setStringProperty(key, value);
    owner.writeEntry(node(o), 0);
  }

  boolean getBooleanProperty(Object o, String key) throws BaseRecordException
  {
    return node(o).getProperty(key).getBoolean();
  }

  void setBooleanProperty(Object o, String key, boolean value)
  {
    node(o).setProperty(key, value);
    owner.writeEntry(node(o), 0);
  }

  /** Sets the given flag (a mixin type) on the node; DataStore.removeKey and copies use it. */
  void addMixin(Object o, String flag)
  {
    node(o).addMixin(flag);
    owner.writeEntry(node(o), 0);
  }

  /** The names of the item's own properties, without the jcr: and M: bookkeeping ones. */
  List listPropertyNames(Object o)
  {
    List names = new ArrayList();
    ItemIterator it = node(o).getProperties();
    while (it.hasNext()) {
      String name = it.nextProperty().getName();
      if (!name.startsWith("jcr:") && !name.startsWith(MembershipStore.PREFIX)) {
        names.add(name);
      }
    }
    return names;
  }

  String getPrimaryType(Object o)
  {
    return node(o).getPrimaryType().getValue();
  }

  boolean hasMixin(Object o, String name)
  {
    return node(o).hasMixin(name);
  }

  void removeMixin(Object o, String name)
  {
    node(o).removeMixin(name);
    owner.writeEntry(node(o), 0);
  }

  String[] getMixinNames(Object o)
  {
    StringHolder[] types = node(o).getMixinTypes();
    String[] names = new String[types.length];
    for (int i = 0; i < types.length; i++) {
      names[i] = types[i].getValue();
    }
    return names;
  }

  NodeId getUuid(Object o) throws ProtocolException
  {
    return node(o).getUuid();
  }

  void setUuid(Object o, NodeId id)
  {
    // Unlike the other setters, this records no replication entry.
    node(o).setId(id);
  }

  /** Adds a referenceable child of the given type, with the given uuid or a new one. */
  Object addReferenceableNode(Object parent, String name, String type, NodeId id)
  {
    NodeRecord child = node(parent).addNode(name, type);
    // Added before any entry is written, so the content entry includes the mixin.
    child.addMixin(NodeRecord.REFERENCEABLE_MIXIN);
    if (id != null) {
      child.setId(id);
    }
    // Three entries: the new node's content and its parent, then the parent's changed child order.
    owner.writeEntry(child, 0);
    owner.writeEntry(child, 1);
    owner.writeEntry(node(parent), 2);
    return child;
  }

  /** Moves child to the end of parent's children; a move below itself throws ProtocolException. */
  void reparentNode(Object child, Object parent)
  {
    moveNode(child, parent, null, false);
  }

  /** Moves child into parent next to target (before it or after it); a null target appends. */
  void moveNode(Object child, Object parent, Object target, boolean before)
  {
    // Read before the move, because afterwards getParent returns the new parent.
    NodeRecord oldParent = node(child).getParent();
    if (target == null) {
      node(parent).addChild(node(child));
    }
    else {
      node(parent).insertBefore(node(child), node(target), before);
    }
    moved(node(child), oldParent, node(parent));
  }

  private void moved(NodeRecord child, NodeRecord oldParent, NodeRecord parent)
  {
    // A reorder within one parent changes only that parent's child order. A real move also records
    // the child's new parent and the old parent's shortened list.
    if (oldParent != parent) {
      owner.writeEntry(child, 1);
      owner.writeEntry(oldParent, 2);
    }
    owner.writeEntry(parent, 2);
  }

  /** Removes the node and its subtree, leaving a ghost of each removed node for sync. */
  void deleteTree(Object o)
  {
    // Taken before remove, while the node is still attached.
    NodeRecord parent = node(o).getParent();
    // Ghosts are made before removal because they copy the uuid and list data of each live node.
    leaveGhosts(node(o));
    node(o).remove();
    owner.writeEntry(parent, 2);
  }

  private void leaveGhosts(NodeRecord n)
  {
    NodeIterator it = n.getNodes();
    // Children first, so every descendant gets its own ghost, deepest nodes first.
    while (it.hasNext()) {
      leaveGhosts(it.nextNode());
    }
    NodeRecord ghost = owner.ghostsNode.addNode("", RepositoryInitializer.JLC_GH);
    ghost.setId(n.getUuid());
    // The ghost keeps the removed node's uuid and its list 0.
    MembershipStore.writeList(ghost, MembershipStore.readList(n, 0), 0);
    owner.writeEntry(ghost, 0);
  }

  /** The modification time of the node. */
  long getModifiedTime(Object o) throws BaseRecordException, ParseException
  {
    // Read from the MembershipStore bookkeeping data (slot 0), not from a regular property.
    return MembershipStore.readCount(node(o), 0);
  }

  boolean isModified()
  {
    ReadSession session = owner.getRepository();
    // True while either pending list of the session holds an entry.
    return !session.pendingSaves.isEmpty() || !session.pendingDeletes.isEmpty();
  }

  void flush()
  {
    owner.save();
  }

  void reset()
  {
    owner.reset();
  }

  /** The node holding the license data, created on first use. */
  NodeRecord getLicenseNode()
  {
    try {
      return owner.sysNode.getNode(LICENSE_NODE);
    }
    catch (BaseRecordException e) {
      // BaseRecordException from getNode is taken to mean the node has not been created yet.
      return owner.sysNode.addNode(LICENSE_NODE);
    }
  }
}
