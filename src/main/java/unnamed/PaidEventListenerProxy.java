/*
 * Binder proxy that forwards a paid-ad event to a remote listener by writing the AdValueParcel
 * into the parcel and sending transaction code 1.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class PaidEventListenerProxy extends AdsBinderProxy implements PaidEventCallback {
    public PaidEventListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    public final void onPaidEvent(AdValueParcel adValue) {
        Parcel data = obtainParcel();
        AdsParcelHelper.writeParcelable(data, adValue);
        transact(1, data);
    }
}
