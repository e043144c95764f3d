/*
 * Groups four ad-loading objects in final fields so they can be passed around together. It has no
 * behavior beyond storing the constructor arguments.
 */
package unnamed;

public final class ServiceBundle {
  public final AdLoaderAdapter configHolder;

  public final AdRequestContext clientSession;

  public final AdRequestParams cacheStore;

  public final AdLoadRequest listenerRegistry;

  public ServiceBundle(
      AdLoaderAdapter configHolder,
      AdRequestContext clientSession,
      AdRequestParams cacheStore,
      AdLoadRequest listenerRegistry) {
    this.configHolder = configHolder;
    this.clientSession = clientSession;
    this.cacheStore = cacheStore;
    this.listenerRegistry = listenerRegistry;
  }
}
