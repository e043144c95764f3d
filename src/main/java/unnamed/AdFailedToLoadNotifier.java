/*
 * Runnable that, when run, reads the owner's listener and reports a failed load with the value 1;
 * a missing listener is skipped and a RemoteException is only logged.
 */
package unnamed;

import android.os.RemoteException;

public final class AdFailedToLoadNotifier implements Runnable {
    public final AdLoader owner;

    public AdFailedToLoadNotifier(AdLoader f) {
        owner = f;
    }

    @Override
    public final void run() {
        AdLoadListener listener = this.owner.listener;
        if (listener != null) {
            try {
                listener.onAdFailedToLoad(1);
            } catch (RemoteException e) {
                AdLog.logError("Could not notify onAdFailedToLoad event.", e);
            }
        }

    }
}
