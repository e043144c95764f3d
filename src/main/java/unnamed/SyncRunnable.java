/*
 * Runnable that calls g() on the held FirebaseMessaging only when fm.k.b() returns true, and
 * otherwise does nothing.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class SyncRunnable implements Runnable {
    public final FirebaseMessaging messaging;

    @Override
    public void run() {
        FirebaseMessaging fm = this.messaging;
        if (!fm.k.b()) {
            return;
        }
        fm.g();
    }

    public SyncRunnable(FirebaseMessaging firebaseMessaging) {
        this.messaging = firebaseMessaging;
    }
}
