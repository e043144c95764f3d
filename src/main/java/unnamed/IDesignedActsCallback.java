/*
 * A binder callback interface for act-list updates and scheduled-act notices. Its Stub unpacks
 * incoming transactions and calls the matching method. Each call's arguments are read from the
 * Parcel in a fixed order, so the sending side must write them in that order and use the same
 * transaction codes.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDesignedActsCallback extends IInterface {

    void onActsUpdated(List<Act> acts);

    void onActScheduled(long coins, long actId, String name);

    abstract class Stub extends Binder implements IDesignedActsCallback {

        private static final String DESCRIPTOR = "com.beltevan.worklifebalance.IDesignedActsCB";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to in-process
            // callers instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers the standard interface query with the descriptor, so callers can
                    // check which interface they reached.
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onActsUpdated: {
                    // enforceInterface throws a SecurityException if the caller's interface token
                    // does not match this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // The list is rebuilt with Act.CREATOR, and a list written as null arrives as
                    // null.
                    List<Act> acts = data.createTypedArrayList(Act.CREATOR);
                    onActsUpdated(acts);
                    return true;
                }

                case TRANSACTION_onActScheduled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the order the caller wrote them: coins, act id, then name.
                    long coins = data.readLong();
                    long actId = data.readLong();
                    String name = data.readString();
                    onActScheduled(coins, actId, name);
                    return true;
                }
            }

            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // Transaction codes
        static final int TRANSACTION_onActsUpdated   = FIRST_CALL_TRANSACTION;
        /**
         * The codes are positional: the first method uses FIRST_CALL_TRANSACTION and the second
         * uses the value one above it.
         */
        static final int TRANSACTION_onActScheduled  = FIRST_CALL_TRANSACTION + 1;
    }


}
