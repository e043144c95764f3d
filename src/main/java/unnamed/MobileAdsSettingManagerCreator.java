/*
 * Builds the client object for the ads setting manager creator from a binder, giving back a local
 * interface when one is in the same process and a proxy otherwise.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class MobileAdsSettingManagerCreator extends RemoteObjectCreator {
    public MobileAdsSettingManagerCreator() {
        super("com.google.android.gms.ads.MobileAdsSettingManagerCreatorImpl");
    }

    @Override
    public final Object fromBinder(IBinder iBinder) {
        SettingManagerCreatorProxy creator;
        if (iBinder == null) {
            creator = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
            // A null binder yields null; otherwise the local interface is reused when it is
            // already the proxy type.
            creator = queryLocalInterface instanceof SettingManagerCreatorProxy ? (SettingManagerCreatorProxy) queryLocalInterface : new SettingManagerCreatorProxy(iBinder);
        }
        return creator;
    }
}
