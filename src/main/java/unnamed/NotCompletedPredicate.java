/*
 * Predicate that is true for a Note whose isNotBlank is false, shared through INSTANCE. A null
 * argument fails the not-null check.
 */
package unnamed;

import java.util.function.Predicate;
import kotlin.jvm.internal.Intrinsics;

public final class NotCompletedPredicate implements Predicate {
    public static final NotCompletedPredicate INSTANCE = new NotCompletedPredicate();

    @Override
    public final boolean test(Object obj) {
        Note note = (Note) obj;
        Intrinsics.checkNotNullParameter(note, "it");
        return !note.isNotBlank();
    }
}
