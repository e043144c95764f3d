/*
 * Supplies response info by asking the holder's adapter, cast to MediationAdapterProxy, and wraps
 * a RemoteException in AdInternalException.
 */
package unnamed;

import android.os.RemoteException;

public final class ResponseAdapter implements ResponseSupplier {
    public final AdapterHolder delegate;

    public ResponseAdapter(AdapterHolder holder) {
        this.delegate = holder;
    }

    @Override
    public final ResponseInfoParcel getResponse() throws AdInternalException {
        AdapterHolder holder = this.delegate;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // An adapter of any other type fails the cast with ClassCastException, which is not
            // wrapped.
            return ((MediationAdapterProxy) holder.adapter).getResponseInfo();
        } catch (RemoteException e) {
            throw new AdInternalException(e);
        }
    }
}
