/*
 * Interface for any object that can hand back the Store it works with.
 */
package unnamed;

public interface StoreProvider  {

	public abstract Store getStore();

}
