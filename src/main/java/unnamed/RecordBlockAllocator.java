package unnamed;

import java.io.IOException;

/**
 * Bookkeeping of the record table of one RecordStore. Entries 0 to the highest used index are held
 * in memory; the header keeps that index (at the "free list count" field) and the index of the
 * trailing block, the one with the highest position (at the "free list head" field). Entries above
 * the highest used index are never read, since they may lie past the end of the file.
 */
class RecordBlockAllocator {

	private RecordStore store;
	private Record[] blocks;
	private int max;
	private Record last;

	public void reset() {
		store = null;
		blocks = null;
		max = 0;
		last = null;
	}

	/**
	 * Loads the table; inconsistent header fields or entries mean a damaged file.
	 */
	public void open(RecordStore s) throws IOException, UnreadableStoreException {
		int count = s.getRecordCount();
		int top = s.getFreeListCount();
		int lastIndex = s.getFreeListHead();
		// lastIndex must lie in 0..top, and top must be below the table size, so that newSlot has
		// room to grow.
		if (lastIndex < 0 || lastIndex > top || top >= count) {
			throw new UnreadableStoreException("record table header");
		}
		Record[] entries = new Record[count];
		for (int i = 0; i <= top; i++) {
			Record r = new Record();
			try {
				// A false return leaves the slot null, meaning it is empty.
				if (s.readRecord(i, r)) {
					entries[i] = r;
				}
			} catch (InvalidRecordException ex) {
				throw new UnreadableStoreException(ex);
			}
		}
		// append positions new blocks after the trailing block, so it must exist and own a real
		// block.
		if (entries[lastIndex] == null || entries[lastIndex].isReserved()) {
			throw new UnreadableStoreException("record table");
		}
		store = s;
		blocks = entries;
		max = top;
		last = entries[lastIndex];
	}

	/**
	 * Returns null for an empty slot.
	 */
	public Record getBlock(int id) throws IOException, InvalidRecordException {
		if (id < 0 || id >= blocks.length) {
			throw new InvalidRecordException("ID=" + id);
		}
		// Slots above max are inside the table but never read; they count as empty.
		return id > max ? null : blocks[id];
	}

	/**
	 * The highest index in use; ids run from 0 to this value inclusive.
	 */
	public int getHighestIndex() throws IOException, UnreadableStoreException {
		return max;
	}

	public Record getLastBlock() throws IOException, UnreadableStoreException {
		return last;
	}

	/**
	 * Adds a free block of the given length after the trailing block.
	 */
	public Record append(int len) throws IOException, UnreadableStoreException, DnsException {
		Record r = new Record();
		r.setIndex(newSlot());
		// If the trailing block is at 1000 with size 200, the new block starts at 1200.
		r.setPosition(last.getPosition() + last.getSize());
		r.setSize(len);
		put(r);
		setLast(r);
		return r;
	}

	public void resize(Record r, int len) throws IOException, UnreadableStoreException, DnsException {
		r.setSize(len);
		store.writeRecord(r);
	}

	/**
	 * Shrinks the block to len; the rest becomes a new free block.
	 */
	public void split(Record r, int len) throws IOException, UnreadableStoreException, DnsException {
		Record rest = new Record();
		rest.setIndex(newSlot());
		// Splitting a 300-byte block at 1000 with len 100 leaves a rest block at 1100 with size
		// 200.
		rest.setPosition(r.getPosition() + len);
		rest.setSize(r.getSize() - len);
		r.setSize(len);
		store.writeRecord(r);
		put(rest);
		// The rest becomes the trailing block only when r was the trailing block.
		if (r == last) {
			setLast(rest);
		}
	}

	public void markUsed(Record r) throws IOException, UnreadableStoreException {
		r.setFlags((byte) (r.getFlags() | Record.OCCUPIED));
		store.writeRecord(r);
	}

	public void markFree(Record r) throws IOException, UnreadableStoreException {
		r.setFlags((byte) (r.getFlags() & ~Record.OCCUPIED));
		store.writeRecord(r);
	}

	/**
	 * Exchanges the ids of two entries.
	 */
	public void swapBlocks(Record a, Record b) throws IOException {
		int i = a.getIndex();
		a.setIndex(b.getIndex());
		b.setIndex(i);
		put(a);
		put(b);
		if (a == last || b == last) {
			// The trailing block's id may have changed, so the header field is rewritten.
			store.setFreeListHead(last.getIndex());
		}
	}

	/**
	 * Empties the entry's slot so its id can be allocated again.
	 */
	public void release(Record r) throws IOException {
		store.clearRecord(r.getIndex());
		blocks[r.getIndex()] = null;
	}

	public Record findNextBlock(Record r) throws IOException, UnreadableStoreException {
		for (int i = 0; i <= max; i++) {
			Record b = blocks[i];
			// Reserved entries are skipped; their position of 0 could match by accident.
			if (b != null && !b.isReserved() && b != r && b.getPosition() == r.getPosition() + r.getSize()) {
				return b;
			}
		}
		return null;
	}

	public Record findPreviousBlock(Record r) throws IOException, UnreadableStoreException {
		for (int i = 0; i <= max; i++) {
			Record b = blocks[i];
			if (b != null && !b.isReserved() && b != r && b.getPosition() + b.getSize() == r.getPosition()) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Joins b, which follows a, into a and frees b's id.
	 */
	public void merge(Record a, Record b) throws IOException, UnreadableStoreException {
		a.setSize(a.getSize() + b.getSize());
		store.writeRecord(a);
		// a is written with the combined size before b's slot is cleared.
		release(b);
		if (b == last) {
			setLast(a);
		}
	}

	/**
	 * Allocates an id that has no block yet.
	 */
	public int allocateNew() throws IOException, UnreadableStoreException, DnsException {
		Record r = new Record();
		r.setIndex(newSlot());
		r.setFlags(Record.RESERVED);
		put(r);
		return r.getIndex();
	}

	/**
	 * The lowest empty slot, else the one above the highest used index.
	 */
	private int newSlot() throws IOException, DnsException {
		// The lowest empty slot is reused first. max only ever grows; release never lowers it.
		for (int i = 0; i <= max; i++) {
			if (blocks[i] == null) {
				return i;
			}
		}
		// The table cannot grow past the capacity read from the header.
		if (max + 1 >= blocks.length) {
			throw new DnsException("record table full");
		}
		max++;
		// The header keeps the new highest index before the slot is used.
		store.setFreeListCount(max);
		return max;
	}

	private void put(Record r) throws IOException {
		blocks[r.getIndex()] = r;
		store.writeRecord(r);
	}

	private void setLast(Record r) throws IOException {
		last = r;
		store.setFreeListHead(r.getIndex());
	}
}
