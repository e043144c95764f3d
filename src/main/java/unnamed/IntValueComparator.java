package unnamed;

import java.util.Comparator;

// Orders entries by their integer value, largest first.
public final class IntValueComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        // t2 is passed first to compareValues, which reverses the order to descending.
        return CoroutineIntrinsics.compareValues(((Number)((LabelEntry)t2).second).intValue(), ((Number)((LabelEntry)t).second).intValue());
    }
}
