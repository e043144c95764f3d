/*
 * Holds a concurrent map from ThrowableKey to lists of Throwables, plus a reference queue for
 * Throwable references. Both are created empty.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ThrowableReferenceCache {
    /**
     * The explicit arguments give an initial capacity of 16 and a concurrency level of 10.
     */
    public final ConcurrentHashMap<ThrowableKey, List<Throwable>> listenerMap =
            new ConcurrentHashMap<>(
                    /*initialCapacity=*/ 16, /*loadFactor=*/ 0.75f, /*concurrencyLevel=*/ 10);
    public final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue<>();
}
