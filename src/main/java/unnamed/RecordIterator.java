/*
 * Cursor over the live records of a PlainRecordStore. It walks block indexes from 1 through the
 * highest index taken at construction, skipping null, free or invalid blocks. It stays one step
 * ahead: while hasNextRecord is true, index holds the record to return next, and getData and getId
 * advance before returning.
 */
package unnamed;

import java.io.IOException;

class RecordIterator implements RecordCursor {
	
	int count;
	int index;
	boolean hasNextRecord;

	final PlainRecordStore source;
	
	// Moves to the next valid record; clears hasNextRecord when none is left
	void advance() throws IoFailureException, UnreadableStoreException {
		// For example, with count 3, block 1 free and block 2 valid, the constructor settles on
		// index 2; getId then returns 2, and scanning block 3 finds nothing, which ends iteration.
		int i = index + 1;
		while(i <= count) {
			Record r;
			try {
				r = source.index.getBlock(i);
			}
			catch(InvalidRecordException e) {
				throw new UnreadableStoreException(e);
			}
			catch(IOException e) {
				throw new IoFailureException(e);
			}
			if(r != null && !r.isFree() && r.isValid()) {
				index = i;
				hasNextRecord = true;
				return;
			}
			i++;
		}
		hasNextRecord = false;
	}
	
	RecordIterator(PlainRecordStore source) throws IoFailureException, UnreadableStoreException {
		this.source = source;
		this.index = 0;
		try {
			this.count = source.index.getHighestIndex();
		}
		catch(IOException e) {
			throw new IoFailureException(e);
		}
		advance();
	}

	public boolean hasNext() {
		return hasNextRecord;
	}
	
	public byte[] getData() throws IoFailureException, UnreadableStoreException {
		if(!hasNextRecord)
			throw new IllegalStateException();

		int idx = index;
		// The cursor moves before readAt, so if the read fails this record has already been
		// passed.
		advance();
		
		try {
			return source.readAt(idx);
		}
		catch(InvalidRecordException e) {
			throw new UnreadableStoreException(e);
		}
	}

	public int getId() throws IoFailureException, UnreadableStoreException {
		if(!hasNextRecord)
			throw new IllegalStateException();

		int idx = index;
		advance();
		
		return idx;
	}
	

}
