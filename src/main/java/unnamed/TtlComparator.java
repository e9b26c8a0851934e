package unnamed;

import java.util.Comparator;

/**
 * Orders table entries by their position in the file, for the debug listing.
 */
class TtlComparator implements Comparator<Record> {

	TtlComparator(PlainRecordStore store) {
	}

	/**
	 * Ascending file offset; Long.compare cannot overflow the way a subtraction of offsets could.
	 */
	public int compare(Record a, Record b) {
		return Long.compare(a.getOffset(), b.getOffset());
	}
}
