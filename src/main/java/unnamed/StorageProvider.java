/*
 * On each get, fetches a StorageBackend from the dependency provider and wraps it in a new
 * StorageWrapper.
 */
package unnamed;

import java.util.Objects;

public final class StorageProvider implements InstanceProvider
{
    public final SessionServices module;
    public final InstanceProvider<StorageBackend> dependencyProvider;

    public StorageProvider(SessionServices module, InstanceProvider<StorageBackend> dependencyProvider) {
        this.module = module;
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    public Object get() {
        SessionServices module = this.module;
        StorageBackend backend = dependencyProvider.get();
        // The module is only null-checked, not used to build the result. A null module throws
        // NullPointerException after the backend has already been fetched.
        Objects.requireNonNull(module);
        return new StorageWrapper(backend);
    }
}
