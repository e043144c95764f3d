/*
 * Supplies a new ExecutorWrapper on each get call, pairing the WorkerService fetched from provider
 * with the shared TaskExecutors.DEFAULT executor.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class ProviderImpl implements InstanceFactory {
    public final InstanceProvider<WorkerService> provider;

    public ProviderImpl(InstanceProvider<WorkerService> provider, InstanceProvider<Executor> executorProvider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        WorkerService service = this.provider.get();
        TaskExecutor executor = TaskExecutors.DEFAULT;
        // If DEFAULT is null, get throws NullPointerException with this message instead of
        // returning a wrapper.
        Objects.requireNonNull(executor, "Cannot return null from a non-@Nullable @Provides method");
        return new ExecutorWrapper<>(service, executor);
    }
}
