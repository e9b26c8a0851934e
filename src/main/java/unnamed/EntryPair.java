package unnamed;

/**
 * The two diffs of one sync mode: first is the peer's diff of our changes, second ours of the
 * peer's.
 */
class EntryPair {
	Dataset first;
	Dataset second;
}
