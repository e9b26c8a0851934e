package unnamed;

/**
 * A node seen by the sync items: its own uuid and its parent node.
 */
public interface JcrNode
{
  /**
   * Reading the uuid can throw ProtocolException; reading the parent cannot.
   */
  NodeId getUuid() throws ProtocolException;

  NodeRecord getParent();
}
