/*
 * Maps int keys to values in two parallel arrays sorted by key, with binary search for lookup.
 * Removal only marks a slot with DELETED and sets garbage; gc later compacts the live entries.
 * size, keyAt, valueAt and toString run gc first, so their indices count only live entries. put
 * appends when the key exceeds the last stored one and otherwise calls insert, which overwrites,
 * reuses a deleted slot or shifts the tail right.
 */
package unnamed;

/**
 * Sparse array: a map from int keys, kept in ascending order, to values.
 *
 * @param <E> the type of the values
 */
public class SparseMap<E> implements Cloneable {
    // Marks deleted slots until gc() compacts them
    public static final Object DELETED = new Object();
    public boolean garbage;
    /**
     * Only the first size entries of keys and values are meaningful, and those keys stay strictly
     * ascending.
     */
    public int[] keys;
    /**
     * size counts DELETED slots until gc runs.
     */
    public int size;
    public Object[] values;

    public SparseMap() {
        this.garbage = false;
        int idealIntArraySize = ArrayUtils.idealIntArraySize(10);
        this.keys = new int[idealIntArraySize];
        this.values = new Object[idealIntArraySize];
    }

    @Override
    public SparseMap<E> clone() {
        try {
            // The arrays are cloned so the copy can change its own slots; the stored values
            // themselves are shared.
            SparseMap<E> copy = (SparseMap<E>) super.clone();
            copy.keys = (int[]) this.keys.clone();
            copy.values = (Object[]) this.values.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Example: keys [1,3,5] with values [a, DELETED, c] become keys [1,5] and values [a,c] with
     * size 2, keeping their order.
     */
    public final void gc() {
        int count = this.size;
        int[] keyArray = this.keys;
        Object[] valueArray = this.values;
        int kept = 0;
        for (int i = 0; i < count; i++) {
            Object value = valueArray[i];
            if (value != DELETED) {
                if (i != kept) {
                    keyArray[kept] = keyArray[i];
                    valueArray[kept] = value;
                    // Clearing the vacated slot drops the old reference to the moved value.
                    valueArray[i] = null;
                }
                kept++;
            }
        }
        this.garbage = false;
        this.size = kept;
    }

    public E get(int i) {
        return get(i, null);
    }

    public E get(int i, E e) {
        int a = ArrayUtils.binarySearch(this.keys, this.size, i);
        // A key whose slot is DELETED reads as missing, so get needs no gc.
        return (a < 0 || this.values[a] == DELETED) ? e : (E) this.values[a];
    }

    public int keyAt(int i) {
        if (this.garbage) {
            gc();
        }
        return this.keys[i];
    }

    public void put(int key, E value) {
        int i = this.size;
        if (i == 0 || key > keys[i - 1]) {
            // Compacting first may free room and avoid growing the arrays.
            if (garbage && size >= keys.length) {
                gc();
            }

            i = this.size;
            if (i >= keys.length) {
                int idealIntArraySize = ArrayUtils.idealIntArraySize(i + 1);
                int[] newKeys = new int[idealIntArraySize];
                Object[] newValues = new Object[idealIntArraySize];
                System.arraycopy(keys, 0, newKeys, 0, keys.length);
                System.arraycopy(values, 0, newValues, 0, values.length);
                keys = newKeys;
                values = newValues;
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size = i + 1;
        } else {
            insert(key, value);
        }
    }

    public void insert(int key, E value) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, key);
        int i;
        if (binarySearch >= 0) {
            this.values[binarySearch] = value;
            return;
        }

        binarySearch = ~binarySearch;
        // The ~ operator turns a miss into the insertion point, whose key is the next larger one,
        // so a DELETED slot there can take the new key without breaking order; for example, with
        // keys [2,5,9] and 5 deleted, putting 4 reuses index 1.
        if (binarySearch < this.size && this.values[binarySearch] == DELETED) {
            this.keys[binarySearch] = key;
            this.values[binarySearch] = value;
            return;
        }

        i = binarySearch;
        if (garbage && size >= keys.length) {
            gc();
            // gc moves entries, so the insertion point is searched for again.
            i = ~ArrayUtils.binarySearch(keys, size, key);
        }

        if (size >= keys.length) {
            int idealIntArraySize = ArrayUtils.idealIntArraySize(size + 1);
            int[] newKeys = new int[idealIntArraySize];
            Object[] newValues = new Object[idealIntArraySize];
            System.arraycopy(keys, 0, newKeys, 0, keys.length);
            System.arraycopy(values, 0, newValues, 0, values.length);
            keys = newKeys;
            values = newValues;
        }

        // Shifts the entries from i onward one place right to open slot i.
        if (this.size - i != 0) {
            System.arraycopy(keys, i, keys, i + 1, this.size - i);
            System.arraycopy(values, i, values, i + 1, size - i);
        }

        keys[i] = key;
        values[i] = value;
        size++;
    }

    public void remove(int i) {
        int a = ArrayUtils.binarySearch(this.keys, this.size, i);
        // Removing a missing or already removed key changes nothing.
        if (a >= 0 && this.values[a] != DELETED) {
            this.values[a] = DELETED;
            this.garbage = true;
        }
    }

    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.size;
    }

    public E valueAt(int i) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[i];
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keyAt(i));
            sb.append('=');
            Object valueAt = valueAt(i);
            // A map that contains itself prints "(this Map)" instead of recursing.
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
