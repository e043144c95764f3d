/*
 * Client-side binder proxy for the loader interface named in the constructor. Each call writes its
 * arguments into a parcel in a fixed order, sends it under its own transaction code, and turns the
 * reply into an IObjectWrapper. The two calls take identical arguments and differ only in that
 * code.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderProxy extends ProxyBinderBase implements IInterface {
    public DynamiteLoaderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    /**
     * The remote side reads the arguments in the same order they are written: wrapper, string,
     * int, second wrapper.
     */
    public final IObjectWrapper createModuleContext(IObjectWrapper iObjectWrapper, String str, int i, IObjectWrapper iObjectWrapper2) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelableCodec.writeInterface(obtainParcel, iObjectWrapper);
        obtainParcel.writeString(str);
        obtainParcel.writeInt(i);
        ParcelableCodec.writeInterface(obtainParcel, iObjectWrapper2);
        return ErrorLogger.asWrapper(transactWithReply(3, obtainParcel));
    }

    public final IObjectWrapper loadModule(IObjectWrapper iObjectWrapper, String str, int i, IObjectWrapper iObjectWrapper2) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelableCodec.writeInterface(obtainParcel, iObjectWrapper);
        obtainParcel.writeString(str);
        obtainParcel.writeInt(i);
        ParcelableCodec.writeInterface(obtainParcel, iObjectWrapper2);
        return ErrorLogger.asWrapper(transactWithReply(2, obtainParcel));
    }
}
