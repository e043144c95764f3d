/*
 * Provides a one-element set on each get call. The set holds the provider's current EventTarget
 * wrapped in a ListenerEntry together with SharedExecutors.executor, and a new set and entry are
 * built per call.
 */
package unnamed;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public final class SingletonSetProvider implements ValueFactory {
    public final Provider2<EventTarget> provider;

    public SingletonSetProvider(ListenerModule module, Provider2<EventTarget> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
	EventTarget value = provider.get();
        Set set = Collections.singleton(new ListenerEntry<>(value, SharedExecutors.executor));
        Objects.requireNonNull(set, "Cannot return null from a non-@Nullable @Provides method");
        return set;
    }
}
