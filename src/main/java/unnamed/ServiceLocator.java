/*
 * Holds one lazily created Store for the whole program. On the first getInstance call it asks the
 * registered provider for a store, or uses DefaultStore if there is no provider or the provider
 * returns null. Calling setProvider after that first call does not change the store already held.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ServiceLocator {
   /**
    * Marked volatile so the unlocked check in getInstance sees a fully built store.
    */
   private static volatile Store instance = null;
   private static final AtomicReference providerRef = new AtomicReference();

   private ServiceLocator() {
   }

   public static void setProvider(StoreProvider provider) {
      providerRef.set(provider);
   }

   public static StoreProvider getProvider() {
      return (StoreProvider)providerRef.get();
   }

   protected static Store createDefault() {
      Store localInstance = null;
      StoreProvider provider = (StoreProvider)providerRef.get();
      if (provider != null) {
         localInstance = provider.getStore();
      }

      if (localInstance != null) {
         return localInstance;
      } else {
         localInstance = new DefaultStore();
         return localInstance;
      }
   }

   public static Store getInstance() {
      if (instance == null) {
         // Double-checked locking: only the first caller, or callers racing it, take the lock, so
         // createDefault runs once.
         synchronized(ServiceLocator.class) {
            if (instance == null) {
               instance = createDefault();
            }
         }
      }

      return instance;
   }
}
