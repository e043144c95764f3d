/*
 * Supplies a set holding at most one ExecutorWrapper, which pairs the current SettingsHolder with
 * the shared callback executor. The set is empty when the JSON provider yields null.
 */
package unnamed;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class SetProvider implements Supplier {
    public final Provider2<SettingsHolder> settingsProvider;
	public final Provider2<JSONObject> jsonProvider;

    @Override
    public final Object get() {
		
        SettingsHolder settings = this.settingsProvider.get();
        // The shared executor must be non-null on every call, even when the empty set is returned.
        CallbackExecutor executor = AdConstants.executor;
        Objects.requireNonNull(executor, "Cannot return null from a non-@Nullable @Provides method");
        // The settings are fetched before the JSON check, so settingsProvider.get runs on every
        // call regardless of which set results.
        Set singleton = jsonProvider.get() == null ? Collections.emptySet() : Collections.singleton(new ExecutorWrapper<>(settings, executor));
        Objects.requireNonNull(singleton, "Cannot return null from a non-@Nullable @Provides method");
        return singleton;
    }

    public SetProvider(Provider2<SettingsHolder> settingsProvider, Provider2<Executor> executorProvider, Provider2<JSONObject> jsonProvider) {
        this.settingsProvider = settingsProvider;
        this.jsonProvider = jsonProvider;
    }
}
