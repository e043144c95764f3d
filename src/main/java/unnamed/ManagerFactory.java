/*
 * Supplier that builds a new AdManager on each get call, reading the context, settings, client and
 * scheduler from their providers at that moment. The constructor only stores the five providers.
 */
package unnamed;

import android.content.Context;

public final class ManagerFactory implements Supplier {
    public final Provider2<Context> contextProvider;

    public final Provider2<AdSettings> settingsProvider;

    public final Provider2<AdClient> clientProvider;

    public final Provider2<TaskScheduler> schedulerProvider;

    public final Provider2<AdConfigData> configProvider;

    public ManagerFactory(Provider2<Context> contextProvider, Provider2<AdSettings> settingsProvider, Provider2<AdClient> clientProvider, Provider2<TaskScheduler> schedulerProvider, Provider2<AdConfigData> configProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.clientProvider = clientProvider;
        this.schedulerProvider = schedulerProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final Object get() {
        // The configuration is read from the configProvider's module field after a cast, so the
        // provider passed in must be an AdConfigDataProvider or get throws ClassCastException.
        return new AdManager(this.contextProvider.get(), this.settingsProvider.get(), this.clientProvider.get(), this.schedulerProvider.get(), ((AdConfigDataProvider) this.configProvider).module.configData);
    }
}
