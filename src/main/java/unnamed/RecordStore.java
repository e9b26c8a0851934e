/*
 * Keeps a table of fixed-size record entries and their raw data in one random-access file held
 * under an exclusive whole-file lock. The header holds a version byte, the entry count, a 128-byte
 * user block and free-list head and count fields; 13-byte entries (8-byte data position, 1 flag
 * byte, 4-byte size) follow, and data begins after them at recordsStart. open or create must
 * succeed before the read and write methods, which use raf directly, and close releases the lock
 * and the process-wide OPEN_FILES entry. Record objects carry entry fields between the table and
 * readRecordData or writeRecordData.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;

public class RecordStore {

    /**
     * Size of the opaque user block; readUserData always returns exactly this many bytes.
     */
    private static final int USER_DATA_SIZE = 128;
    private static final byte VERSION = 0x01;

    private File file;
    private RandomAccessFile raf;
    private FileChannel channel;
    private FileLock lock;

    /**
     * Number of table entries, read from the header by open or set by create; readRecord rejects
     * indexes at or past it.
     */
    private int recordCount;
    /**
     * First data byte after the table: 158 + recordCount * 13, e.g. 10 entries give 288.
     */
    private long recordsStart;

    // File header: version byte at 16, record count at 17, user data at 21,
    // free list head at 149, free list count at 153, record table from 158

    private static final int RECORD_SIZE = 13;
    private static final long VERSION_OFFSET = 16;
    /**
     * Names the same byte as VERSION_OFFSET; open and create use it for the version byte.
     */
    private static final long FORMAT_OFFSET = 16;
    private static final long RECORD_COUNT_OFFSET = 17;
    private static final long USER_DATA_OFFSET = 21;
    private static final long FREE_HEAD_OFFSET = 21 + USER_DATA_SIZE;
    private static final long FREE_COUNT_OFFSET = 25 + USER_DATA_SIZE;
    /**
     * Single byte at 157, between the 4-byte free count at 153 and the table at 158.
     */
    private static final long RESERVED_OFFSET = 29 + USER_DATA_SIZE;
    private static final long RECORDS_OFFSET = 30 + USER_DATA_SIZE;

    /**
     * Files currently opened by any RecordStore in this JVM, guarded by synchronizing on the list
     * itself. FileChannel.tryLock throws OverlappingFileLockException instead of returning null
     * when this JVM already holds the lock, so this list catches a second open in the same process
     * first. Entries compare by File.equals, that is by path.
     */
    static ArrayList OPEN_FILES = new ArrayList(1);

    public void open(File f) throws IoFailureException, UnreadableStoreException {

        // One instance holds at most one open file; close must run before reuse.
        if (raf != null) throw new IllegalStateException();

        // Stays true until every step succeeds, so the finally block closes the file and drops its
        // lock on any exception, UnreadableStoreException included.
        boolean openFailed = true;

        try {
            openLocked(f);

            raf.seek(RECORD_COUNT_OFFSET);
            recordCount = raf.readInt();
            recordsStart = RECORDS_OFFSET + recordCount * RECORD_SIZE;

            raf.seek(FORMAT_OFFSET);
            byte formatType = raf.readByte();

            // Only version 0x01 is accepted; any other byte fails open and the file is closed
            // again.
            if (formatType != VERSION) {
                throw new UnreadableStoreException("unknown version");
            }

            openFailed = false;

        } catch (IOException ex) {
            throw new IoFailureException(ex);
        } finally {
            if (openFailed) close();
        }

    }

    private void openLocked(File f) throws IOException {
        synchronized (OPEN_FILES) {
            // Thrown before file is assigned, so the caller's close in finally does not remove the
            // entry owned by the store that already holds this file.
            if (OPEN_FILES.contains(f)) {
                throw new IOException("file already opened");
            }
            file = f;
            raf = new RandomAccessFile(file, "rw");
            channel = raf.getChannel();
            // Requests an exclusive lock over the whole file and returns null when another program
            // holds a conflicting lock.
            lock = channel.tryLock();
            if (lock == null) {
                channel.close();
                channel = null;
                raf.close();
                raf = null;
                throw new IOException("file is locked");
            }
            // Registered only once the lock is held; close removes it.
            OPEN_FILES.add(file);
        }
    }

    /**
     * Writes the version byte, recordCnt and one initial entry at index 0; writeRecord asserts
     * that index 0 is below recordCnt. "rw" mode does not truncate, so existing bytes past those
     * written stay in place.
     */
    public void create(File f, int recordCnt) throws IoFailureException {

        if (raf != null) throw new IllegalStateException();

        boolean createFailed = true;

        try {
            this.openLocked(f);

            recordCount = recordCnt;
            recordsStart = RECORDS_OFFSET + recordCount * RECORD_SIZE;

            raf.seek(FORMAT_OFFSET);
            raf.writeByte(VERSION);

            raf.seek(RECORD_COUNT_OFFSET);
            raf.writeInt(recordCnt);

            writeInitialRecord();

            createFailed = false;

        } catch (IOException ex) {
            throw new IoFailureException(ex);
        } finally {
            if (createFailed) close();
        }

    }

    int getRecordCount() {
        return recordCount;
    }

    public byte[] readUserData() throws IoFailureException {
        byte[] userData = new byte[ USER_DATA_SIZE ];
        try {
            raf.seek(USER_DATA_OFFSET);
            // readFully throws EOFException on a file shorter than 149 bytes, which surfaces as
            // IoFailureException.
            raf.readFully(userData);
        } catch (IOException ex) {
            throw new IoFailureException(ex);
        }
        return userData;
    }

    public void writeUserData(byte[] b) throws IOException {
        // The length bound holds only when assertions are enabled; a shorter array leaves the rest
        // of the 128-byte block unchanged.
        assert b.length <= USER_DATA_SIZE;
        raf.seek(USER_DATA_OFFSET);
        raf.write(b);
    }

    /**
     * Releases the lock, the channel, the file and then the OPEN_FILES entry, nulling each field,
     * so a second call does nothing; I/O errors are printed rather than thrown, so cleanup goes
     * on.
     */
    public void close() {

        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            lock = null;
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            channel = null;
        }

        if (raf != null) {
            try {
                raf.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            raf = null;
        }

        if (file != null) {
            synchronized (OPEN_FILES) {
                OPEN_FILES.remove(file);
                file = null;
            }
        }

    }

    public void sync() throws IoFailureException {

        try {
            // Forces buffered content to the storage device; SyncFailedException is an
            // IOException, so both branches wrap it alike.
            raf.getFD().sync();
        } catch (SyncFailedException ex) {
            throw new IoFailureException(ex);
        } catch (IOException ex) {
            throw new IoFailureException(ex);
        }

    }

    public byte[] readRecordData(Record record) throws IOException {
        // Reads exactly getSize() bytes from the data position; readFully throws EOFException if
        // the file ends first.
        byte[] data = new byte[record.getSize()];
        raf.seek(record.getDataPosition());
        raf.readFully(data);
        return data;
    }

    public void writeRecordData(Record record, byte[] data, int off, int len) throws IOException {
        // Writes only the given slice; nothing here checks len against the record's size.
        raf.seek(record.getDataPosition());
        raf.write(data, off, len);
    }

    // Header fields

    int getFreeListCount() throws IOException {
        raf.seek(FREE_COUNT_OFFSET);
        return raf.readInt();
    }

    void setFreeListCount(int len) throws IOException {
        raf.seek(FREE_COUNT_OFFSET);
        raf.writeInt(len);
    }

    void setFreeListHead(int idx) throws IOException {
        raf.seek(FREE_HEAD_OFFSET);
        raf.writeInt(idx);
    }

    int getFreeListHead() throws IOException {
        raf.seek(FREE_HEAD_OFFSET);
        return raf.readInt();
    }

    // Record fields

    /**
     * Calculate offset of the specified record
     *
     * @param index index within recordCount
     * @return offset within file
     */
    private long recordOffset(int index) {
        // Table entry offset, e.g. index 2 gives 158 + 2 * 13 = 184.
        return RECORDS_OFFSET + index * RECORD_SIZE;
    }

    /**
     *
     * @param index record index
     * @param record receives the fields of the record
     * @return returns false  if record does not contain any data
     * @throws java.io.IOException
     * @throws InvalidRecordException if the index is out of range
     *
     */
    boolean readRecord(int index, Record record) throws IOException, InvalidRecordException {

        // Upper bound only: index equal to recordCount already lies past the table.
        if (index >= recordCount) {
            throw new InvalidRecordException("ID=" + index);
        }

        long offset = recordOffset(index);

        raf.seek(offset);
        // Fields are read in the order writeRecord writes them: 8-byte position, 1 flag byte, then
        // 4-byte size.
        long position = raf.readLong();
        byte flags = raf.readByte();

        // Is record actually there?
        if (position == 0 && flags == 0) {
            return false;
        }

        record.setPosition(position);
        // The size is read only for entries found to be present, right after the flag byte.
        record.setSize(raf.readInt());
        record.setFlags(flags);
        record.setIndex(index);

        return true;
    }

    void writeRecord(Record record) throws IOException {
        assert record.getIndex() >= 0 && record.getIndex() < recordCount;

        long offset = recordOffset(record.getIndex());
        raf.seek(offset);
        raf.writeLong(record.getPosition());
        raf.writeByte(record.getFlags());
        raf.writeInt(record.getSize());
    }

    /**
     * Zeroes all 13 bytes of the entry, so readRecord then sees position 0 and flags 0 and returns
     * false.
     */
    void clearRecord(int index) throws IOException {
        long offset = recordOffset(index);
        raf.seek(offset);
        raf.writeLong(0);
        raf.writeInt(0);
        raf.writeByte(0);
    }

    private void writeInitialRecord() throws IOException {

        // Create one big free record
        Record record = new Record();
        // recordsStart was set by create just before, so this first block starts right after the
        // table.
        record.setPosition(recordsStart);
        record.setSize(1024);
        record.setIndex(0);

        writeRecord(record);

        // Entry 0 becomes the head of the free list.
        setFreeListHead(record.getIndex());
        setFreeListCount(record.getIndex());

    }


}
