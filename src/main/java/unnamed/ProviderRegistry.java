/*
 * Keeps one View per Context in a concurrent map, creating it on first request. The View comes
 * from the statically held factory, so a factory applies to every Context asked for afterwards.
 * The registry itself is a lazily created singleton.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registry of views per context.
 * Views come from the factory set with <code>setProvider();</code>;
 * a DefaultView is used when no factory is set or it creates none.
 */
public final class ProviderRegistry {

  private static volatile ProviderRegistry instance;
  private final ConcurrentMap providers = new ConcurrentHashMap(20);
  private static final AtomicReference provider = new AtomicReference();

  private ProviderRegistry() {
  }

  public static void setProvider(ViewFactory factory) {
    provider.set(factory);
  }

  public static ViewFactory getProvider() {
    return (ViewFactory)provider.get();
  }

  protected static View createProvider(Context field) {
    View prov = null;
    ViewFactory p = (ViewFactory)provider.get();
    if (p != null) {
      prov = p.create(field);
    }
    if (prov == null) {
      prov = new DefaultView(field);
    }
    return prov;
  }

  public static ProviderRegistry getInstance() {
    // This is double-checked locking; because instance is volatile, a thread that skips the lock
    // still sees a fully built registry.
    if (instance == null) {
      synchronized (ProviderRegistry.class) {
        if (instance == null) {
          instance = new ProviderRegistry();
        }
      }
    }
    return instance;
  }

  public View getProviderFor(Context field) {
    View prov = (View)providers.get(field);
    if (prov == null) {
      // Calling putIfAbsent and then reading the map again makes racing callers all receive the
      // View that won the map, though each of them may have built one.
      providers.putIfAbsent(field, createProvider(field));
      prov = (View)providers.get(field);
    }
    return prov;
  }
}
