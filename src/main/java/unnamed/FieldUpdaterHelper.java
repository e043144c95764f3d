/*
 * Implements AtomicOps by delegating to five AtomicReferenceFieldUpdater instances supplied at
 * construction. Compare-and-set covers a WaiterHelper's value, waiters and next fields. Lazy,
 * ordered writes cover a Waiter's thread and next fields. Callers choose the target object and the
 * updater fixes the field, so each updater must be built for the matching class and field type.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class FieldUpdaterHelper extends AtomicOps
{
    public final AtomicReferenceFieldUpdater<Waiter, Thread> lazySetThread;
    public final AtomicReferenceFieldUpdater<Waiter, Waiter> lazySetNext;
    public final AtomicReferenceFieldUpdater<WaiterHelper, Waiter> casNext;
    public final AtomicReferenceFieldUpdater<WaiterHelper, ListenerNode> casWaiters;
    public final AtomicReferenceFieldUpdater<WaiterHelper, Object> casValue;

    @Override
    public final boolean casNext(WaiterHelper<?> waiters, Waiter oldNext, Waiter newNext) {
        // compareAndSet writes only if the field currently holds oldNext by reference identity;
        // otherwise it returns false and leaves the field unchanged.
        return casNext.compareAndSet(waiters, oldNext, newNext);
    }

    @Override
    public final boolean casValue(WaiterHelper<?> waiters, Object expect, Object update) {
        return casValue.compareAndSet(waiters, expect, update);
    }

    @Override
    public final boolean casWaiters(WaiterHelper<?> waiters, ListenerNode expect, ListenerNode update) {
        return casWaiters.compareAndSet(waiters, expect, update);
    }

    @Override
    public final void lazySetNext(Waiter target, Waiter val) {
        // lazySet is an ordered store: it is not reordered with earlier writes, but other threads
        // may see it later.
        lazySetNext.lazySet(target, val);
    }

    @Override
    public final void lazySetThread(Waiter target, Thread val) {
        lazySetThread.lazySet(target, val);
    }

    /**
     * Argument order matters: the third updater becomes casNext and the fourth becomes casWaiters,
     * so swapping them would compare-and-set the wrong field.
     */
    public FieldUpdaterHelper(AtomicReferenceFieldUpdater<Waiter, Thread> thread, AtomicReferenceFieldUpdater<Waiter, Waiter> next,
            AtomicReferenceFieldUpdater<WaiterHelper, Waiter> waiters, AtomicReferenceFieldUpdater<WaiterHelper, ListenerNode> listeners,
            AtomicReferenceFieldUpdater<WaiterHelper, Object> value) {
        lazySetThread = thread;
        lazySetNext = next;
        casNext = waiters;
        casWaiters = listeners;
        casValue = value;
    }
}
