/*
 * Holds an AtomicReference to a HeldValue, which starts empty.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class RefHolder {
    public final AtomicReference<HeldValue> ref = new AtomicReference<>();

    public RefHolder(RefHolderSource source) {
    }
}
