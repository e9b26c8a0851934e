/*
 * Exposes a primary RepositoryInitializer and a secondary Repository.
 */
package unnamed;

public interface ItemSource
{
  public abstract RepositoryInitializer getPrimary();

  public abstract Repository getSecondary();
}
