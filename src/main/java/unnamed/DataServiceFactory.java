/*
 * Supplies DataService instances from injected Context and Dependency providers.
 */
package unnamed;

import android.content.Context;

public final class DataServiceFactory implements Supplier<DataService> {

  public final Provider2<Context> contextProvider;
  public final Provider2<Dependency> dependencyProvider;

  /**
   * Stores the providers without reading them, so nothing is built until get is called.
   */
  public DataServiceFactory(Provider2<Context> contextProvider, Provider2<Dependency> dependencyProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
  }

  /**
   * Builds a new DataService on every call, reading both providers each time; nothing is cached.
   */
  @Override
  public final DataService get() {

    return new DataService(contextProvider.get(), dependencyProvider.get());
  }
}
