/*
 * Performs field updates on waiter lists, listener lists and values through sun.misc.Unsafe. A
 * static initializer obtains the Unsafe instance and five field offsets once, and any failure
 * there fails class initialization. Each method then reads or writes the field at its offset in
 * the given object. The three compareAndSet methods swap only when the field still holds expect by
 * reference and report whether they did; putThread and putNext are plain writes.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeAtomicHelper extends AtomicHelper {
    public static final long waitersOffset;
    public static final long listenersOffset;
    public static final long valueOffset;
    public static final long threadOffset;
    public static final long nextOffset;
    public static final Unsafe unsafe;
    static {
        Unsafe u;
        try {
            // When getUnsafe refuses with SecurityException, the instance is found reflectively
            // instead.
            u = Unsafe.getUnsafe();
        } catch (SecurityException tryReflectionInstead) {
            try {
                u = AccessController.doPrivileged(new PrivilegedExceptionAction<Unsafe>() {
                    @Override
                    public Unsafe run() throws Exception {
                        Class<Unsafe> k = Unsafe.class;
                        // Returns the first declared field whose value is an Unsafe. If none
                        // matches, NoSuchFieldError is thrown, and as an Error it leaves
                        // doPrivileged unwrapped.
                        for (Field f : k.getDeclaredFields()) {
                            f.setAccessible(true);
                            Object x = f.get(null);
                            if (k.isInstance(x)) {
                                return k.cast(x);
                            }
                        }
                        throw new NoSuchFieldError("the Unsafe");
                    }
                });
            } catch (PrivilegedActionException e) {
                // Checked exceptions from the action arrive wrapped, so the cause is rethrown
                // inside a RuntimeException.
                throw new RuntimeException("Could not initialize intrinsics", e.getCause());
            }
        }
        try {
            // Offsets of the named fields in WaiterHelper and Waiter. A missing field throws
            // NoSuchFieldException, which the catch below wraps in a RuntimeException.
            waitersOffset = u.objectFieldOffset(WaiterHelper.class.getDeclaredField("u"));
            listenersOffset = u.objectFieldOffset(WaiterHelper.class.getDeclaredField("t"));
            valueOffset = u.objectFieldOffset(WaiterHelper.class.getDeclaredField("s"));
            threadOffset = u.objectFieldOffset(Waiter.class.getDeclaredField("b"));
            nextOffset = u.objectFieldOffset(Waiter.class.getDeclaredField("c"));
            unsafe = u;
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            if ((Object) e instanceof Error) throw (Error) (Object) e;
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void putThread(Waiter waiter, Thread newValue) {
        // A plain, non-volatile put at the thread field's offset.
        unsafe.putObject(waiter, threadOffset, newValue);
    }

    @Override
    public final void putNext(Waiter waiter, Waiter newValue) {
        unsafe.putObject(waiter, nextOffset, newValue);
    }

    @Override
    public final boolean compareAndSetWaiters(WaiterHelper<?> waiterHelper, Waiter expect, Waiter update) {
        return unsafe.compareAndSwapObject(waiterHelper, waitersOffset, expect, update);
    }

    @Override
    public final boolean compareAndSetListeners(WaiterHelper<?> waiterHelper, Listener expect, Listener update) {
        return unsafe.compareAndSwapObject(waiterHelper, listenersOffset, expect, update);
    }

    @Override
    public final boolean compareAndSetValue(WaiterHelper<?> future, Object expect, Object update) {
        return unsafe.compareAndSwapObject(future, valueOffset, expect, update);
    }
}
