/*
 * Abstract nc subclass holding listeners in a LinkedHashSet, so they keep insertion order and
 * addListener returns false for a duplicate.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class ListenerFragment<S> extends nc {
    public final LinkedHashSet<n37<S>> listeners = new LinkedHashSet<>();

    public boolean addListener(n37<S> listener) {
        return this.listeners.add(listener);
    }
}
