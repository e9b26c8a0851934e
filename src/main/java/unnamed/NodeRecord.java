/*
 * Holds one tree node in memory. It keeps the node's parent link and the child-id lists of the
 * parents the same when nodes are added, moved or removed. Records are made through the static
 * factories, which register them in the session cache, and children are kept only as NodeRef ids
 * that are resolved through store.loadNode when needed. Properties are Property objects keyed by
 * name and created on demand by getOrCreateProperty. write() and read() turn the record into a
 * byte stream and back. Mixin handling is tied to the uuid property, and discard() ends the
 * record's use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tree node record holding a name, a property map, a parent reference and an ordered list of child
 * ids. Each mutator stages a save through the session, except while read() is running.
 */
public class NodeRecord implements JcrNode
{

  /**
   * Default primary type given by addNode(String), stored with type code 7, the same code used for
   * the mixin name list.
   */
  private static final String UNSTRUCTURED_TYPE = "nt:unstructured";

  public static final String UUID_PROP = "jcr:uuid";
  
  public static final String PRIMARY_TYPE_PROP = "jcr:primaryType";

  static final String MIXIN_TYPES_PROP = "jcr:mixinTypes";

  public static final String REFERENCEABLE_MIXIN = "mix:referenceable";

  /**
   * Session that caches, loads and stages this node for writing; set to null by discard().
   */
  ReadSession store;
  
  String name; // jcr name
  
  /**
   * Keyed by property name, so each name maps to at most one Property, and setting a name again
   * reuses that Property.
   */
  Map properties = new HashMap();
  
  /**
   * Null only for a node without a parent; write() stores null as 0, and read() maps 0 back to
   * null.
   */
  NodeRef parentId;
  
  /**
   * The order of ids here is the child order used by getNodes, getChild, indexOfChild and write().
   */
  List childIds = new ArrayList();
  
  boolean updating; // true if inside read()
  
  /**
   * A temporary id from NodeRef.newTemporaryId() for new child nodes, or the id passed to
   * create(NodeRef, ReadSession).
   */
  NodeRef id;

  boolean discarded = false;

  /**
   * Recycles the node.  Releases all properties held by the node.
   */
  void discard()
  {
    // Each property is released before the map is dropped; afterwards any method that uses
    // properties, childIds or store throws NullPointerException.
    Iterator i = properties.values().iterator();
    while (i.hasNext()) {
      Property prop = (Property)i.next();
      prop.release();
    }
    
    // Null out everything for safety
    this.store = null;
    this.name = null;
    this.properties = null;
    this.parentId = null;
    this.childIds = null;
    this.id = null;
    
    // We shall be carefull never to use this node again
    this.discarded = true;
  }
  
  /**
   * Used for new children only; the temporary id is registered in the cache by createNode.
   */
  private NodeRecord(String name, NodeRef parentId, ReadSession store)
  {
    this(store);
    this.name = name;
    this.parentId = parentId;
    this.id = NodeRef.newTemporaryId();
  }
  
  /**
   * Sets only the session; name, id and parent stay null until a factory or read() fills them.
   */
  private NodeRecord(ReadSession store)
  {
    this.store = store;
  }
  
  /**
   * The root has an empty name and a null parentId, so write() writes 0 as its parent.
   */
  static NodeRecord create(NodeRef nodeId, ReadSession session)
  {
    NodeRecord node = new NodeRecord(session);
    node.id = nodeId;
    node.name = "";
    // Registers the record in the session cache under the given id.
    session.cacheNode(node.id, node);
    return node;
  }
  
  static NodeRecord createNode(String name, NodeRef parentId, ReadSession session)
  {
    // No save is staged here; addNode stages the saves for both the child and this node.
    NodeRecord node = new NodeRecord(name, parentId, session);
    session.cacheNode(node.id, node);
    return node;
  }

  /**
   * Changes only this side of the link; the callers update the old and new parents' child lists
   * themselves.
   */
  void setParentId(NodeRef parent)
  {
    parentId = parent;
    save();
  }

  /**
   * Order matters. The node leaves its old parent's list, then its parent id is changed, then it
   * is added here, and each step stages a save. A node without a parent fails in getParent() with
   * NodeNotFoundException.
   */
  public void addChild(NodeRecord node) throws NodeNotFoundException, ProtocolException
  {
    if (node == null) throw new IllegalArgumentException();
    
    // The check runs before anything changes, so a rejected move leaves both parents and the node
    // untouched.
    assertNotAncestor(node);

    NodeRef id = node.id; // The id of the node being moved
    NodeRecord oldParent = node.getParent();
    
    // The id is removed before it is added again so it appears only once; for children [a, b, c],
    // addChild(a) gives [b, c, a].
    if (oldParent == this) {
      // Same parent, so we just move within list
      childIds.remove(id);
    }
    else {
      // children list is updated
      oldParent.removeChildId(id);
      node.setParentId(this.id);
    }
    
    // But we have to save this node again
    childIds.add(id);
    // The moved node and the old parent staged their own saves through setParentId and
    // removeChildId, so only this node's new list is left to save.
    save();
  }

  public void prependChild(NodeRecord node) throws NodeNotFoundException, ProtocolException
  {
    // Same steps as addChild, but the id goes to the front: for [a, b, c], prependChild(c) gives
    // [c, a, b].
    assertNotAncestor(node);

    NodeRef id = node.id; // The id of the node being moved
    NodeRecord oldParent = node.getParent();
    
    if (oldParent == this) {
      // Same parent, so we just move within list
      childIds.remove(id);
    }
    else {
      // children list is updated
      oldParent.removeChildId(id);
      node.setParentId(this.id);
    }
    
    // But we have to save this node again
    childIds.add(0, id);
    save();
  }
  
  /**
   * Walks up from this node's parent; true if the given node is one of this node's ancestors.
   */
  private boolean isAncestorOf(NodeRecord node) {
    // Walks up until the given node is met. Passing the root makes getParent() throw
    // NodeNotFoundException, which means "not an ancestor"; any other failure propagates.
    try {
      NodeRecord parent = getParent();
      while (parent != node) {
        parent = parent.getParent();
      }
      return true;
    }
    catch (Exception e) {
      if (e instanceof NodeNotFoundException) {
        return false;
      }
      // Any failure other than NodeNotFoundException, checked or not, is thrown again unchanged.
      throw rethrow(e);
    }
  }

  private void assertNotAncestor(NodeRecord node) throws ProtocolException {
    // The move is rejected when the node is this record itself or lies above it. For root → A → B,
    // B.addChild(A) finds A as B's parent and throws, because the move would make a cycle.
    if (node == this || isAncestorOf(node)) {
      // ERROR Can't move parent into child
      throw new ProtocolException();
    }
  }
  
  /**
   * Moves the node either before or after the given destination node
   * @param node
   * @param dest
   * @param before If true the move occurs before dest otherwise after
   */
  public void insertBefore(NodeRecord node, NodeRecord dest, boolean before) throws NodeNotFoundException, ProtocolException {
    // dest must already be a child of this node; otherwise IllegalArgumentException is thrown
    // before node is detached.
    if (node == null || dest == null) throw new IllegalArgumentException();
    assertNotAncestor(node);
    
    // This runs after the ancestor check, so moving this record relative to itself still throws.
    if (node == dest) {
      return;
    }
    if (indexOfChild(dest) < 0) throw new IllegalArgumentException();

    NodeRef id = node.id; // The id of the node being moved
    NodeRecord oldParent = node.getParent();
    
    if (oldParent == this) {
      // Same parent, so we just move within list
      childIds.remove(id);
    }
    else {
      // children list is updated
      oldParent.removeChildId(id);
      node.setParentId(this.id);
    }

    // The index is found after the removal, because removing the moved node can shift dest to the
    // left. For [a, b, c, d], moving a after c removes a to give [b, c, d], finds c at 1 and
    // inserts at 2, giving [b, c, a, d].
    int destIndex = childIds.indexOf(dest.id);
    if (before) {
      childIds.add(destIndex, id);
    }
    else {
      childIds.add(destIndex+1, id);
    }
    save();
  }

  public int indexOfChild(NodeRecord node) {
    // Returns -1 when the node is not a child; matching uses NodeRef equality, not identity of the
    // records.
    return childIds.indexOf(node.id);
  }

  public NodeRecord addNode(String name) throws ParseException
  {
    // Names are not checked for uniqueness. The child is linked to this node's id and added to the
    // end of the list, and both records stage a save.
    NodeRecord child = createNode(name, id, store);
    childIds.add(child.id);
    child.setProperty(PRIMARY_TYPE_PROP, UNSTRUCTURED_TYPE, 7);
    child.save();
    save();
    return child;
  }
  
  void removeChildId(NodeRef childId) throws NodeNotFoundException 
  {
    // An id that is not in the list throws NodeNotFoundException and stages no save.
    if (!childIds.remove(childId))
      throw new NodeNotFoundException();
    save();
  }

  public NodeRecord addNode(String name, String type)
      throws ParseException
  {
    // The default primary type set by addNode(name) is replaced here, and a ParseException is
    // turned into an AssertionError.
    NodeRecord child = addNode(name);
    Property primaryType = child.getOrCreateProperty(PRIMARY_TYPE_PROP);
    try {
      primaryType.setStringAs(type, 7);
    }
    catch (ParseException e) {
      throw new AssertionError("Cannot set primary node type");
    }
    return child;
  }

  public NodeIterator getNodes()
  {
    // The iterator runs over childIds itself, not over a copy.
    return new NodeIterator(this, childIds.iterator(), childIds.size());
  }
  
  public int getChildCount()
  {
    return childIds.size();
  }
  
  public NodeIterator findNodes(boolean children, String propName, NodeId uuid)
      throws StorageException, FormatException, CorruptedDatabaseException,
      MissingChildException
  {
    List matches = new ArrayList();
    // Visits this node before its children, depth first. With children set, it searches every
    // descendant, not only the direct children. A node matches when its named property refers to
    // uuid.
    collectMatches(matches, children, propName, uuid);
    return new NodeIterator(this, matches.iterator(), matches.size());
  }

  private void collectMatches(List matches, boolean children, String propName,
      NodeId uuid) throws StorageException, FormatException,
      CorruptedDatabaseException, MissingChildException
  {
    Property prop = (Property)properties.get(propName);
    if (prop != null) {
      if (uuid.equals(prop.getAsReference())) {
        matches.add(this.id);
      }
    }
    if (children) {
      NodeIterator it = getNodes();
      while (it.hasNext()) {
        NodeRecord child = (NodeRecord)it.nextNode();
        child.collectMatches(matches, children, propName, uuid);
      }
    }
  }
  
  public String dump() throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
    StringBuffer out = new StringBuffer();
    appendTree(out, 0);
    return out.toString();
  }
  
  private void appendTree(StringBuffer out, int level) throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
    // Indents by one space per level and ends each line with CRLF, so a grandchild of the starting
    // node is indented by two spaces.
    for (int i = 0; i< level; i++) {
      out.append(" ");
    }
    out.append(this.toString());
    out.append("\r\n");
    
    NodeIterator it = getNodes();
    while (it.hasNext()) {
      NodeRecord child = (NodeRecord)it.nextNode();
      child.appendTree(out, level + 1);
    }
  }
  
  public NodeIterator findNodesByProperty(String propName, int type, Object value)
  throws StorageException, FormatException, CorruptedDatabaseException, NodeNotFoundException, ProtocolException
{
    List matches = new ArrayList();
    // Only direct children are searched, each loaded by id, and children without the property are
    // skipped. Only type 1, string equality, is accepted. An unsupported type throws only when a
    // child with the property is found, so with no such child the result is simply empty.
    Iterator i = childIds.iterator();
    while (i.hasNext()) {
      NodeRef id = (NodeRef)i.next();
      NodeRecord rec = store.loadNode(id);
      Property prop = (Property)rec.properties.get(propName);
      if (prop == null) {
        continue;
      }
      switch (type) {
        case 1:
          String str = (String)value;
          if (str.equals(prop.getString())) {
            matches.add(id);
          }
          break;
        default:
          throw new IllegalArgumentException();
      }
    }
    return new NodeIterator(this, matches.iterator(), matches.size());
  }

  public NodeRecord getNode(String name) throws BaseRecordException,
      StorageException, FormatException, CorruptedDatabaseException,
      MissingChildException
  {
    // Returns the first child in list order whose name matches, loading each child in turn. An id
    // that cannot be loaded becomes MissingChildException, and a missing name becomes
    // BaseRecordException.
    Iterator i = childIds.iterator();
    while (i.hasNext()) {
      NodeRef nodeId = (NodeRef)i.next();
      NodeRecord child;
      try {
        child = this.store.loadNode(nodeId);
      }
      catch (NodeNotFoundException e) {
        throw new MissingChildException(e);
      }
      if (child.name.equals(name)) {
        return child;
      }
    }
    throw new BaseRecordException(name); // Not found
  }

  public NodeRecord getChild(int index) throws StorageException,
      FormatException, CorruptedDatabaseException, MissingChildException,
      NodeNotFoundException
  {
    // Only the upper bound is checked here; a negative index reaches childIds.get, which throws
    // IndexOutOfBoundsException.
    if (index >= childIds.size())
      throw new NodeNotFoundException();

    NodeRef childId = (NodeRef)childIds.get(index);
    try {
      return this.store.loadNode(childId);
    }
    catch (NodeNotFoundException e) {
      throw new MissingChildException(e);
    }
  }

  /**
   * Removes by name directly and stages a save. clearPropertyByName instead goes through
   * Property.detach and ignores a name that is absent.
   */
  void removeProperty(Property prop) {
    properties.remove(prop.getName());
    save();
  }
  
  void clearPropertyByName(String name) {
    Property prop = (Property)properties.get(name);
    if (prop != null) prop.detach();
  }

  void putProperty(Property prop) {
    // Replaces any Property with the same name and stages a save; during read() the save is
    // skipped.
    properties.put(prop.getName(), prop);
    save();
  }
  
  void save()
  {
    // Skipped during read(); otherwise the session decides when the node is written.
    if (!updating) {
      store.stageSave(this);
    }
  }
  
  static NodeRecord create(ReadSession store) {
    return new NodeRecord(store);
  }
  
  public ItemIterator getProperties() {
    // HashMap values come in no fixed order, so write() and toString() list properties in no set
    // order.
    Collection props = this.properties.values();
    return new ItemIterator(props);
  }

  public Property getProperty(String name) throws BaseRecordException
  {
    // Throws for a missing name, while findProperty returns null.
    Property prop = (Property)this.properties.get(name);
    if (prop == null) {
      throw new BaseRecordException(name);
    }
    return prop;
  }

  public Property findProperty(String name) {
    return (Property)this.properties.get(name);
  }

  public Property setProperty(String name, byte[] bytes)
      throws ParseException
  {
    Property prop = this.getOrCreateProperty(name);
    prop.setBytes(bytes);
    return prop;
  }

  public Property setProperty(String name, String value, int type)
      throws ParseException
  {
    // A null value detaches any existing property and returns null, so a null is never stored.
    if (value == null) {
      Property prop = (Property)this.properties.get(name);
      if (prop != null) {
        prop.detach();
      }
      return null;
    }
    
    Property prop = this.getOrCreateProperty(name);
    prop.setStringAs(value, type);
    return prop;
  }
  
  public Property setStringProperty(String name, String value)
      throws ParseException
  {
    // Type code 1 is also the code that findNodesByProperty compares as a string.
    return setProperty(name, value, 1);
  }

  public Property setProperty(String name, long value)
  {
    Property prop = this.getOrCreateProperty(name);
    prop.setLong(value);
    return prop;
  }

  public Property setProperty(String name, double value)
  {
    Property prop = getOrCreateProperty(name);
    prop.setDouble(value);
    return prop;
  }

  public Property setProperty(String name, boolean value)
  {
    Property prop = getOrCreateProperty(name);
    prop.setBoolean(value);
    return prop;
  }

  public Property setProperty(String name, Calendar value)
  {
    Property prop = getOrCreateProperty(name);
    prop.setCalendar(value);
    return prop;
  }

  public Property setReference(String name, NodeRecord value)
      throws ProtocolException
  {
    Property prop = getOrCreateProperty(name);
    prop.setReferenceValue(value);
    return prop;
  }

  public Property setProperty(String name, NodeId value)
  {
    Property prop = getOrCreateProperty(name);
    prop.setAsValue(value);
    return prop;
  }
  
  public Property setProperty(String name, Object[] values, int type)
      throws ParseException, ProtocolException {
    Property prop = (Property)properties.get(name);
    // A null or empty array removes the property and returns null. A new property is built with
    // its values and added, and an existing one is updated in place.
    if (values == null || values.length == 0) {
      if (prop != null) {
        // Remove property
        prop.detach();
      }
      return null;
    }
    
    if (prop == null) {
      prop = new Property(name, type, values, this);
      putProperty(prop);
    }
    else {
      prop.setValues(values, type);
    }
    return prop;
  }

  Property getOrCreateProperty(String name)
  {
    // A new Property is added to the map and staged for saving before the caller sets its value.
    Property prop = (Property)properties.get(name);
    if (prop == null) {
      prop = new Property(name, this);
      putProperty(prop);
    }
    return prop;
  }

  public String getUuidString() throws ProtocolException {
    return getUuid().toString();
  }

  
  
  public StringHolder getPrimaryType() {
    try {
      // A missing property's BaseRecordException escapes undeclared through rethrow, and a
      // ParseException is wrapped in StoreException.
      Property prop = getProperty(NodeRecord.PRIMARY_TYPE_PROP);
      try {
        return new StringHolder(prop.getString());
      }
      catch (Exception e) {
        if (e instanceof ParseException) {
          throw new StoreException("Cannot get the value of " + NodeRecord.PRIMARY_TYPE_PROP, (ParseException)e);
        }
        throw e;
      }
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }
  
  public void setId(NodeId uuid) {
    // Replaces any existing uuid property without checking for one; type code 9 is the same code
    // ensureUuid uses.
    putProperty(new Property(UUID_PROP, 9, uuid, this));
  }

  public void addMixin(String name) throws StorageException, CorruptedDatabaseException, ParseException, ProtocolException, BlobException {
    // A uuid is created only for the referenceable mixin, and only when that mixin is not already
    // listed.
    if (REFERENCEABLE_MIXIN.equals(name)) {
      if (!hasMixin(name)) {
        ensureUuid();
      }
    }
    appendMixin(name);
  }
  
  void appendMixin(String name) throws StorageException, CorruptedDatabaseException, ParseException, ProtocolException, BlobException {
    Property prop = (Property)properties.get(MIXIN_TYPES_PROP);
    if (prop == null) {
      putProperty(new Property(MIXIN_TYPES_PROP, 7, new Object[] { name }, this));
    }
    else {
      try {
        Object[] types = prop.getValues();
        // The whole list is rewritten and duplicates are skipped: adding b to [a] gives [a, b],
        // and adding a again keeps [a].
        ArrayList lst = new ArrayList(Arrays.asList(types));
        if (!lst.contains(name)) {
          lst.add(name);
        }
        prop.setValues(lst.toArray(), 7);
      }
      catch (ParseException e) {
        throw new Error("Cannot add mixin type", e);    // Should not-happen
      }
    }
  }
  
  public void removeMixin(String name) throws StorageException, CorruptedDatabaseException, ProtocolException, BlobException, ServiceException {
    try {
      // Without a mixin list, the call throws ServiceException carrying the mixin name. A name
      // that is not listed still rewrites the list unchanged, and removing the referenceable mixin
      // also clears the uuid.
      Property prop = getProperty(MIXIN_TYPES_PROP);
      try {
        Object[] types = prop.getValues();
        ArrayList lst = new ArrayList(Arrays.asList(types));
        lst.remove(name);
        prop.setValues(lst.toArray(), 7);
        
        if (REFERENCEABLE_MIXIN.equals(name)) {
          removeUuid();
        }
      }
      catch (ParseException e) {
        throw new Error("Cannot remove mixin type", e);    // Should not-happen
      }
    }
    catch (BaseRecordException e) {
      throw new ServiceException(name);
    }
  }

  private void ensureUuid() {
    Property prop = findProperty(UUID_PROP);
    // An existing uuid is kept, so adding the mixin again never changes the node's identity.
    if (prop == null) {
      NodeId uuid = NodeId.generate();
      putProperty(new Property(UUID_PROP, 9, uuid, this));
    }
  }
  
  private void removeUuid() {
    clearPropertyByName(UUID_PROP);
  }

  public boolean hasMixin(String name) throws StorageException, CorruptedDatabaseException, ParseException, BlobException {
    Object[] types;
    try {
      // An absent mixin property means no mixins, so the result is false rather than an exception.
      Property prop = getProperty(MIXIN_TYPES_PROP);
      types = prop.getValues();
    }
    catch (BaseRecordException e) {
      return false;
    }
    if (Arrays.asList(types).indexOf(name) > -1) {
      return true;
    }
    return false;
  }
  
  public StringHolder[] getMixinTypes() throws StorageException, CorruptedDatabaseException, ParseException, BlobException {
    Object[] types;
    try {
      Property prop = getProperty(MIXIN_TYPES_PROP);
      types = prop.getValues();
    }
    catch (BaseRecordException e) {
      // An absent mixin property gives an empty array, and each stored value is treated as a
      // String.
      return new StringHolder[0];
    }
    StringHolder[] out = new StringHolder[types.length];
    for (int i = 0; i< out.length; i++) {
      out[i] = new StringHolder((String)types[i]);
    }
    return out;
  }

  public NodeId getUuid() throws ProtocolException {
    try {
      // The uuid property is read as a reference; a node without one gets ProtocolException.
      return getProperty(UUID_PROP).getAsReference();
    }
    catch (BaseRecordException e) {
      throw new ProtocolException("node is not refereneable");
    }
  }

  /**
   * Releases the blob references held by the node's binary properties.
   */
  void prepare() throws StorageException, AppException, StorageStateException, CorruptedDatabaseException {
    ItemIterator it = getProperties();
    while (it.hasNext()) {
      Property prop = (Property)it.nextProperty();
      // Type code 2 properties hold BlobRef values, and every ref is released, whether the
      // property holds one or many.
      if (prop.getType() == 2) {
        if (prop.multiValue) {
          Object[] refs = (Object[])prop.value;
          for (int i = 0; i< refs.length; i++) {
            BlobRef ref = (BlobRef)refs[i];
            store.repository.releaseBlob(ref);
          }
        }
        else {
          BlobRef ref = (BlobRef)prop.value;
          store.repository.releaseBlob(ref);
        }
      }
    }
  }

  /**
   * Layout: UTF name, property count, properties, parent id (0 for none), child count, child ids.
   * read() reads the fields in this order.
   */
  void write(DataOutputStream out) throws StorageException
  {
    try {
      // writeUTF accepts at most 65535 bytes of modified UTF-8, and a longer name fails with
      // UTFDataFormatException, an IOException that becomes StorageException.
      out.writeUTF(name);
  
      //
      // Serialize property definitions
      //
  
      ItemIterator it = getProperties();
      out.writeInt(it.getSize());
  
      while (it.hasNext()) {
        Property prop = (Property)it.nextProperty();
        prop.write(out);
      }
  
      //
      // Store parent
      //
      if (parentId == null) {
        out.writeInt(0);
      }
      else {
        // Only the parent's integer key is written, not the parent record.
        out.writeInt(parentId.getKey());
      }
      
      //
      // Serialize child node list
      //
  
      int len = childIds.size();
      out.writeInt(len);
  
      for (int i = 0; i < len; i++) {
        // Children are written as keys in list order, which keeps their order on reading.
        out.writeInt(((NodeRef)childIds.get(i)).getKey());
      }
  
    }
    catch (IOException e) {
      throw new StorageException(e);
    }
  }

  void read(DataInputStream in) throws StorageException, FormatException
  {
    // Setting updating stops the save() that putProperty would stage for each property read, and
    // the finally block clears it even when reading fails.
    updating = true;
    try {
      name = in.readUTF();
  
      //
      // Read property definitions
      //
  
      int propcnt = in.readInt();
      for (int i = 0; i < propcnt; i++) {
        Property prop = new Property(this);
        prop.read(in);
        putProperty(prop);
      }
  
      int parent = in.readInt();
      if (parent == 0) {
        parentId = null;
      }
      else {
        // Parent and child keys are mapped to NodeRefs through the session, and the records
        // themselves are not loaded here.
        parentId = store.findNodeById(parent);
      }
      
      //
      // Read child nodes list
      //
      int childcnt = in.readInt();
      for (int i = 0; i < childcnt; i++) {
        int childId = in.readInt();
        NodeRef ref = store.findNodeById(childId);
        childIds.add(ref);
      }
    }
    catch (EOFException e) {
      throw new FormatException(e);
    }
    catch (UTFDataFormatException e) {
        throw new FormatException(e);
    }
    catch (IOException e) {
      throw new StorageException(e);
    } 
    finally {
      updating = false;
    }
  }

  public String toString() {
    String uuidStr = null;
    // A node without a uuid shows a placeholder, and a DnsBaseException is shown through its own
    // toString.
    try {
      uuidStr = getUuidString();
    }
    catch (ProtocolException e) {
      uuidStr = "[NO NODE_UUID]";
    }
    catch (DnsBaseException e) {
      uuidStr = e.toString();
    }
    StringBuffer msg = new StringBuffer();
    msg.append("Name: ");  msg.append(name);
    msg.append(" NODE_UUID: "); msg.append(uuidStr);
    msg.append(" Properties: ");
    
    ItemIterator it = getProperties();
    while (it.hasNext()) {
      Property p = (Property)it.nextProperty();
      msg.append("(");
      msg.append(p.toString());
      msg.append(")");
    }
    return msg.toString();
  }

  public String getName()
  {
    return this.name;
  }

  public void setLabel(String name)
  {
    // Renames and stages a save, with no check that the name is unique among siblings.
    this.name = name;
    save();
  }

  public NodeRecord getParent() {
    try {
      if (this.parentId == null) {
        // The root has no parent; the checked NodeNotFoundException escapes undeclared through
        // rethrow.
        throw new NodeNotFoundException(); // Has no parent
      }
      // Failures from loadNode also leave through rethrow unchanged, checked or not.
      return this.store.loadNode(this.parentId);
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }
  
  public void remove()
      throws StorageException, FormatException, CorruptedDatabaseException,
      MissingChildException, NodeNotFoundException
  {
    // The children are copied first because each child's remove() calls removeChildId on this
    // node, which changes childIds while the live iterator is still in use.
    ArrayList children = new ArrayList(this.childIds.size());
    NodeIterator it = getNodes();
    while (it.hasNext()) {
      children.add(it.nextNode());
    }
    for (int i = 0; i< children.size(); i++) {
      NodeRecord rec = (NodeRecord)children.get(i);
      rec.remove();
    }
    
    // Children are removed depth first before this node leaves its parent; on a node without a
    // parent, getParent throws NodeNotFoundException after the children are already gone.
    NodeRecord parent = this.getParent();
    parent.removeChildId(this.id);
    this.store.stageRemove(this);
  }
  
  boolean isDiscarded() {
    return this.discarded;
  }

  // Throws the given exception without it being declared
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type at each call site, so checked exceptions pass through;
    // callers write "throw rethrow(e)" so the compiler sees the method end there.
    throw (T) thrown;
  }
}
