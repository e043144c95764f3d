/*
 * e.a subclass that creates a Handler bound to the main thread's Looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainThreadCallback extends e.a {
    public Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadCallback(p4 callback) {
    }
}
