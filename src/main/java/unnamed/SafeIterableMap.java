/*
 * Keeps entries in a doubly linked list of Nodes in insertion order, with linear-time lookup by
 * key. Each iterator handed out is registered in a weak map. remove notifies every registered
 * iterator before unlinking the node, so each can step past or trim to the removed entry.
 * AscendingIterator and DescendingIterator walk a range fixed when they are created, while
 * ListIterator follows the live links from the head and so also sees entries appended later.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A map which is realized through a doubly linked list. It is sorted according to the insertion
 * order. Its iterators stay valid when entries are removed while iterating through the map.
 *
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public Node<K, V> head;
    public Node<K, V> tail;
    // Live iterators, notified when an entry is removed.
    public WeakHashMap<SupportRemove<K, V>, Boolean> iteratorRefs = new WeakHashMap<>();
    public int size = 0;

    /**
     * Scans from the head, comparing with equals on the stored key, and returns the node itself,
     * or null when the key is absent.
     */
    public Node<K, V> get(K k) {
        Node<K, V> currnet = head;
        while (currnet != null && !currnet.key.equals(k)) {
            currnet = currnet.next;
        }
        return currnet;
    }

    /**
     * Puts the entry in the map only if there is no such value in the map yet.
     *
     * @return associated with key value, in case, it exists.
     */
    public V putIfAbsent(K key, V v) {
        // An existing key keeps its old value and the new one is discarded; null comes back both
        // on insert and when the stored value is null.
        Node<K, V> current = get(key);
        if (current != null) {
            return current.value;
        }
        appendNode(key, v);
        return null;
    }

    /**
     * No duplicate check is made here, so a direct call can store a key twice; get then finds only
     * the first one.
     */
    public Node<K, V> appendNode(K k, V v) {
        Node<K, V> newElement = new Node<>(k, v);
        size++;
        if (tail == null) {
            head = newElement;
        } else {
            tail.next = newElement;
            newElement.previous = tail;
        }
        tail = newElement;
        return newElement;
    }

    public V remove(K key) {
        Node<K, V> current = get(key);
        if (current == null) {
            return null;
        }

        size--;
        // Iterators are notified while the node's next and previous links are still intact,
        // because they use those links to move off the node.
        if (!iteratorRefs.isEmpty()) {
            for (SupportRemove<K, V> iter : iteratorRefs.keySet()) {
                iter.supportRemove(current);
            }
        }

        if (current.previous != null) {
            current.previous.next = current.next;
        } else {
            head = current.next;
        }

        if (current.next != null) {
            current.next.previous = current.previous;
        } else {
            tail = current.previous;
        }

        current.next = null;
        current.previous = null;

        return current.value;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The range is fixed to the current head and tail; with A and B present, adding C after
        // this call still yields only A and B.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iteratorRefs.put(iterator, false);
        return iterator;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap<?, ?> map = (SafeIterableMap<?, ?>) obj;
        // Different sizes fail fast; otherwise entries are compared pairwise in order, so the same
        // entries in another order are not equal.
        if (this.size != map.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = this.iterator();
        Iterator<?> iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public int hashCode() {
        int result = 0;
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            result += iterator.next().hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = ExceptionLogger.newStringBuilder("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public interface SupportRemove<K, V> {
        void supportRemove(Node<K, V> entry);
    }

    public static class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;

        public Node<K, V> next;
        public Node<K, V> previous;

        public Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override
        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        /**
         * Node values are final, so entries cannot be changed through the Map.Entry view.
         */
        public V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node e = (Node) obj;
            return key.equals(e.key) && value.equals(e.value);
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    public abstract static class ListIteratorBase<K, V> implements Iterator<Map.Entry<K, V>>,
            SupportRemove<K, V> {
        public Node<K, V> end;
        public Node<K, V> cursor;

        public ListIteratorBase(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> result = cursor;
            // After end is returned, or at once if end was cleared, the cursor becomes null, so
            // iteration never runs past the range fixed at creation.
            cursor = cursor == end || end == null ? null : forward(cursor);
            return result;
        }

        @Override
        public void supportRemove(Node<K, V> entry) {
            // Removing the one node that is both cursor and end finishes the iteration.
            if (end == entry && entry == cursor) {
                cursor = null;
                end = null;
            }

            // For example, in the range A..C, removing C moves end back to B.
            if (end == entry) {
                end = backward(end);
            }

            // For example, with the cursor at B in the range A..C, removing B moves the cursor to
            // C.
            if (cursor == entry) {
                cursor = cursor != end && end != null ? forward(cursor) : null;
            }
        }

        public abstract Node<K, V> backward(Node<K, V> entry);

        public abstract Node<K, V> forward(Node<K, V> entry);
    }

    public static class AscendingIterator<K, V> extends ListIteratorBase<K, V> {
        public AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        public Node<K, V> backward(Node<K, V> entry) {
            return entry.previous;
        }

        @Override
        public Node<K, V> forward(Node<K, V> entry) {
            return entry.next;
        }
    }

    public static class DescendingIterator<K, V> extends ListIteratorBase<K, V> {
        /**
         * Walks from start toward expectedEnd through previous links, so backward and forward are
         * swapped relative to AscendingIterator.
         */
        public DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        public Node<K, V> backward(Node<K, V> entry) {
            return entry.next;
        }

        @Override
        public Node<K, V> forward(Node<K, V> entry) {
            return entry.previous;
        }
    }

    /**
     * Returns an {@link Iterator} over the entries in insertion order, starting at the head of
     * this map. It stays valid when entries are removed.
     */
    public ListIterator newIterator() {
        ListIterator iterator = new ListIterator();
        iteratorRefs.put(iterator, false);
        return iterator;
    }

    /**
     * Starts before the head and reads head afresh on each restart, so it sees entries added at
     * any time.
     */
    public class ListIterator implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {

        @Override
        public void supportRemove(Node<K, V> entry) {
            // Stepping back makes the next call return the removed node's successor; with no
            // previous node, the iterator returns to the before-head state and restarts at the new
            // head.
            if (entry == mCursor) {
                mCursor = mCursor.previous;
                mListIteratorEndReached = mCursor == null;
            }
        }

        public Node<K, V> mCursor;
        /**
         * True means "before the first entry": next then returns head, and hasNext reports whether
         * the map is non-empty.
         */
        public boolean mListIteratorEndReached = true;

        @Override
        public Map.Entry<K, V> next() {
            if (mListIteratorEndReached) {
                mListIteratorEndReached = false;
                mCursor = head;
            } else {
                mCursor = mCursor != null ? mCursor.next : null;
            }
            return mCursor;
        }

        @Override
        public boolean hasNext() {
            if (mListIteratorEndReached) {
                return head != null;
            }
            return mCursor != null && mCursor.next != null;
        }
    }
}
