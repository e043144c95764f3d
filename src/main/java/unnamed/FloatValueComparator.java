package unnamed;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

// Orders entries by their float value, smallest first.
public final class FloatValueComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        // Only second is compared; any Number works, read as float.
        return ComparisonsKt.compareValues(((Number)((Pair)t).getSecond()).floatValue(), ((Number)((Pair)t2).getSecond()).floatValue());
    }
}
