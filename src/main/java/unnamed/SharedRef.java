/*
 * Class-wide AtomicReference to a SharedState, starting empty and shared by every user of the
 * class.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SharedRef {
    public static final AtomicReference<SharedState> ref = new AtomicReference<>();

    static {
        new AtomicBoolean();
    }
}
