/*
 * Provider that returns a new FileStorageClient for the application, backed by the file name
 * "rate_limit_store_file", on each get call.
 */
package unnamed;

import android.app.Application;

import java.util.Objects;

public final class RateLimitStoreFactory implements Provider {
    public final Provider<Application> applicationProvider;
    public final StorageClientModule module;

    public RateLimitStoreFactory(StorageClientModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        StorageClientModule module = this.module;
        Application application = this.applicationProvider.get();
        // The application is fetched before this check, and a null module makes get throw.
        Objects.requireNonNull(module);
        return new FileStorageClient(application, "rate_limit_store_file");
    }
}
