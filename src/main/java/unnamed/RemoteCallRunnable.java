/*
 * A Runnable that reports failure code 1 to a remote ad listener, if one was given, and logs and
 * swallows a RemoteException.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteCallRunnable implements Runnable {

    @Override
    public final void run() {
        if (callback != null) {
            try {
                callback.onFailure(1);
            } catch (RemoteException remoteException) {
                AdLog.warn("#007 Could not call remote method.", remoteException);
            }
        }
    }

    public final RemoteAdListener callback;

    public RemoteCallRunnable(RemoteAdListener callback) {
        this.callback = callback;
    }
}
