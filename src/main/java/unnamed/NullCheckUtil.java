package unnamed;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import java.util.Objects;

public final class NullCheckUtil {

    /**
     * Checks that both arguments are non-null, ignoring any failure; always returns {@code false}.
     */
    public static boolean checkReferences(@RecentlyNonNull Context context,
                                                 @RecentlyNonNull Throwable throwable) {
        try {
            context = Objects.requireNonNull(context, "null reference");
            throwable = Objects.requireNonNull(throwable, "null reference");
        } catch (Exception ex) {
        }

        // The result never depends on the arguments.
        return false;
    }
}
