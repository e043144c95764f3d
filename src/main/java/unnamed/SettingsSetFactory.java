/*
 * Builds a set of zero or one ExecutorWrapper afresh on every get. The settings come from
 * settingsProvider and the executor from ExecutorPool's static field; jsonProvider only decides
 * between empty and one element. Nothing is cached, so each call queries the providers again.
 */
package unnamed;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class SettingsSetFactory implements ValueFactory {
    public final ValueProvider<SettingsHolder> settingsProvider;
    public final ValueProvider<JSONObject> jsonProvider;

    /**
     * Only the settings and JSON providers are kept; get takes its executor from ExecutorPool.
     */
    public SettingsSetFactory(ValueProvider<SettingsHolder> settingsProvider, ValueProvider<Executor> executorProvider, ValueProvider<JSONObject> jsonProvider) {

        this.settingsProvider = settingsProvider;
        this.jsonProvider = jsonProvider;
    }

    @Override
    public final Object get() {
        // Yields an empty set when jsonProvider returns null. Otherwise it yields one element
        // wrapping the settings and the shared pool executor.
        SettingsHolder settings = settingsProvider.get();
        TaskExecutor executor = ExecutorPool.executor;
        // Throws if the pool's static executor is not set yet. This happens even when the result
        // would be empty.
        Objects.requireNonNull(executor, "Cannot return null from a non-@Nullable @Provides method");
        Set set;
        // Only the nullness of the JSON value matters here. Its content is never read.
        if (jsonProvider.get()== null)
            set = Collections.emptySet();
        else
            set = Collections.singleton(new ExecutorWrapper<>(settings, executor));
        Objects.requireNonNull(set, "Cannot return null from a non-@Nullable @Provides method");
        return set;
    }
}
