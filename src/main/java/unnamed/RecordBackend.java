package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Record storage addressed by integer ids.
 */
public interface RecordBackend {

    void open(File f) throws IoFailureException, BadPasswordException2;

    void reset();

    void flush() throws IoFailureException;

    String readLabel() throws IoFailureException, BadPasswordException2;

    String readDescription() throws IoFailureException, BadPasswordException2;

    int getCount() throws IoFailureException, BadPasswordException2;

    void writeAt(int id, byte[] b, int off, int len) throws IoFailureException, InvalidRecordException, BadPasswordException2, DnsException;

    /**
     * Stores a new record and returns the id assigned to it.
     */
    int append2(byte[] b, int off, int len) throws IoFailureException, BadPasswordException2, DnsException;

    byte[] readAt(int id) throws IoFailureException, InvalidRecordException, BadPasswordException2;

    int getFreeCount() throws IOException, BadPasswordException2;

    void deleteAt(int id) throws IoFailureException, InvalidRecordException, BadPasswordException2;

    /**
     * Returns a cursor over the stored records.
     */
    RecordCursor openCursor() throws IoFailureException, BadPasswordException2;

    int size() throws IOException, BadPasswordException2, DnsException;

}
