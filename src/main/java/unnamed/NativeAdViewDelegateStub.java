/*
 * Receiving side of the native ad view delegate binder interface: onTransact decodes each incoming
 * transaction by its code and forwards it to an abstract interface method that a subclass
 * implements. asInterface gives callers either the local object or a proxy that marshals calls
 * across the binder. The descriptor passed to the superclass must match the one that asInterface
 * queries.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class NativeAdViewDelegateStub extends BinderStub implements INativeAdViewDelegate {

    public static INativeAdViewDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The local implementation is returned only for a binder created in this process under the
        // same descriptor. Any other binder is wrapped in a proxy.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate");
        return queryLocalInterface instanceof INativeAdViewDelegate ? (INativeAdViewDelegate) queryLocalInterface : new NativeAdViewDelegateProxy(binder);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Code 1 calls registerView with a string key and a wrapped view. The switch handles the
        // other known codes, and an unknown code returns false without writing a reply.
        if (code != 1) {
            switch (code) {
                case 2:
                    // Code 2 is the only call that returns a value. It writes the success header
                    // and the wrapper itself, then returns before the shared reply at the end.
                    ObjectWrapper wrapper = getRegisteredView(data.readString());
                    reply.writeNoException();
                    ParcelUtils.writeInterface(reply, wrapper);
                    return true;
                case 3:
                    setNativeAd(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 4:
                    destroy();
                    break;
                case 5:
                    ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                    data.readInt();
                    break;
                case 6:
                    setClickView(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 7:
                    setMediaView(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 8:
                    IMediaContent iMediaContent;
                    // A null binder is passed on as null. Any other binder gets the same
                    // local-or-proxy choice as asInterface, made for IMediaContent.
                    IBinder readStrongBinder = data.readStrongBinder();
                    if (readStrongBinder == null) {
                        iMediaContent = null;
                    } else {
                        IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IMediaContent");
                        if (queryLocalInterface instanceof IMediaContent) {
                            iMediaContent = (IMediaContent) queryLocalInterface;
                        } else {
                            iMediaContent = new MediaContentProxy(readStrongBinder);
                        }
                    }
                    setMediaContent(iMediaContent);
                    break;
                case 9:
                    setTouchView(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    return false;
            }
        } else {
            registerView(data.readString(), ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
        }
        // Calls without a return value share this success header, which the caller reads back as
        // "no exception".
        reply.writeNoException();
        return true;
    }

    public NativeAdViewDelegateStub() {
        super("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate");
    }
}
