/*
 * Callers must call open or load before using getRoot, because root stays null until then. open
 * creates the folders record when it can't be read and rejects any stored version other than
 * CURRENT_VERSION. load upgrades older versions instead. The setters record each changed record
 * once and notify listeners through onUpdate. close flushes the editor and empties that record
 * list, while reset and reload drop the root. Structural changes such as create, remove and move
 * notify listeners through onStop.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Wraps a DocumentEditor tree under a single folders record, tracks which records were changed
 * since the last close, and tells StoreEventListeners about lifecycle and edits.
 */
public class DataStore {

	static final String PREFIX = "jla:";
	
	/**
	 * search text-matches only keys whose part up to and including the first ':' equals this
	 * prefix.
	 */
	public static final String STRING_PREFIX = "jlas:";

	public static final String LIST_PREFIX = "jlal:";

	public static final String TEXT_PREFIX = "jlat:";

	public static final String FILE_PREFIX = "jlaf:";

	/**
	 * Stamped with the current time in milliseconds on every node made through
	 * createObjectWithAcl, and read back by getCreatedTime.
	 */
	private static final String CREATED_KEY = "jla:crt";

	private static final String FOLDERS_KEY = "jla:folders";

	/**
	 * Stored on the folders record. When it is missing, readVersion treats the store as version 1.
	 */
	private static final String VERSION_KEY = "jla:ver";

	/**
	 * open rejects any other stored version, and load upgrades lower ones.
	 */
	private static final long CURRENT_VERSION = 2L;
	
	private static final String EMPTY = "";
	
	private static final NodeId FOLDER_TYPE;
	
	static {
		try {
			FOLDER_TYPE = NodeId.parse("0ff2f1e0-85fd-471c-8192-02e2708f4325");
		}
		catch (ParseException e) {
			throw new AssertionError();
		}
		
	}

	/**
	 * Kept free of duplicates by addListener and notified in the order the listeners were added.
	 */
	private List listeners = new ArrayList();

	private DocumentEditor store;

	private RepositoryInitializer owner;

	private StringListener observer;

	/**
	 * The folders record. It is null until open or load succeeds and after reset, which is what
	 * isNotOpened tests.
	 */
	private Object root;
	
	/**
	 * Holds each record at most once. Entries are added by markModified, dropped by remove and
	 * cleared by close and reset.
	 */
	private List modified = new ArrayList(2);

	public DataStore(RepositoryInitializer owner) {
		this.owner = owner;
		store = new DocumentEditor(this.owner);
	}

	
	public void addListener(StoreEventListener l) {
		// Duplicates are detected with equals, so adding the same listener twice registers it
		// once.
		if (listeners.contains(l)) {
			return;
		}
		listeners.add(l);
	}

	public void removeListener(StoreEventListener l) {
		listeners.remove(l);
	}

	
	/**
	 * Each fire method builds one EventObject with this store as source and passes it to every
	 * listener in order. An exception from a listener stops the loop for the rest.
	 */
	private void fireStart() {
		EventObject eo = new EventObject(this);
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			StoreEventListener l = (StoreEventListener) iter.next();
			l.onStart(eo);
		}
	}

	private void firePause() {
		EventObject eo = new EventObject(this);
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			StoreEventListener l = (StoreEventListener) iter.next();
			l.onPause(eo);
		}
	}

	private void fireResume() {
		EventObject eo = new EventObject(this);
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			StoreEventListener l = (StoreEventListener) iter.next();
			l.onResume(eo);
		}
	}

	private void fireStop() {
		EventObject eo = new EventObject(this);
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			StoreEventListener l = (StoreEventListener) iter.next();
			l.onStop(eo);
		}
	}
	
	private void fireUpdate(Object record, String key) {
		// Unlike the lifecycle events, this event also carries the changed record and key.
		ItemEvent e = new ItemEvent(this, record, key);
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			StoreEventListener l = (StoreEventListener) iter.next();
			l.onUpdate(e);
		}		
	}

	public void open() throws CorruptedDatabaseException, FormatException, RecordWriteException, AppException, StorageStateException, StorageException, ParseException, MissingChildException, OldFormatException, UnsupportedFormatException, ProtocolException, BlobException, ExportException {
		Object rec = store.getRoot();
		try {
			// If the folders record can't be read, a new one is written with CURRENT_VERSION and
			// the version check is skipped. Listeners see onStop from the creation, then onPause.
			root = store.getChild(rec,FOLDERS_KEY);
		}
		catch (BaseRecordException e) {
			// No folders record could be read: create it
			createRoot();
			firePause();
			return;
		}

		// A stored value of 1 throws OldFormatException, 3 throws UnsupportedFormatException, and
		// only 2 reaches firePause.
		long version = readVersion();
		if (version < CURRENT_VERSION) {
			throw new OldFormatException();
		}
		if (version > CURRENT_VERSION) {
			throw new UnsupportedFormatException();
		}

		firePause();
	}

	private long readVersion() throws ParseException {
		long version;
		try { 
			version = store.getLongProperty(root, VERSION_KEY);
		}
		catch (BaseRecordException e1) {
			version = 1L;
		}
		return version;
	}

	/**
	 * Unlike open, a missing folders record is not created here: BaseRecordException propagates,
	 * and no listener is notified.
	 */
	public void load() throws BaseRecordException, CorruptedDatabaseException, FormatException, RecordWriteException, AppException, StorageStateException, StorageException, ParseException, MissingChildException, UnsupportedFormatException, ProtocolException, BlobException, ExportException {
		Object rec = store.getRoot();
		root = store.getChild(rec,FOLDERS_KEY);
		long version = readVersion();
		// Older version: upgrade it
		if (version < CURRENT_VERSION) {
			upgrade(version);
		}
		else if (version > CURRENT_VERSION) {
			throw new UnsupportedFormatException();
		}
	}


	public RepositoryInitializer getOwner() {
		return owner;
	}

	private void upgrade(long version) throws BaseRecordException, CorruptedDatabaseException, FormatException, RecordWriteException, AppException, StorageStateException, StorageException, ParseException, MissingChildException, ProtocolException, BlobException, ExportException {
		// Only version 1 gets folder initialization. Any other version below CURRENT_VERSION gets
		// only the flush. The stored version is not rewritten here.
		if (version == 1L) {
			FolderInitializer.initFolders(store);
		}
		
		store.flush();
	}
	
	private void createRoot() throws CorruptedDatabaseException, RecordWriteException, AppException, StorageStateException, StorageException, ParseException, ProtocolException, BlobException, ExportException {
		// The folders record gets the fixed FOLDER_TYPE key. The version is written straight to
		// the editor, so it fires no onUpdate and is not added to the modified list.
		root = createObjectWithAcl(store.getRoot(),FOLDERS_KEY,"jla:Folder",FOLDER_TYPE);
		store.setLongProperty(root, VERSION_KEY, CURRENT_VERSION);
		store.flush();
	}


	/**
	 * Returns "" for a missing property, whereas readString passes null through.
	 */
	public String getString(Object record, String key) {
		String property = store.getStringProperty(record, key);
		if (property == null) {
			return EMPTY;
		}
		return property;
	}

	public String readString(Object record, String key) {
		return store.getStringProperty(record, key);
	}
	
	public boolean hasKey(Object record, String key) throws BaseRecordException {
		return store.getBooleanProperty(record, key);
	}

	public long getLong(Object record, String key) throws BaseRecordException, ParseException {
		return store.getLongProperty(record, key);
	}

	public void setString(Object record, String key, String value) throws ParseException {
	    // Written to the editor first, then the change is recorded and announced.
	    store.setStringProperty(record, key, value);
	    markModified(record,key);
	}

	public void setBoolean(Object record, String key, boolean b) {
		store.setBooleanProperty(record, key, b);
		markModified(record, key);
	}
	
	public void setLong(Object record, String key, long value) {
		store.setLongProperty(record, key, value);
		markModified(record, key);
	}
	
	private void markModified(Object record, String key) {
		// onUpdate fires on every set, even when the record is already in the list. Only the list
		// entry is deduplicated.
		fireUpdate(record, key);
		if (!modified.contains(record))
			modified.add(record);
	}

	public void removeKey(Object record, String key) throws CorruptedDatabaseException, StorageException, ParseException, ProtocolException, BlobException {
		store.addMixin(record, key);
	}

	public boolean hasKeyValue(Object record, String category) throws CorruptedDatabaseException, StorageException, ParseException, BlobException {
		return store.hasMixin(record, category);
	}

	public Object getRoot() {
		return root;
	}

	public Object createFolder(Object parent, String title) throws CorruptedDatabaseException, StorageException, ParseException, ProtocolException, BlobException, ExportException {
		// The folder has an empty name. The title goes through setString under a "jlas:" key, so
		// the new folder is marked modified and search can match it by title.
		Object btr = createObjectOfType(parent, "jla:Folder");
		setString(btr, "jlas:title", title);
		return btr;
	}

    public Object createObject(Object parent, String name, String category) throws CorruptedDatabaseException, StorageException, ParseException, ProtocolException, BlobException, ExportException {
    	return createObjectWithAcl(parent, name, category, null);
    }

    public Object createObjectWithAcl(Object parent, String name,
    		String category,NodeId key) throws CorruptedDatabaseException, StorageException, ParseException, ProtocolException, BlobException, ExportException {
    	// key may be null, as createObject passes. The creation stamp is written straight to the
    	// editor, so a new node is not in the modified list until a setter touches it.
    	Object rec = store.addReferenceableNode(parent, name, category,key);
    	long created = System.currentTimeMillis();
		store.setLongProperty(rec, CREATED_KEY, created);
		fireStop();
		return rec;
    }

	public Object createObjectOfType(Object folder, String type) throws CorruptedDatabaseException, StorageException, ParseException, ProtocolException, BlobException, ExportException {
		return createObject(folder, EMPTY, type);
	}

	public void remove(Object record) throws CorruptedDatabaseException, FormatException, StorageException, ParseException, MissingChildException, NodeNotFoundException, ProtocolException, BlobException, ExportException {
		// Only the record itself is taken out of the modified list.
		store.deleteTree(record);
		modified.remove(record);
		fireStop();
	}

	public List search(String matches, String category) throws CorruptedDatabaseException, FormatException, StorageException, MissingChildException {
		ArrayList list = new ArrayList();
		Pattern p = null;
		// With null or empty text there is no text filter, and a null category admits all types.
		// The quoted text inside ".*….*" with DOTALL matches it anywhere in a value,
		// case-insensitively and across newlines. For example, "a.b" matches "XA.BY" but not
		// "axb".
		if (matches!=null && matches.length()>0) {
			String quoted = Pattern.quote(matches);
			p = Pattern.compile(".*"+quoted+".*",Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
		}
		// The search starts below the folders record, so the root itself is never in the result.
		searchChildren(getRoot(), list, p, category);
		return list;
	}
	
	public List listChildren(Object obj) throws CorruptedDatabaseException, FormatException, StorageException, MissingChildException {
		ChildIterator iter = getChildren(obj);
		List list = new ArrayList(iter.getCount());
		while (iter.hasNext()) {
			list.add(iter.next());
		}
		return list;
	}

	private void searchChildren(Object parent, List list, Pattern p, String category) throws CorruptedDatabaseException, FormatException, StorageException, MissingChildException {
		// One pass filters the direct children, and a second pass with a fresh iterator recurses
		// into each. For children A and B, where A has child A1, the order is A, B, A1.
		ChildIterator iter = store.getChildIterator(parent);
		
		while (iter.hasNext()) {
			Object child = iter.next();
			
			// Do we keep this one?
			boolean keep = true;
			if (category!=null) {
				// The primary type must equal category exactly.
				if (!store.getPrimaryType(child).equals(category)) {
					keep = false;
				}
			}
	
			if (keep && p!=null) {
				keep = false;
				// The child is kept only if at least one "jlas:" property matches. For example,
				// "jlas:title" is tested, while "jlat:body" and keys without ':' are skipped.
				for (Iterator jter = store.listPropertyNames(child).iterator(); jter.hasNext();) {
					String key = (String) jter.next();
					int semiColon = key.indexOf(':');
					if (semiColon>-1 && STRING_PREFIX.equals(key.substring(0,semiColon+1))) {
						try {
							if (p.matcher(store.getStringProperty(child, key)).matches()) {
								keep = true;
								break;
							}
						}
						catch (ParseException e) { }
					}
				}
			}

		
			// Okay maybe we keep it so save it
			if (keep) {
				list.add(child);
			}
		}
		

		ChildIterator jter = store.getChildIterator(parent);
		while (jter.hasNext()) {
			searchChildren(jter.next(), list,p,category);
		}
	
	}



	public void insertItem(Object parent, Object record) throws CorruptedDatabaseException, StorageException, ParseException, NodeNotFoundException, ProtocolException, BlobException, ExportException {
		store.reparentNode(record, parent);
		fireStop();		
	}
	
	public void insertItemAt(Object parent, Object record, Object target, boolean before) throws CorruptedDatabaseException, StorageException, ParseException, NodeNotFoundException, ProtocolException, BlobException, ExportException {
		// Places record under parent next to target, before or after it depending on before.
		store.moveNode(record, parent, target, before);
		fireStop();		
	}

	public void close() throws CorruptedDatabaseException, RecordWriteException, AppException, StorageStateException, StorageException, ParseException, ProtocolException, BlobException, ExportException {
		// onStart fires only when the editor reports changes, and before the flush. If the flush
		// throws, the modified list is not cleared.
		if (store.isModified()) {
			fireStart();
		}
		store.flush();
		modified.clear();
	}


	public void setObserver(StringListener observable) {
		observer = observable;
	}
	
	// utility
	public void reset() {
		root = null;
		modified.clear();
		fireResume();
	}
	
	public boolean isNotOpened() {
		if (root==null) {
			return true;
		}
		return false;
	}


	public NodeRecord getLicenseStore() throws CorruptedDatabaseException, FormatException, StorageException, ParseException, MissingChildException {
		return store.getLicenseNode();
	}


	/**
	 * These bookkeeping properties are left out of listUserKeys(), so they are not copied by
	 * copyItem().
	 */
	private boolean isReservedKey(String key) {
		if (CREATED_KEY.equals(key) || VERSION_KEY.equals(key)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns every property name of any prefix except the creation and version keys.
	 */
	public List listUserKeys(Object record) {
		ArrayList list = new ArrayList();
		for (Iterator jter = store.listPropertyNames(record).iterator(); jter.hasNext();) {
			String key = (String) jter.next();
			if (!isReservedKey(key)) {
				list.add(key);
			}
		}
		return list;
	}


	// Utility for tree
	public String describe(Object obj) {
		// Chooses the title source by exact primary type. Unknown types show "--Object--".
		String type = store.getPrimaryType(obj);
		String text;
		if ("jla:Note".equals(type)) {
			text = NoteSupport.getNoteText(this,obj);
		}
		else if ("jla:Password".equals(type)) {
			text = LoginFieldSet.getTitle(this, obj);
		}
		else if ("jla:CreditCard".equals(type)) {
			text = CreditCardTypes.getTitle(this, obj);
		}
		else if ("jla:Folder".equals(type)) {
			text = FolderUtils.getTitle(this, obj);
		}
		else if ("jla:Contact".equals(type)) {
			text = ContactFields.formatDisplayName(this, obj);
		}
		else if ("jla:Bookmark".equals(type)) {
			text = BookmarkSupport.getTitle(this, obj);
		}
		else if ("jla:Card".equals(type)) {
			text = CardDefinition.getTitle(this, obj);
		}
		else {
			text = "--Object--";
		}
		return text;
	}


	public Object getParent(Object child) {
		return store.getParent(child);
	}


	public ChildIterator getChildren(Object parent) {
		return store.getChildIterator(parent);
	}


	public boolean isFolder(Object obj) {
		return "jla:Folder".equals(store.getPrimaryType(obj));
	}


	public boolean isStoreEmpty() {
		return store.isModified();
	}

	public boolean containsModified(Object obj) {
		return modified.contains(obj);
	}

	public Object copyItem(Object parent, Object object) throws CorruptedDatabaseException, StorageException, ParseException, ProtocolException, BlobException, ExportException {
		// Makes a shallow copy: the type, mixins and user keys are copied, but not the children.
		// Each key goes through setString, so the copy is marked modified and fires one onUpdate
		// per key. The creation time is new, not copied.
		Object obj = createObjectOfType(parent, store.getPrimaryType(object));
		for (String mixin : store.getMixinNames(object)) {
			store.addMixin(obj,mixin);
		}
		for (String key : (List<String>) listUserKeys(object)) {
			setString(obj,key,store.getStringProperty(object,key));
		}
		return obj;
	}

	public String getType(Object parent) {
		return store.getPrimaryType(parent);
	}

	public long getModifiedTime(Object selected) throws BaseRecordException, ParseException {
		return store.getModifiedTime(selected);
	}


	public long getCreatedTime(Object selected) throws BaseRecordException, ParseException {
		return store.getLongProperty(selected, CREATED_KEY);
	}


	public void removeMixin(Object obj, String mixin) throws CorruptedDatabaseException, StorageException, ProtocolException, BlobException, ServiceException {
		store.removeMixin(obj,mixin);
	}


	public void reload() throws BaseRecordException, CorruptedDatabaseException, FormatException, RecordWriteException, AppException, StorageStateException, StorageException, ParseException, MissingChildException, OldFormatException, UnsupportedFormatException, ProtocolException, BlobException, ExportException {
		// The order is: reset clears the root and fires onResume, the editor is reset, open
		// re-reads or creates the root and fires onPause, and then onStop fires.
		reset();
		store.reset();
		open();
		fireStop();
	}


	public NodeId getTypeKey(Object obj) throws ProtocolException {
		return store.getUuid(obj);
	}
	
	public int indexOf(Object obj1,Object obj2) {
		return store.indexOfChild(obj1,obj2);
	}
	
	public Object findByType(NodeId type) throws CorruptedDatabaseException, FormatException, StorageException, MissingChildException, ProtocolException {
		return findByTypeFrom(root,type);
	}

	/**
	 * Pre-order depth-first search that tests parent itself first and returns the first match. It
	 * returns null when no node in the subtree has the type key.
	 */
	private Object findByTypeFrom(Object parent, NodeId type) throws CorruptedDatabaseException, FormatException, StorageException, MissingChildException, ProtocolException {
		if (getTypeKey(parent).equals(type)) {
			return parent; 
		}
		ChildIterator iter = getChildren(parent);
		while (iter.hasNext()) {
			Object child = findByTypeFrom(iter.next(), type);
			if (child!=null) {
				return child;
			}
		}
		return null;
	}

	public Object getChild(Object obj, int i) throws CorruptedDatabaseException, FormatException, StorageException, MissingChildException, NodeNotFoundException {
		return store.getChildAt(obj,i);
	}
}
