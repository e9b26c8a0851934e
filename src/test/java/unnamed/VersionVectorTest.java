/*
 * Checks VersionVector's compare and merge: compare returns 0 for equal vectors, 1 when the
 * receiver is ahead, -1 when it is behind, and 2 when each is ahead somewhere.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionVectorTest {

	/**
	 * Three ids shared by every test.
	 */
	static final NodeId A = NodeId.generate(), B = NodeId.generate(), C = NodeId.generate();

	/** A vector of (id, counter) pairs. */
	static VersionVector vector(Object... pairs) {
		// The pairs alternate id and counter, so their count halved is the number of entries.
		VersionVector v = new VersionVector(pairs.length / 2);
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((NodeId) pairs[i], (Integer) pairs[i + 1]);
		}
		return v;
	}

	@Test
	void sameCountersInAnyOrderAreEqual() {
		assertEquals(0, vector(A, 1, B, 2).compare(vector(B, 2, A, 1)));
	}

	@Test
	void higherCounterIsNewer() {
		assertEquals(1, vector(A, 2, B, 1).compare(vector(A, 1, B, 1)));
		assertEquals(-1, vector(A, 1, B, 1).compare(vector(A, 2, B, 1)));
	}

	@Test
	void entryOnOneSideOnlyIsNewer() {
		assertEquals(1, vector(A, 1, B, 1).compare(vector(A, 1)));
		assertEquals(-1, vector(A, 1).compare(vector(A, 1, B, 1)));
	}

	@Test
	void eachSideAheadSomewhereHasDiverged() {
		assertEquals(2, vector(A, 2, B, 1).compare(vector(A, 1, B, 2)));
		// Each side holds an id the other lacks, so each is ahead somewhere.
		assertEquals(2, vector(A, 1).compare(vector(B, 1)));
	}

	@Test
	void mergeKeepsTheHigherCounterOfEachId() {
		VersionVector v = vector(A, 2, B, 1);
		// A keeps 2, B rises to 3, and C is added with 1.
		v.merge(vector(A, 1, B, 3, C, 1));
		assertEquals(0, v.compare(vector(A, 2, B, 3, C, 1)));
	}
}
