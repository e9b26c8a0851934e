/*
 * Identifies a node by an int id. Negative ids are temporary ones handed out from a shared
 * counter, and all other ids are persistent. Equality is object identity, so two NodeRefs with the
 * same id are different keys.
 */
package unnamed;

class NodeRef {

    private static int nextTemporaryId = 0;

    private int id;

    private NodeRef(int id) {
        this.id = id;
    }

    boolean isTemporary() {
        if (id < 0) {
            return true;
        }
        return false;
    }

    static NodeRef newTemporaryId() {
        if (nextTemporaryId == Integer.MIN_VALUE) {
            throw new RuntimeException("Too many new Nodes in this _session");
        }
        // Pre-decrementing gives -1, then -2, then -3; once the counter reaches Integer.MIN_VALUE,
        // further calls throw.
        return new NodeRef(--nextTemporaryId);
    }

    static NodeRef create(int id) {
        return new NodeRef(id);
    }

    int getKey() {
        if (isTemporary()) {
            throw new Error();
        }
        return id;
    }

    int getPersistentId() {
        if (!isTemporary()) {
            throw new Error();
        }
        return id;
    }

    void setId(int newId) {
        if (!isTemporary()) {
            throw new Error();
        }
        id = newId;
    }

    boolean matches(int id) {
        if (this.id == id) {
            return true;
        }
        return false;
    }

    @Override
	public boolean equals(Object o) {
        return super.equals(o);
    }
}
