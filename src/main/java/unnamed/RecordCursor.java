/*
 * Walks stored records one at a time, giving each record's data and id.
 */
package unnamed;

public interface RecordCursor {

    boolean hasNext();

    byte[] getData() throws IoFailureException, UnreadableStoreException;

    int getId() throws IoFailureException, UnreadableStoreException;

}
