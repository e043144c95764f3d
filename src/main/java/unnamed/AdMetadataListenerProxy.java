/*
 * Binder proxy that tells a remote ads metadata listener, found by its interface descriptor, that
 * metadata changed.
 */
package unnamed;

import android.os.IBinder;

public final class AdMetadataListenerProxy extends AdsBinderProxy implements AdMetadataCallback {
    public AdMetadataListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }

    @Override
    public final void onAdMetadataChanged() {
        // Sends transaction code 1 with the parcel from obtainParcel and no further arguments.
        transact(1, obtainParcel());
    }
}
