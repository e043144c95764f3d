/*
 * Binder proxy that sends onAdInspectorClosed to a remote IOnAdInspectorClosedListener, using the
 * descriptor passed to BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class AdInspectorClosedProxy extends BinderProxyBase implements AdInspectorClosedListener {
    public AdInspectorClosedProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final void onAdInspectorClosed(AdErrorParcel error) {
        Parcel data = obtainRequest();
        ParcelUtils.writeValue(data, error);
        // Transaction code 1 selects this call on the remote side; the error value is written into
        // the request parcel first.
        transact(1, data);
    }
}
