package unnamed;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

// Orders entries by their integer value, largest first.
public final class IntValueComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        // t2 is passed first to compareValues, which reverses the order to descending.
        return ComparisonsKt.compareValues(((Number)((Pair)t2).getSecond()).intValue(), ((Number)((Pair)t).getSecond()).intValue());
    }
}
