/*
 * Binder interface through which another process sends a list of sleep intervals. Stub registers
 * itself under a fixed descriptor, decodes incoming parcels in onTransact and passes the list to
 * onBalanceUpdate.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface BalanceMonCallback extends IInterface {
    /**
     * Attaching itself means a lookup in the same process gets this object directly rather than a
     * proxy.
     */
    public static abstract class Stub extends Binder implements BalanceMonCallback {
        //ctor
        public Stub() {
            attachInterface(this, "com.beltevan.worklifebalance.IBalanceMonCB");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query so callers can check which interface
                    // they reached.
                    reply.writeString("com.beltevan.worklifebalance.IBalanceMonCB");
                    return true;
                }
                // No reply is written, so the caller gets nothing back.
                case TRANSACTION_onBalanceUpdate: {
                    // Throws a SecurityException when the parcel was written for a different
                    // descriptor.
                    data.enforceInterface("com.beltevan.worklifebalance.IBalanceMonCB");
                    ArrayList<SleepInterval> intervals = data.createTypedArrayList(SleepInterval.CREATOR);
                    onBalanceUpdate(intervals);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        static final int TRANSACTION_onBalanceUpdate = (FIRST_CALL_TRANSACTION + 0);
    }

    void onBalanceUpdate(List<SleepInterval> intervals);
}
