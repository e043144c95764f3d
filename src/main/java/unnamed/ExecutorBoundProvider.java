/*
 * Builds an ExecutorWrapper that pairs the SettingsSource from the injected provider with the
 * executor held in AdConstants.executor.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class ExecutorBoundProvider implements Supplier {
    public final Provider2<SettingsSource> inputProvider;

    public ExecutorBoundProvider(Provider2<SettingsSource> inputProvider, Provider2<Executor> executorProvider) {
        this.inputProvider = inputProvider;
    }

    @Override
    public final Object get() {
        SettingsSource input = this.inputProvider.get();
        // The executor is read from the static field on every get call. If it is null,
        // requireNonNull throws a NullPointerException with the given message.
        CallbackExecutor asyncExecutor = AdConstants.executor;
        Objects.requireNonNull(asyncExecutor, "Cannot return null from a non-@Nullable @Provides method");
        return new ExecutorWrapper<>(input, asyncExecutor);
    }
}
