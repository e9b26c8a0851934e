package unnamed;

/**
 * One entry of the record table: where a block lies in the data area, its size, its state flags
 * and its index (the record id).
 */
public class Record {

	/**
	 * The block holds a record's data; without it the block is free.
	 */
	static final byte OCCUPIED = 0x01;
	/**
	 * The id is allocated but has no block yet (position 0).
	 */
	static final byte RESERVED = 0x02;

	private long position;
	private int size;
	private byte flags;
	private int index;

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getId() {
		// Same value as getIndex.
		return index;
	}

	public long getOffset() {
		// getOffset and getDataPosition both return the position.
		return position;
	}

	public long getDataPosition() {
		return position;
	}

	public boolean isOccupied() {
		return (flags & OCCUPIED) != 0;
	}

	public boolean isReserved() {
		return (flags & RESERVED) != 0;
	}

	/**
	 * Only OCCUPIED counts here, so a reserved entry is also free.
	 */
	public boolean isFree() {
		return !isOccupied();
	}

	public boolean isValid() {
		// Reserved entries have no block, so they are not valid.
		return !isReserved();
	}
}
