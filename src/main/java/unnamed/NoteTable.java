/*
 * Binder interface with two boolean calls, newSession and warmup, plus a client proxy that turns
 * them into transactions. Each proxy call writes the interface token and then its argument, and
 * sends a fixed transaction code. It rethrows any remote exception and reads a nonzero int reply
 * as true.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NoteTable extends IInterface {
    boolean newSession(ActDataTable session) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    abstract class Stub extends Binder implements NoteTable {
        public static final int DEFAULT_FLAGS = 0;

        public static class Proxy implements NoteTable {
            public IBinder remote;

            public Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public boolean newSession(ActDataTable session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The session must be an ActDataTable.Stub, since any other implementation
                    // throws ClassCastException here.
                    data.writeStrongBinder((ActDataTable.Stub) session);
                    // Code 3 with flags 0 is a two-way call, so the reply is filled when transact
                    // returns.
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // Code 2, with the flags long written unchanged before the call.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
