/*
 * Builds a new SettingsHolder on every create call from five providers. The constructor only
 * stores the providers, so each dependency is fetched when create runs, and any provider failure
 * surfaces there rather than when the factory is built.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ServiceFactory implements ObjectFactory
{
    public final Provider2<AdContext> adContextProvider;
    public final Provider2<AdSettingsStore> settingsProvider;
    public final Provider2<Executor> executorProvider;
    public final Provider2<UiSettings> uiSettingsProvider;
    public final Provider2<AnalyticsSource> analyticsProvider;

    public ServiceFactory(Provider2<AdContext> adContextProvider, Provider2<AdSettingsStore> settingsProvider, Provider2<Executor> executorProvider, Provider2<UiSettings> uiSettingsProvider, Provider2<AnalyticsSource> analyticsProvider) {
        this.adContextProvider = adContextProvider;
        this.settingsProvider = settingsProvider;
        this.executorProvider = executorProvider;
        this.uiSettingsProvider = uiSettingsProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public final Object create() {
        // Each get runs once per create call, so the holder receives whatever each provider
        // returns at that moment. The values are passed to SettingsHolder in this fixed order.
        AdContext adContext = adContextProvider.get();
        AdSettingsStore settings = settingsProvider.get();
        Executor executor = executorProvider.get();
        UiSettings uiSettings = uiSettingsProvider.get();
        AnalyticsSource analytics = analyticsProvider.get();

        return new SettingsHolder(adContext, settings, executor, uiSettings, analytics);
    }
}
