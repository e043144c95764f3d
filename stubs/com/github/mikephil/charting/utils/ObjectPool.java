// Stand-in for MPAndroidChart's ObjectPool: keeps up to a capacity of released objects to hand out
// again instead of new ones.
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

public class ObjectPool<T extends ObjectPool.Poolable> {
    public abstract static class Poolable {
        protected abstract Poolable instantiate();
    }

    private final int capacity;
    private final T modelObject;
    private final ArrayDeque<T> objects = new ArrayDeque<>();

    private ObjectPool(int capacity, T object) {
        this.capacity = capacity;
        this.modelObject = object;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static synchronized ObjectPool create(int withCapacity, Poolable object) {
        return new ObjectPool(withCapacity, object);
    }

    @SuppressWarnings("unchecked")
    public synchronized T get() {
        T object = objects.poll();
        return object != null ? object : (T) modelObject.instantiate();
    }

    public synchronized void recycle(T object) {
        // A full pool drops the object here, while the library's pool grows instead.
        if (objects.size() < capacity) objects.push(object);
    }
}
