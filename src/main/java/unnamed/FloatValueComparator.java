package unnamed;

import java.util.Comparator;

// Orders entries by their float value, smallest first.
public final class FloatValueComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        // Only second is compared; any Number works, read as float.
        return CoroutineIntrinsics.compareValues(((Number)((LabelEntry)t).second).floatValue(), ((Number)((LabelEntry)t2).second).floatValue());
    }
}
