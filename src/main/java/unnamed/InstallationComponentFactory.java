/*
 * Component factory that pulls the Context from the container each time a component is requested.
 * It derives an installation ID from that Context through the supplier, then pairs the ID with the
 * fixed component name in a new SessionComponent.
 */
package unnamed;

import android.content.Context;

public final class InstallationComponentFactory implements ComponentFactory {
  public final String componentName;
  public final InstallationIdSupplier installationIdProvider;

  public InstallationComponentFactory(
      String componentName, InstallationIdSupplier installationIdProvider) {
    this.componentName = componentName;
    this.installationIdProvider = installationIdProvider;
  }

  @Override
  public final Object createComponent(ComponentContainer container) {
    String componentName = this.componentName;
    String installationId =
        installationIdProvider.extract((Context) container.get(Context.class));
    return new SessionComponent(componentName, installationId);
  }
}
