/*
 * Receiving binder side of a native-ad-loaded callback. dispatchTransaction handles only code 1:
 * it reads a binder from the parcel, turns it into a UnifiedNativeAdHandle, passes it to
 * onNativeAdLoaded and writes a reply with no exception.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class UnifiedNativeAdLoadedStub extends BinderStub implements NativeAdLoadedListener {
    public UnifiedNativeAdLoadedStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            // Other codes return false without reading the parcel.
            return false;
        }
        UnifiedNativeAdHandle ad;
        IBinder readStrongBinder = data.readStrongBinder();
        if (readStrongBinder == null) {
            ad = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
            // A binder from the same process yields its local object directly; otherwise a
            // UnifiedNativeAdProxy wraps the remote binder, and a null binder passes null to the
            // listener.
            if (!(queryLocalInterface instanceof UnifiedNativeAdHandle)) {
                ad = new UnifiedNativeAdProxy(readStrongBinder);
            } else {
                ad = (UnifiedNativeAdHandle) queryLocalInterface;
            }
        }
        onNativeAdLoaded(ad);
        reply.writeNoException();
        return true;
    }
}
