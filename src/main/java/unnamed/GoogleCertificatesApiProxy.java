/*
 * Binder proxy for a remote certificates API. Each method fills a parcel, runs a numbered
 * transaction through ProxyBinderBase and decodes the reply. Request objects are written as a
 * presence flag followed by their own fields. Each reply parcel is recycled after it is read, so
 * the result is pulled out before returning.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class GoogleCertificatesApiProxy extends ProxyBinderBase implements CertificatesApi
{
    public GoogleCertificatesApiProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final CertificateResult requestCertificate(CertificateQuery request) throws RemoteException {
        Parcel data = this.obtainData();
        int marker = ParcelableCodec.marker;
        // The leading 1 marks a non-null parcelable, ahead of the request's own fields.
        data.writeInt(1);
        request.writeToParcel(data, 0);
        Parcel reply = this.transactAndRead(6, data);
        // The CREATOR rebuilds the result, and this read must happen before recycle releases the
        // reply.
        CertificateResult result = (CertificateResult)ParcelableCodec.readParcelable(reply, CertificateResult.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean verifyCertificate(CertificateRequest request, WrappedObject buffer) throws RemoteException {
        Parcel data = this.obtainData();
        int marker = ParcelableCodec.marker;
        data.writeInt(1);
        request.writeToParcel(data, 0);
        // The binder is written after the request, so this order is part of the transaction's
        // layout.
        ParcelableCodec.writeBinder(data, buffer);
        Parcel reply = this.transactAndRead(5, data);
        // Any nonzero int in the reply counts as true.
        boolean verified = reply.readInt() != 0;
        reply.recycle();
        return verified;
    }

    @Override
    public final boolean isGoogleSigned() throws RemoteException {
        Parcel reply = transactAndRead(7, obtainData());
        int marker = ParcelableCodec.marker;
        boolean signed = reply.readInt() != 0;
        reply.recycle();
        return signed;
    }
}
