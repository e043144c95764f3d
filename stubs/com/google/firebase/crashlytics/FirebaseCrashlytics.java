// Stand-in for Firebase Crashlytics (not served here): keeps the exceptions recorded in this
// process and writes each to the error log instead of reporting it to a server.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** The exceptions recorded so far. */
    public final List<Throwable> recorded = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // A null throwable is added too, where Crashlytics ignores it.
        recorded.add(throwable);
        Log.e("Crashlytics", "recorded", throwable);
    }
}
