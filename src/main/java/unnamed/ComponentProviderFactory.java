/*
 * Assembles a new ComponentProvider from four injected providers each time create is called. Only
 * the context is fetched through get(); the other three providers are cast to concrete types.
 */
package unnamed;

public final class ComponentProviderFactory implements Supplier {
    public final Provider2<ComponentContext> contextProvider;
    public final Provider2<ComponentConfig> configProvider;
    public final Provider2<ComponentScheduler> schedulerProvider;
    public final Provider2<BackendRegistry> backendRegistryProvider;

    @Override
    public final Object create() {
        ComponentContext context = this.contextProvider.get();
        // Config and backend registry are read from the value field of their holder types, so
        // these providers must be exactly those types or the cast throws ClassCastException.
        ComponentConfig config = ((ComponentConfigHolder) this.configProvider).value;
        // newScheduler is called again on every create call, so each ComponentProvider gets the
        // scheduler from its own call.
        ComponentScheduler scheduler = ((SchedulerFactory) this.schedulerProvider).newScheduler();
        BackendRegistry backendRegistry = ((BackendRegistryHolder) this.backendRegistryProvider).value;
        return new ComponentProvider(context, config, scheduler, backendRegistry);
    }

    public ComponentProviderFactory(Provider2<ComponentContext> contextProvider, Provider2<ComponentConfig> configProvider, Provider2<ComponentScheduler> schedulerProvider, Provider2<BackendRegistry> backendRegistryProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.schedulerProvider = schedulerProvider;
        this.backendRegistryProvider = backendRegistryProvider;
    }
}
