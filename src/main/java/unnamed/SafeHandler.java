/*
 * A Handler bound to an explicit Looper, optionally with a message Callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {
    public SafeHandler(Looper looper, Callback c) {
        super(looper, c);
    }

    public SafeHandler(Looper looper) {
        super(looper);

    }
}
