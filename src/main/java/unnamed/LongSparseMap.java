/*
 * Map from long keys to values, kept as two parallel arrays sorted by key. Lookups are binary
 * searches, and keyAt/valueAt give entries in ascending key order. Removal only marks a slot with
 * the DELETED sentinel and sets garbage; compact() later drops the marked slots in one pass.
 * Methods that expose size or indices compact first, while get, put and remove work on the arrays
 * as they stand.
 */
package unnamed;

public class LongSparseMap<E> implements Cloneable {
    // Marks removed slots until compact() drops them
    public static final Object DELETED = new Object();
    /**
     * Only the first size entries are sorted and meaningful; slots past size hold leftovers and
     * are ignored.
     */
    public long[] keys;
    public Object[] values;
    /**
     * Counts used slots, including those marked DELETED, until compact runs.
     */
    public int size;
    public boolean garbage = false;

    public LongSparseMap() {
        int idealIntArraySize = ArrayUtils.idealSize(10);
        this.keys = new long[idealIntArraySize];
        this.values = new Object[idealIntArraySize];
    }

    public boolean containsKey(long j) {
        if (this.garbage) {
            // Compacting first matters: the binary search alone still finds a removed key whose
            // slot holds DELETED and would report it as present.
            compact();
        }
        return ArrayUtils.binarySearch(this.keys, this.size, j) >= 0;
    }

    public void clear() {
        int i = this.size;
        Object[] objArr = this.values;
        for (int i2 = 0; i2 < i; i2++) {
            // Keys are left in place and size 0 makes them unreachable. Values are nulled so the
            // map drops its references to them.
            objArr[i2] = null;
        }
        this.size = 0;
        this.garbage = false;
    }

    @Override
    public LongSparseMap<E> clone() {
        try {
            LongSparseMap<E> longSparseMap = (LongSparseMap) super.clone();
            // Both arrays are copied, so puts and removes on the clone leave this map untouched;
            // the value objects themselves are shared.
            longSparseMap.keys = (long[]) this.keys.clone();
            longSparseMap.values = (Object[]) this.values.clone();
            return longSparseMap;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public final void compact() {
        int i = this.size;
        long[] jArr = this.keys;
        Object[] objArr = this.values;
        int i2 = 0;
        // Example: keys [2,5,8] with 5 deleted. 2 stays at index 0, 8 moves from index 2 to 1,
        // slot 2 is nulled, and size becomes 2.
        for (int i3 = 0; i3 < i; i3++) {
            Object obj = objArr[i3];
            if (obj != DELETED) {
                if (i3 != i2) {
                    jArr[i2] = jArr[i3];
                    objArr[i2] = obj;
                    objArr[i3] = null;
                }
                i2++;
            }
        }
        this.garbage = false;
        this.size = i2;
    }

    public E get(long j) {
        return getOrDefault(j, null);
    }

    public E getOrDefault(long j, E e) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, j);
        if (binarySearch >= 0) {
            Object obj = this.values[binarySearch];
            Object obj2 = DELETED;
            // A removed key that the search still finds returns the default, the same as a missing
            // key.
            if (obj != obj2) {
                return (E) obj;
            }
        }
        return e;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public long keyAt(int i) {
        if (this.garbage) {
            compact();
        }
        return this.keys[i];
    }

    public void put(long j, E e) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, j);
        if (binarySearch >= 0) {
            this.values[binarySearch] = e;
            return;
        }
        // A negative result holds the insertion point as its complement. For keys [3,7,9] and key
        // 5 the search gives -2, so i becomes 1.
        int i = ~binarySearch;
        if (i < this.size) {
            Object[] objArr = this.values;
            // A deleted slot at the insertion point is reused in place. Its old key is larger than
            // the new one and the slot before it holds a smaller key, so the order is kept.
            if (objArr[i] == DELETED) {
                this.keys[i] = j;
                objArr[i] = e;
                return;
            }
        }
        // When the arrays are full but hold deleted slots, compacting may free room without
        // growing. The insertion point is searched again because entries have moved.
        if (this.garbage && this.size >= this.keys.length) {
            compact();
            i = ~ArrayUtils.binarySearch(this.keys, this.size, j);
        }
        int i2 = this.size;
        if (i2 >= this.keys.length) {
            int idealIntArraySize = ArrayUtils.idealSize(i2 + 1);
            long[] jArr = new long[idealIntArraySize];
            Object[] objArr2 = new Object[idealIntArraySize];
            long[] jArr2 = this.keys;
            System.arraycopy(jArr2, 0, jArr, 0, jArr2.length);
            Object[] objArr3 = this.values;
            System.arraycopy(objArr3, 0, objArr2, 0, objArr3.length);
            this.keys = jArr;
            this.values = objArr2;
        }
        int i3 = this.size;
        // The tail shifts one place right to open slot i. For [3,7,9], inserting 5 at index 1
        // moves 7 and 9 and gives [3,5,7,9].
        if (i3 - i != 0) {
            long[] jArr3 = this.keys;
            System.arraycopy(jArr3, i, jArr3, i + 1, i3 - i);
            Object[] objArr4 = this.values;
            System.arraycopy(objArr4, i, objArr4, i + 1, this.size - i);
        }
        this.keys[i] = j;
        this.values[i] = e;
        this.size++;
    }

    public void remove(long j) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, j);
        if (binarySearch >= 0) {
            Object[] objArr = this.values;
            Object obj = objArr[binarySearch];
            Object obj2 = DELETED;
            if (obj != obj2) {
                // Marking instead of shifting keeps removal to one search and one write. The slot
                // is reclaimed by compact or by a later put at the same position.
                objArr[binarySearch] = obj2;
                this.garbage = true;
            }
        }
    }

    public int size() {
        if (this.garbage) {
            compact();
        }
        return this.size;
    }

    public E valueAt(int i) {
        if (this.garbage) {
            compact();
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
            // A map that holds itself prints a placeholder instead of recursing without end.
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
