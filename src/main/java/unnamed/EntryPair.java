package unnamed;

/**
 * The two diffs of one sync mode: remoteDiff is the peer's diff of our changes, localDiff ours of
 * the peer's.
 */
class EntryPair {
	/**
	 * Both start null until assigned.
	 */
	Dataset remoteDiff;
	Dataset localDiff;
}
