/*
 * Declares a record store keyed by int ids: opening a file, reset and flush, reading, writing,
 * appending and deleting byte-array records, counting, listing as strings, reserving ids and
 * iterating with a RecordCursor. Faults surface as IoFailureException or, for getUsedCount and
 * reserveId, IOException, with UnreadableStoreException for a store that cannot be read; writeAt,
 * append and reserveId also declare DnsException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public interface RecordBackend {

    void open(File f) throws IoFailureException, UnreadableStoreException;

    void reset();

    void flush() throws IoFailureException;

    String listById() throws IoFailureException, UnreadableStoreException;

    String listByOffset() throws IoFailureException, UnreadableStoreException;

    int getCount() throws IoFailureException, UnreadableStoreException;

    void writeAt(int id, byte[] b, int off, int len) throws IoFailureException, InvalidRecordException, UnreadableStoreException, DnsException;

    int append(byte[] b, int off, int len) throws IoFailureException, UnreadableStoreException, DnsException;

    byte[] readAt(int id) throws IoFailureException, InvalidRecordException, UnreadableStoreException;

    int getUsedCount() throws IOException, UnreadableStoreException;

    void deleteAt(int id) throws IoFailureException, InvalidRecordException, UnreadableStoreException;

    RecordCursor openCursor() throws IoFailureException, UnreadableStoreException;

    int reserveId() throws IOException, UnreadableStoreException, DnsException;

}
