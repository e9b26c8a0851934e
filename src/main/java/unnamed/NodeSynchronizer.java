/*
 * Keeps a node tree in a RepositoryInitializer session in step with items exchanged as NodeState
 * records, matched by node UUID and compared by version vector. Nodes are looked up under the data
 * root first, then under the ghosts node, whose direct children count as removed. query and
 * diffNodes compare the vector that MembershipStore holds per item type against a given vector;
 * toItems builds typed items (0 Document, 1 StreamedRecord, 2 ListAttributeSet) and updateNodes
 * and applyChanges write them back. Each write pass opens a vector with session.newBatch, merges
 * every applied header into it and ends with commitBatch. assertTreesEqual is a static check that
 * throws on the first difference between two subtrees.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeSynchronizer {

    /**
     * Package-private; the methods read its dataNode, ghostsNode and repository fields directly.
     */
    RepositoryInitializer session;

    public NodeSynchronizer ( RepositoryInitializer session ) {
        this.session = session;
    }

    public void flush () 
    throws BaseRecordException, StorageException, 
            FormatException, RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException, ParseException, MissingChildException, OldFormatException, UnsupportedFormatException, ProtocolException, BlobException, ExportException {
        session.reset();
    }

    public RepositoryInitializer getSession () {
        return session;
    }

    public boolean matchesPassword ( byte[] password ) {
        return session.repository.getStore().verify( password );
    }

    public NodeRecord getRootNode () {
        return session.dataNode;
    }

    /**
     * The data tree is searched first, so a UUID present there wins over a ghost entry; null means
     * neither tree holds it.
     */
    public NodeRecord findNodeByUuid ( NodeId uuid )  throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {

        NodeRecord node;

        node = findChildByUuid( uuid, getRootNode() );

        if ( node != null )
            return node;

        node = findChildByUuid( uuid, session.ghostsNode );

        return node;
    }

    private NodeRecord findChildByUuid ( NodeId uuid, NodeRecord parent )  throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
        // Zero matches mean absent and one is the node; two or more are reported as corruption,
        // since a UUID must be unique.
        NodeIterator children = parent.findNodes( true, "jcr:uuid", uuid );

        if ( children.getSize() == 0 )
            return null;
        if ( children.getSize() == 1 ) {
            return children.nextNode();
        }

        throw new CorruptedDatabaseException( "Node UUID duplicate" );
    }

    /**
     * Update contents of nodes and their version vectors.
     */
    public void updateNodes ( List items, byte type ) 
            throws StorageException, FormatException, CorruptedDatabaseException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException {
        // The batch vector collects every state header, so commitBatch sees the combined version
        // of all nodes written in this pass.
        VersionVector common = session.newBatch();

        for ( Object ox : items ) {
            NodeState state = (NodeState) ox;

            NodeRecord node = findNodeByUuid( state.getId() );

            MembershipStore.writeState( node, state, type );

            common.merge( state.getHeader() );
        }

        session.commitBatch( common );
    }

    /**
     * Apply synchronized changes back into the local node tree.
     */
    public void applyChanges ( List items, byte type )
            throws StorageException, FormatException, DataException, CorruptedDatabaseException, ParseException, MissingChildException, NodeNotFoundException, ProtocolException, BlobException, ExportException {

        VersionVector common = session.newBatch();

        Iterator iterator = items.iterator();
        while ( iterator.hasNext() ) {
            // The try wraps one item at a time, so a ProtocolException skips only that item; the
            // rest are still applied and the batch still commits.
            try {
                BaseItem item = (BaseItem) iterator.next();

                NodeRecord node = findNodeByUuid( item.getMeta() );

                VersionVector vector = item.getExtras().getHeader();
                long count = item.getExtras().getVersion();

                if ( type == 0 ) {
                    Document document = (Document) item;

                    if ( document.isGroup() ) {
                        // recreate the node under the ghosts node unless it is already there
                        if ( !( node != null && isRemoved( node ) ) ) {
                            // An existing node outside the ghosts node has its children moved to
                            // the data root and is deleted before the replacement ghost is
                            // created.
                            if ( node != null )
                                removeChildren( node );
                            node = session.ghostsNode.addNode( "", "jlc:gh" );
                        }
                    } else if ( node == null ) {
                        // A non-group document with no local node becomes a new child of the data
                        // root with an empty name.
                        node = getRootNode().addNode( "" );
                    }
                    // Label and properties are rewritten for group and non-group documents alike.
                    writeNodeProperties( node, document );
                } else {
                    // Types 1 and 2 act on the node found by UUID; any other type value changes
                    // only the stored vector and count below.
                    switch ( type ) {
                    case 1:
                        StreamedRecord moved = (StreamedRecord) item;

                        moveNode( node, moved );
                        break;
                    case 2:
                        ListAttributeSet sync = (ListAttributeSet) item;

                        syncChildren( node, sync );
                        break;
                    default:
                        break;
                    }
                }

                // Stores the item's vector and version count for this type on the node, then
                // merges the vector into the batch; an item skipped by ProtocolException reaches
                // neither step.
                MembershipStore.writeListAndCount( node, vector, count, type );

                common.merge( vector );
            } catch ( ProtocolException x ) {
                // skip items that cannot be applied
            }
        }

        session.commitBatch( common );
    }

    private void removeChildren ( NodeRecord node ) 
            throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException, NodeNotFoundException, ProtocolException {
        NodeRecord root = getRootNode();
        // Children are gathered first, so the moves start only after the walk over node's children
        // has finished.
        List<NodeRecord> remove = new ArrayList<NodeRecord>();
        NodeIterator children = node.getNodes();
        while ( children.hasNext() )
            remove.add( children.nextNode() );
        for ( NodeRecord child : remove )
            root.addChild( child );
        node.remove();
    }

    /**
     * Identity comparison: getParent must return the very object held in session.ghostsNode.
     */
    private boolean isRemoved ( NodeRecord node ) {
        // A direct child of the ghosts node is a removed entry.
        if ( node.getParent() == session.ghostsNode )
            return true;
        return false;
    }

    private void writeNodeProperties ( NodeRecord node, Document item )  throws StorageException, CorruptedDatabaseException, ParseException, ProtocolException, BlobException {
        // Properties whose names start with "M:" survive both clearing and refilling; every other
        // property is replaced by the document's.
        node.setLabel( item.getLabel() );
        clearProperties( node );
        setProperties( node, item.listItems() );
    }

    private void clearProperties ( NodeRecord node ) {
        // Properties are detached only after the iteration ends, so the iterator is never walked
        // while the node is being changed.
        List<Property> removedProps = new ArrayList<Property>();

        ItemIterator props = node.getProperties();
        while ( props.hasNext() ) {
            Property prop = props.nextProperty();
            if ( !prop.getName().startsWith( "M:" ) )
                removedProps.add( prop );
        }

        for ( Property prop : removedProps )
            prop.detach();
    }

    private void setProperties ( NodeRecord node, ItemIterator props )
            throws StorageException, CorruptedDatabaseException, ParseException, ProtocolException, BlobException {
        while ( true ) {
            if ( !props.hasNext() )
                break;

            Property property = props.nextProperty();

            String name = property.getName();

            // Incoming "M:" properties are skipped, matching clearProperties, which leaves the
            // local ones in place.
            if ( name.startsWith( "M:" ) )
                continue;

            int type = property.getType();

            // Single values go by type code; codes 7, 8 and 10 are passed as strings together with
            // the code, and a code outside 1 to 10 writes nothing. Multi-valued properties are
            // copied in one call with their type.
            if ( !property.isMultiValue() )
                switch ( type ) {
                case 1:
                    node.setStringProperty( name, property.getString() );
                    break;
                case 2:
                    node.setProperty( name, property.getBytes() );
                    break;
                case 3:
                    node.setProperty( name, property.getLong() );
                    break;
                case 4:
                    node.setProperty( name, property.getDouble() );
                    break;
                case 5:
                    node.setProperty( name, property.getCalendar() );
                    break;
                case 6:
                    node.setProperty( name, property.getBoolean() );
                    break;
                case 7:
                    node.setProperty( name, property.getString(), 7 );
                    break;
                case 8:
                    node.setProperty( name, property.getString(), 8 );
                    break;
                case 9:
                    node.setProperty( name, property.getAsReference() );
                    break;
                case 10:
                    node.setProperty( name, property.getString(), 10 );
                    break;
                }
            else
                node.setProperty( name, property.getValues(), type );
        }
    }

    private void moveNode ( NodeRecord node, StreamedRecord item )
            throws StorageException, FormatException, DataException, CorruptedDatabaseException, MissingChildException, NodeNotFoundException, ProtocolException {

        // Reference check against the data root, which may never be moved.
        if ( getRootNode() == node )
            throw new DataException( "attempt to move sync root" );

        // The new parent is found by the UUID in the payload, under the data root or among ghost
        // entries.
        NodeRecord newParent = findNodeByUuid( item.getPayload() );
        if ( newParent == null )
            throw new DataException( "missing parent" );

        newParent.addChild( node );
    }

    /**
     * Returns null for a UUID found in neither tree.
     */
    private BaseItem toItem ( NodeId meta, int type )
    throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException, ProtocolException {
        NodeRecord node = findNodeByUuid( meta );
        if ( node == null ) {
            return null;
        }
        return createItem( node, type );
    }

    private BaseItem createItem ( NodeRecord node, int type )
            throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException, ProtocolException {
        switch ( type ) {
        case 0:
            return new Document( node );
        case 1:
            return new StreamedRecord( node );
        case 2:
            return new ListAttributeSet( node );
        default:
            // A type outside 0 to 2 fails here.
            throw new AssertionError();
        }
    }

    public List toItems ( List list, byte type ) 
    throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException, ProtocolException {
        List items = new ArrayList();

        for ( Object x : list ) {
            NodeState state = (NodeState) x;
            // toItem returns null for an unknown UUID; that state has no item here and is left out.
            BaseItem item = toItem( state.getId(), type );
            if ( item == null )
                continue;
            // The state becomes the item's extras, which is where applyChanges later reads the
            // vector and version count.
            item.setExtras( state );
            items.add( item );
        }

        return items;
    }

    public List toItemsFromPaths ( List paths, int type )
    throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException, ProtocolException {
        List items = new ArrayList();

        // Unlike toItems, nulls for unknown ids are kept, so the result has one entry per path in
        // the same order.
        for ( Object path : paths )
            items.add( toItem( (NodeId) path, type ) );

        return items;
    }

    private void syncChildren ( NodeRecord node, ListAttributeSet item )
            throws StorageException, FormatException, CorruptedDatabaseException, MissingChildException, NodeNotFoundException {

        // Reorders node's children to follow the list. Example: children [A, B] and list [B, A]:
        // at c=0 the child A differs from B, B is found among the children and inserted before A,
        // giving [B, A]; at c=1 A already matches. Children beyond the list's length are left
        // untouched.
        List uuids = item.getItems();
        for ( int c = 0; c < uuids.size(); c++ ) {
            NodeId path = (NodeId) uuids.get( c );
            try {
                // The child count is read on every pass because each insert or append changes it.
                if ( c >= node.getChildCount() ) {
                    // add new child
                    NodeRecord child = findNodeByUuid( path );
                    node.addChild( child );
                } else {
                    NodeRecord child = node.getChild( c );
                    NodeId oldPath = child.getUuid();
                    if ( !oldPath.equals( path ) ) {
                        // A matching node already under node is preferred; otherwise the node is
                        // taken from anywhere in the data or ghost trees.
                        NodeRecord newChild = findChildByUuid( path, node );
                        if ( newChild == null )
                            newChild = findNodeByUuid( path );
                        node.insertBefore( newChild, child, true );
                    }
                }
            } catch ( ProtocolException x ) {
                // skip children that cannot be placed
            }
        }
    }

    public void save ()
            throws StorageException, RecordWriteException, AppException, StorageStateException,
            CorruptedDatabaseException {
        session.save();
    }

    /**
     * Returns the NodeStates whose stored vector compares as 1 or 2 against common, gathered from
     * the whole data tree.
     */
    public List query ( VersionVector common, int type )
            throws StorageException, FormatException, CorruptedDatabaseException, 
            ParseException, MissingChildException, ProtocolException, BlobException, 
            ExportException {
        ArrayList matches = new ArrayList();

        collectMatching( getRootNode(), common, matches, type );

        if ( type == 0 ) {
            // Only for type 0 are the direct children of ghostsNode checked as well; createEntry
            // marks these as removed.
            NodeIterator children = session.ghostsNode.getNodes();
            while ( children.hasNext() ) {
                NodeState record = createEntry( children.nextNode(), 0 );
                if ( matches( record, common ) )
                    matches.add( record );
            }
        }

        return matches;
    }

    private void collectMatching ( NodeRecord node, VersionVector common, List list, int type )
            throws StorageException, FormatException, CorruptedDatabaseException, ParseException, 
                MissingChildException, ProtocolException, BlobException, ExportException {

        // Pre-order walk: a node is tested before its children.
        NodeState record = createEntry( node, type );
        if ( matches( record, common ) )
            list.add( record );

        NodeIterator children = node.getNodes();
        while ( children.hasNext() )
            collectMatching( children.nextNode(), common, list, type );
    }

    /**
     * A null record, meaning no readable stored vector, never matches; of the compare results only
     * 1 and 2 are accepted.
     */
    private boolean matches ( NodeState record, VersionVector common ) {

        if ( record != null ) {
            int r = record.getHeader().compare( common );
            if ( r == 1 || r == 2 )
                return true;
        }
        return false;
    }

    private NodeState createEntry ( NodeRecord child, int type )
            throws StorageException, CorruptedDatabaseException, ParseException, ProtocolException, BlobException,
               ExportException {
        // A BaseRecordException while reading the stored vector or count yields null, which
        // callers treat as having no stored state.
        try {
            VersionVector header = MembershipStore.readList( child, type );
            NodeId meta = child.getUuid();
            long version = MembershipStore.readCount( child, type );
            boolean removed = isRemoved( child );
            return new NodeState( header, meta, version, removed );
        } catch ( BaseRecordException e ) {
            return null;
        }
    }

    /**
     * Sorts incoming states into a Dataset: those with no local node, no readable stored state or
     * a local vector that compares as -1 go to items; a compare result of 2 adds a pair of
     * incoming state and local record; any other result is dropped.
     */
    public Dataset diffNodes ( List items, byte type )
            throws StorageException, FormatException, CorruptedDatabaseException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException {
        Dataset dataset = new Dataset();

        for ( Object ox : items ) {
            NodeState state = (NodeState) ox;

            NodeRecord node = findNodeByUuid( state.getId() );
            if ( node == null ) {
                dataset.items.add( state );
                continue;
            }
            // Removed entries take part only for type 0; for other types they are skipped
            // entirely.
            if ( isRemoved( node ) && type != 0 )
                continue;
            NodeState record = createEntry( node, type );
            if ( record == null ) {
                dataset.items.add( state );
                continue;
            }

            switch ( record.getHeader().compare( state.getHeader() ) ) {
            case -1:
                dataset.items.add( state );
                break;
            case 2:
                dataset.records.add( new RecordPair( state, record ) );
                break;
            default:
                break;
            }
        }

        return dataset;
    }

    /**
     * Compares the children of the two given nodes, paired by iteration order, but not the given
     * nodes' own names or properties; the first difference throws IllegalStateException.
     */
    public static void assertTreesEqual ( NodeRecord leftNode, NodeRecord rightNode )
            throws BaseRecordException, StorageException, FormatException, CorruptedDatabaseException, MissingChildException {
        NodeIterator leftIter = leftNode.getNodes();
        NodeIterator rightIter = rightNode.getNodes();

        // Counts must match before pairing, so rightIter never runs out while leftIter still has
        // nodes.
        if ( leftIter.getSize() != rightIter.getSize() ) {
            String message = "Children count differs:" + leftIter.getSize() + " and " + rightIter.getSize();
            throw new IllegalStateException( message );
        }

        while ( leftIter.hasNext() )
            compareNodes( leftIter.nextNode(), rightIter.nextNode() );
    }

    private static void compareNodes ( NodeRecord leftNode, NodeRecord rightNode )
            throws BaseRecordException, StorageException, FormatException, CorruptedDatabaseException,
            MissingChildException {
        compareNodeProperties( leftNode, rightNode );

        NodeIterator leftIter = leftNode.getNodes();
        NodeIterator rightIter = rightNode.getNodes();

        if ( leftIter.getSize() != rightIter.getSize() ) {
            String message = "Children count differs:" + leftIter.getSize() + " and " + rightIter.getSize();
            throw new IllegalStateException( message );
        }

        while ( leftIter.hasNext() )
            compareNodes( leftIter.nextNode(), rightIter.nextNode() );
    }

    private static void compareNodeProperties ( NodeRecord leftNode, NodeRecord rightNode )
            throws BaseRecordException {

        try {
            if ( !leftNode.getName().equals( rightNode.getName() ) ) {
                String message = "Node name differ:" + leftNode.getName() + " and " + rightNode.getName();
                throw new IllegalStateException( message );
            }

            ItemIterator leftProps = leftNode.getProperties();
            ItemIterator rightProps = rightNode.getProperties();

            if ( leftProps.getSize() != rightProps.getSize() ) {
                String message = "Property count differ:" + leftProps.getSize() + " and " + rightProps.getSize();
                throw new IllegalStateException( message );
            }

            while ( leftProps.hasNext() ) {
                Property leftProp = leftProps.nextProperty();
                // Properties are paired by name and compared with Property.equals; equal counts
                // plus a match for every left name means both sides hold the same set.
                Property rightProp = rightNode.getProperty( leftProp.getName() );

                if ( !leftProp.equals( rightProp ) ) {
                    String message = "Properties differ:" + leftProp + " and " + rightProp;
                    throw new IllegalStateException( message );
                }
            }
        } catch ( IllegalStateException x ) {
            // Wraps the reason with both nodes' text; the new exception keeps only the message,
            // not the original as cause.
            String message = "Nodes differ:\r\n" + leftNode + "\r\n" + rightNode + "\r\nBecause:\r\n" + x.getMessage();
            throw new IllegalStateException( message );
        }
    }

}
