/*
 * Finishes mobile ads initialization when the adapter status list arrives. It flips the owner's
 * flags from initializing to initialized, builds one InitStatus, and delivers it to each listener
 * queued on the MobileAdsState singleton.
 */
package unnamed;

import java.util.List;

public final class AdapterResultsCallback extends AdapterStatusListenerBase {
    public final MobileAdsState owner;

    public AdapterResultsCallback(MobileAdsState state) {
        this.owner = state;
    }

    @Override
    public final void onAdapterListLoaded(List<AdapterStatusParcel> list) {
        this.owner.initializing = false;
        this.owner.initialized = true;
        InitStatus status = MobileAdsState.toInitStatus(list);
        List listeners = MobileAdsState.getInstance().initListeners;
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            ((InitCompleteListener) listeners.get(i)).onInitComplete(status);
            i++;
        }
        // The listener list is cleared after delivery, so each queued listener receives this
        // status once.
        MobileAdsState.getInstance().initListeners.clear();
    }
}
