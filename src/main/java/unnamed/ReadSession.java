/*
 * Works as a unit of work over a Repository. Nodes read through loadNode are cached by NodeRef,
 * changed and new nodes are queued in pendingSaves, and node and blob deletions are queued in
 * pendingDeletes. commit writes both queues to the repository and flushes, while refresh throws
 * them away and evicts the affected nodes from the cache. close refreshes and then drops every
 * reference.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks pending node saves and deletes on top of a repository,
 * with a cache of loaded nodes.
 */
public class ReadSession {

  Repository repository;
  List pendingSaves = new ArrayList();
  List pendingDeletes = new ArrayList(0);
  HashMap nodeCache = new HashMap();

  public ReadSession(Repository s) {
    repository = s;
  }

  void close() {
    refresh();
    // After close every field is null, so any later call that uses a field fails.
    repository = null;
    pendingSaves = null;
    pendingDeletes = null;
    nodeCache = null;
  }

  public Repository getStore() {
    return repository;
  }

  public NodeRecord getRootNode() throws StorageException, FormatException, CorruptedDatabaseException {
    // if no root node, exit with exception
    NodeRecord root;
    try {
      // A NodeNotFoundException during the lookup is reported as CorruptedDatabaseException "no root node".
      root = loadNode(repository.root);
    } catch (NodeNotFoundException e) {
      throw new CorruptedDatabaseException("no root node");
    }
    return root;
  }

  public NodeRecord getNodeByPath(String arg) throws StorageException, FormatException, CorruptedDatabaseException, ParseException, MissingChildException  {
    return getNodeByPath(NodeId.parse(arg));
  }

  NodeRecord getNodeByPath(NodeId arg) throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
    return findInSubtree(getRootNode(), arg);
  }

  NodeRecord findInSubtree(NodeRecord root, NodeId arg) throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
    // depth-first search by jcr:uuid
    NodeIterator i = root.getNodes();
    // Each child is tested before its own subtree, and that subtree is searched before the next
    // sibling. A null result means no node in the tree has that uuid, and getNodeByPath passes
    // that null on.
    while (i.hasNext()) {
      NodeRecord n = (NodeRecord)i.next();
      Property idProp = (Property)n.properties.get("jcr:uuid");
      if (idProp != null) {
        if (idProp.getAsReference().equals(arg)) {
          return n;
        }
      }
      NodeRecord result = findInSubtree(n, arg);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  NodeRef findNodeById(int identity) {
    // NodeRef compares by identity, so the cache can only be hit with the very instance used as
    // its key. This scan finds that instance by id, and a miss returns a new NodeRef that is not
    // in the cache.
    Iterator i = nodeCache.keySet().iterator();
    while (i.hasNext()) {
      NodeRef next = (NodeRef)i.next();
      if (next.matches(identity)) {
        return next;
      }
    }
    NodeRef dummy = NodeRef.create(identity);

    return dummy;
  }

  NodeRecord loadNode(NodeRef identity) throws StorageException, FormatException, CorruptedDatabaseException, NodeNotFoundException {
    // A cache hit returns the same NodeRecord instance; a miss loads from the repository and
    // throws NodeNotFoundException when nothing comes back.
    NodeRecord n = (NodeRecord)nodeCache.get(identity);
    if (n == null) {
      n = (NodeRecord)repository.loadNode(identity, this);
      if (n == null) {
        throw new NodeNotFoundException(identity.toString());
      }
      nodeCache.put(identity, n);
    }
    return n;
  }

  void cacheNode(NodeRef identity, NodeRecord node) {
    nodeCache.put(identity, node);
  }

  void stageSave(NodeRecord n) {
    // A node queued twice is written only once.
    if (!pendingSaves.contains(n)) {
      pendingSaves.add(n);
    }
  }

  void stageDelete(BlobRef identity) {
    pendingDeletes.add(identity);
  }

  void stageRemove(NodeRecord n) {
    pendingDeletes.add(n);
    // Dropping the cache entry when the removal is staged makes a later loadNode for that id go to
    // the repository.
    nodeCache.remove(n.id);
  }

  public void commit() throws StorageException, RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException {
    // assign IDs to new nodes before any node is written
    for (int index = 0; index < pendingSaves.size(); index++) {
      NodeRecord n = (NodeRecord)pendingSaves.get(index);
      if (n.id.isTemporary()) {
        int newId = repository.reserveId();
        // setId changes the NodeRef in place, so the cache key and every holder of that reference
        // see the new persistent id.
        n.id.setId(newId);
      }
    }

    // now write out the pending nodes
    for (int index = 0; index < pendingSaves.size(); index++) {
      NodeRecord n = (NodeRecord)pendingSaves.get(index);
      repository.writeNode(n);
    }
    pendingSaves.clear();

    // Deletes run only after all saves are written, and flush comes last; if a call throws, the
    // list being processed is not cleared.
    for (int index = 0; index < pendingDeletes.size(); index++) {
      Object o = pendingDeletes.get(index);
      if (o instanceof BlobRef) {
        repository.deleteBlob((BlobRef)o);
      }
      else if (o instanceof NodeRecord) {
        NodeRecord n = (NodeRecord)o;
        repository.deleteNode(n);
      }
      else
        throw new AssertionError("unknown object to delete");
    }
    pendingDeletes.clear();

    repository.flush();
  }

  /** Drops all pending saves and deletes. */
  public void refresh() {
    // discard objects which need saving
    for (Iterator i = pendingSaves.iterator(); i.hasNext(); ) {
      NodeRecord node = (NodeRecord) i.next();
      // Evicting the cached copy makes the next loadNode read the stored version instead of the
      // discarded changes.
      nodeCache.remove(node.id);
      node.discard();
    }
    pendingSaves.clear();

    // release blobs and discard nodes pending deletion
    for (Iterator i = pendingDeletes.iterator(); i.hasNext(); ) {
      Object v = i.next();
      if (v instanceof BlobRef) {
        ((BlobRef)v).release();
      }
      else if (v instanceof NodeRecord) {
        NodeRecord node = (NodeRecord)v;
        // Nodes already discarded by the loop above are skipped.
        if (!node.isDiscarded()) {
          nodeCache.remove(node.id);
          node.discard();
        }
      }
      else {
        throw new AssertionError("unknown object");
      }
    }
    pendingDeletes.clear();
  }
}
