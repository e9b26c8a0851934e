/*
 * Stores variable-length records by integer id in one file. A RecordBlockAllocator index tracks
 * each block's id, offset, size and occupied or reserved state, and a RecordStore performs the
 * reads and writes. create or open must succeed first; they bind the instance to one file until
 * reset, and both reset on failure so the instance can be used again. New data goes into the first
 * free block larger than needed, split to fit; otherwise it goes into the last block if that is
 * free, or else into an appended block. Deleting a record marks its block free and merges it with
 * free neighbours.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class PlainRecordStore implements RecordBackend {

	/**
	 * Maps record ids to blocks; it is opened over storage by create or open and cleared by reset.
	 */
	RecordBlockAllocator index = new RecordBlockAllocator();
	private RecordStore storage;
	private File file;

	public PlainRecordStore() {
		storage = new RecordStore();
	}
	
	/**
	 * Closes storage, clears the index and unbinds the file, so a later create or open no longer
	 * throws IllegalStateException.
	 */
	public void reset() {
		storage.close();
		index.reset();
		file = null;
	}

	/**
	 * Creates the file sized for recordCount records, opens the index over it, claims record id 0
	 * through verifyHeader, and then writes userData if it is given. It throws
	 * IllegalStateException when a file is already bound and IoFailureException when the file
	 * already exists.
	 */
	public void create( File file, int recordCount, byte[] userData ) throws IoFailureException {
		if ( this.file != null ) {
			throw new IllegalStateException();
		}

		// Becomes false only after every step succeeds, so any exception leaving the try, checked
		// or not, makes the finally block reset the instance.
		boolean aborted = true;
		try {
			this.file = file;
			if ( this.file.exists() ) {
				throw new IoFailureException( "File already exists" );
			}
			try {
				// The absolute path gives even a bare relative file name a parent directory to
				// create.
				this.file.getAbsoluteFile().getParentFile().mkdirs();
				this.file.createNewFile();
				storage.create( file, recordCount );
				try {
					index.open( storage );
				} catch ( BadPasswordException ex ) {
					throw new IoFailureException( "Media corruption" );
				}
				verifyHeader();
				if ( userData != null ) {
					storage.writeUserData( userData );
				}
			} catch ( IOException e ) {
				throw new IoFailureException( e );
			}
			
			aborted = false;
		}
		finally {
			if ( aborted ) {
				reset();
			}
		}
	}

	void writeData( byte[] userData ) throws IoFailureException {
		try {
			storage.writeUserData( userData );
		} catch ( IOException ex ) {
			throw new IoFailureException( ex );
		}
	}

	/**
	 * Binds to an existing regular file and opens the index over it; a missing path and a
	 * directory both report file not found. BadPasswordException from the index passes through,
	 * and any failure resets the instance.
	 */
	public void open( File file ) throws IoFailureException, BadPasswordException {
		if ( this.file != null ) {
			throw new IllegalStateException();
		}
		boolean aborted = true;
		try {
			this.file = file;
			if ( !this.file.exists() ) {
				throw new IoFailureException( "file not found" );
			}
			if ( this.file.isDirectory() ) {
				throw new IoFailureException( "file not found" );
			}
			try {
				storage.open( file );
				index.open( storage );
			} catch ( IOException ex ) {
				throw new IoFailureException( ex );
			}
			aborted = false;
		}
		finally {
			if ( aborted ) {
				reset();
			}
		}
	}


	/**
	 * Stores a one-byte record in the new, empty store and requires it to receive id 0, which
	 * claims the first record. Any other id, or an index exception, becomes an AssertionError.
	 */
	private void verifyHeader() throws IOException {
		try {
			// Always write to the first record
			byte[] data = new byte[1];
			int id = storeRecord(data,0,data.length);
			if (id!=0) {
				throw new AssertionError("Incorrect service record id");
			}
		}
		catch (DnsException dnsEx) {
			throw new AssertionError(dnsEx);
		}
		catch (BadPasswordException passwordEx) {
			throw new AssertionError(passwordEx);
		}
	}

	byte[] readData() throws IoFailureException {
		return storage.readUserData();
	}

	/**
	 * Takes an id from the index without storing data; readAt and deleteAt reject the id while it
	 * stays reserved, and writeAt later gives it content.
	 */
	public int reserveId() throws IOException, BadPasswordException, DnsException {
		return index.allocateNew();
	}
	
	/**
	 * A reserved id gets a newly stored block swapped in, and the placeholder is released. A block
	 * of exactly the same length is overwritten in place. Any other length is stored in a new
	 * block that is swapped with the old one, and the old block is then freed and merged.
	 */
	public void writeAt(int id, byte[] data, int offset, int length) throws IoFailureException, InvalidRecordException, BadPasswordException, DnsException {
		try {
			Record block = index.getBlock(id);
			if ( block == null ) {
				throw new InvalidRecordException();
			}
			if (block.isReserved()) {
				// If id is reserved, assign it the content into a new record then swap
				int newId = storeRecord(data,offset,length);
				Record newBlock = index.getBlock(newId);
				index.swapBlocks(newBlock, block);
				index.release(block);
			}
			else {
				// Only an exact length match is written in place; shorter and longer data both
				// take the new-block path.
				if ( block.getSize()==length ) {
					storage.writeRecordData( block, data, offset, length );
				}
				else {
					int newId = storeRecord(data,offset,length);
					Record newBlock = index.getBlock(newId);
					index.swapBlocks(newBlock, block);
					removeRecord(block);
				}
			}
		} catch ( IOException ex ) {
			throw new IoFailureException( ex );
		}
	}

	public int append( byte[] data, int offset, int length)  throws IoFailureException, BadPasswordException, DnsException {
		try {
			return storeRecord( data, offset, length );
		} catch ( IOException ex ) {
			throw new IoFailureException( ex );
		}
	}

	/**
	 * Chooses a block for length bytes, writes the data, marks the block used and returns its id.
	 * For example, 10 bytes with a free 16-byte block available splits that block at 10. With no
	 * fitting free block, a free last block is resized, and otherwise a new block is appended.
	 */
	private int storeRecord( byte[] data, int offset, int length ) throws IOException, BadPasswordException, DnsException {
		Record available = findLargeEnoughRecord( length );
		if ( available==null ) {
			Record last = index.getLastBlock();
			// A free last block is resized rather than appended after, so free space at the end of
			// the file is reused whatever its size.
			if ( !last.isOccupied() ) {
				index.resize( last, length );
				available = last;
			}
			else {
				available = index.append( length );
			}
		}
		else {
			if ( available.getSize() > length ) {
				index.split( available, length );
			}
		}
		storage.writeRecordData( available, data, offset, length );

		// The block is marked used only after the write, so a write that throws leaves the block
		// unmarked.
		index.markUsed( available );
		return available.getId();
	}

	/**
	 * Unknown ids and reserved ids both raise InvalidRecordException.
	 */
	public byte[] readAt(int id) throws IoFailureException, InvalidRecordException {
		try {
			Record block = index.getBlock( id );
			if ( block == null || block.isReserved() ) {
				throw new InvalidRecordException();
			}
			return storage.readRecordData( block );
		} catch ( IOException ex) {
			throw new IoFailureException(ex);
		}
	}

	// Find a record that is not occupied and is larger than the requested size
	private Record findLargeEnoughRecord( int size ) throws IOException, BadPasswordException {
		// The scan runs in id order, so the lowest-numbered fitting free block wins. An index
		// lookup error is reported as a bad password.
		int max = index.getHighestIndex();
		// Ids run from 0 to getHighestIndex inclusive.
		for ( int i=0; i<=max; i++) {
			Record entry;
			try {
				entry = index.getBlock( i );
			} catch ( InvalidRecordException ex ) {
				throw new BadPasswordException( ex );
			}
			// The test is strictly larger, so a free block of exactly size bytes is passed over
			// and storeRecord falls back to the last block or an append.
			if ( ( entry != null && !entry.isReserved() && !entry.isOccupied() && entry.getSize()>size ) ) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Frees the block for id and merges it with free neighbours; unknown or reserved ids raise
	 * InvalidRecordException carrying the id.
	 */
	public void deleteAt(int id) throws IoFailureException, InvalidRecordException, BadPasswordException {
		try {
			Record block = index.getBlock( id );
			if ( block == null || block.isReserved() ) {
				throw new InvalidRecordException( "ID=" + id );
			}
			removeRecord(block);
		} catch ( IOException ex ) {
			throw new IoFailureException( ex );
		}
	}

	private void removeRecord( Record toFree ) throws IOException, BadPasswordException {
		index.markFree( toFree );
		mergeFreeNeighbors(toFree);
	}

	/**
	 * The next block is merged into toFree before toFree is merged into the previous block, so in
	 * each call the earlier block is the first argument.
	 */
	private void mergeFreeNeighbors( Record toFree ) throws IOException, BadPasswordException {
		Record next = index.findNextBlock( toFree );
		if ( next != null && !next.isOccupied() ) {
			index.merge( toFree, next );
		}
		Record previous = index.findPreviousBlock( toFree );
		if ( previous != null && !previous.isOccupied() ) {
			index.merge( previous, toFree );
		}
	}

	/**
	 * Counts every non-reserved block from id 0 to the highest index, including free blocks and
	 * the id 0 record.
	 */
	public int getCount() throws IoFailureException, BadPasswordException {
		int count = 0;
		try {
			int max = index.getHighestIndex();
			for ( int i = 0; i <= max; i++ ) {
				Record entry;
				try {
					entry = index.getBlock( i );
				} catch ( InvalidRecordException ex ) {
					throw new BadPasswordException( ex );
				}
				if ( entry != null && !entry.isReserved() ) {
					count++;
				}
			}
		} catch ( IOException ex ) {
			throw new IoFailureException( ex );
		}
		return count;
	}

	/**
	 * Builds a diagnostic listing of non-reserved blocks, one CRLF-terminated line each, ordered
	 * by TtlComparator.
	 */
	public String listByOffset() throws IoFailureException, BadPasswordException {
		ArrayList<Record> entries = new ArrayList<Record>();
		try {
			int max = index.getHighestIndex();
			for ( int i = 0; i <= max; i++ ) {
				Record entry = null;
				try {
					entry = index.getBlock( i );
				} catch ( InvalidRecordException ex ) {
					throw new BadPasswordException( ex );
				}
				if ( entry != null && !entry.isReserved() ) {
					entries.add( entry );
				}
			}
		} catch ( IOException ex ) {
			throw new IoFailureException( ex );
		}
		Collections.sort( entries, new TtlComparator(this) );

		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < entries.size(); i++ ) {
			Record entry = entries.get( i );
			buffer.append( "ID: " + entry.getId() + " Offset: " + entry.getOffset() + " Size: " + entry.getSize() + " Occupied: " + ( entry.isOccupied() ? "yes" : "no" ) + "\r\n" );
		}
		return buffer.toString();
	}
	
	/**
	 * Lists existing ids in id order after a leading CRLF. Reserved ids show only RESERVED, and
	 * ids with no block are skipped.
	 */
	public String listById() throws IoFailureException, BadPasswordException {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append( "\r\n" );
			int max = index.getHighestIndex();
			for ( int i = 0; i <= max; i++ ) {
				String buf = "ID: " + i;
				Record entry;
				try {
					entry = index.getBlock( i );
				} catch ( InvalidRecordException ex ) {
					throw new BadPasswordException( ex );
				}
				if ( entry != null ) {
					if ( entry.isReserved() ) {
						buf += " RESERVED\r\n";
					}
					else {
						buf += " Offset: " + entry.getOffset() + " Size: " + entry.getSize() + " Occupied: " + ( entry.isOccupied() ? "yes" : "no" ) + "\r\n";
					}
					buffer.append( buf );
				}
			}
			return buffer.toString();
		} catch ( IOException ex ) {
			throw new IoFailureException( ex );
		}
	}

	/**
	 * Counts occupied, non-reserved blocks starting from id 1, so unlike getCount it leaves out
	 * the id 0 record that verifyHeader writes.
	 */
	public int getUsedCount() throws IOException, BadPasswordException {
		int count = 0;
		int max = index.getHighestIndex();
		for ( int i = 1; i <= max; i++ ) {
			Record entry;
			try {
				entry = index.getBlock( i );
			} catch ( InvalidRecordException ex ) {
				throw new BadPasswordException( ex );
			}
			if ( entry != null && !entry.isReserved() && entry.isOccupied() ) {
				count++;
			}
		}
		return count;
	}
	
	public RecordCursor openCursor() throws IoFailureException, BadPasswordException {
		return new RecordIterator( this );
	}

	/**
	 * Pushes pending writes to the file through storage.sync.
	 */
	public void flush() throws IoFailureException {
		storage.sync();	
	}
}
