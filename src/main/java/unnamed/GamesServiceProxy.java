/*
 * Client-side binder proxy for the games service interface named in the constructor. Every method
 * copies its arguments into a fresh parcel in declaration order and sends it with a
 * method-specific transaction code, so the remote side must read them in exactly that order.
 * Wherever a method takes a callback interface, the callback is written first. Methods with a
 * return value use transactWithReply, read one parcelable from the reply with the matching
 * CREATOR, and recycle the reply parcel. The others call transact and return nothing to the
 * caller.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.PlayerEntity;

public final class GamesServiceProxy extends RemoteProxy implements IGamesService {
    public GamesServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.games.internal.IGamesService");
    }

    @Override
    public final void setBroadcastEnabled(DataCallbacks fireAndForgetCallback, boolean z) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        // Booleans are sent as an int, 1 for true and 0 for false, so the receiver must read an
        // int at this position.
        obtainParcel.writeInt(z ? 1 : 0);
        transact(12002, obtainParcel);
    }

    @Override
    public final void loadGameDetails(DataCallbacks fireAndForgetCallback, String str, int i, int i2, int i3, boolean z) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        obtainParcel.writeString(str);
        obtainParcel.writeInt(i);
        obtainParcel.writeInt(i2);
        obtainParcel.writeInt(i3);
        obtainParcel.writeInt(z ? 1 : 0);
        transact(5019, obtainParcel);
    }

    @Override
    public final void loadGameBundle(DataCallbacks fireAndForgetCallback, Bundle bundle, int i, int i2) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        ParcelWriter.writeParcelable(obtainParcel, bundle);
        obtainParcel.writeInt(i);
        obtainParcel.writeInt(i2);
        transact(5021, obtainParcel);
    }

    @Override
    public final void setTimestamp(long j) {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeLong(j);
        // No callback is passed and nothing is returned, so the caller learns no outcome from this
        // call.
        transact(5001, obtainParcel);
    }

    @Override
    public final DataHolder loadCurrentPlayerData() {
        Parcel obtainParcel = obtainParcel();
        // The request is an empty parcel and the call returns only once the reply parcel is
        // available.
        Parcel transactWithReply = transactWithReply(5013, obtainParcel);
        DataHolder dataHolder = (DataHolder) ParcelWriter.readParcelable(transactWithReply, DataHolder.CREATOR);
        // The data must be read before recycle(), because a recycled parcel goes back to the pool
        // and may be reused.
        transactWithReply.recycle();
        return dataHolder;
    }

    @Override
    public final void loadAchievements(DataCallbacks fireAndForgetCallback, String str, boolean z, int i) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        obtainParcel.writeString(str);
        obtainParcel.writeInt(z ? 1 : 0);
        obtainParcel.writeInt(i);
        transact(15001, obtainParcel);
    }

    @Override
    public final Intent getPlayerSearchIntent(PlayerEntity playerEntity) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, playerEntity);
        Parcel transactWithReply = transactWithReply(15503, obtainParcel);
        Intent intent = (Intent) ParcelWriter.readParcelable(transactWithReply, Intent.CREATOR);
        transactWithReply.recycle();
        return intent;
    }

    @Override
    public final void disconnectClient() {
        // The parcel carries no arguments; the transaction code alone names the request.
        transact(5006, obtainParcel());
    }

    @Override
    public final void connectWithBinder(IBinder iBinder, Bundle bundle) {
        Parcel obtainParcel = obtainParcel();
        // writeStrongBinder passes a reference to the binder object itself, which the remote side
        // can hold and call.
        obtainParcel.writeStrongBinder(iBinder);
        ParcelWriter.writeParcelable(obtainParcel, bundle);
        transact(5005, obtainParcel);
    }

    @Override
    public final void joinRoomWithBinder(DataCallbacks fireAndForgetCallback, String str, IBinder iBinder, Bundle bundle) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        obtainParcel.writeString(str);
        obtainParcel.writeStrongBinder(iBinder);
        ParcelWriter.writeParcelable(obtainParcel, bundle);
        transact(5024, obtainParcel);
    }

    @Override
    public final void submitScore(DataCallbacks fireAndForgetCallback, String str, long j, String str2) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        obtainParcel.writeString(str);
        obtainParcel.writeLong(j);
        obtainParcel.writeString(str2);
        transact(7002, obtainParcel);
    }

    @Override
    public final void createRoom(DataCallbacks fireAndForgetCallback, String str, MetadataObject metadataObject, DriveFileInfo driveFileInfo) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        obtainParcel.writeString(str);
        ParcelWriter.writeParcelable(obtainParcel, metadataObject);
        ParcelWriter.writeParcelable(obtainParcel, driveFileInfo);
        transact(12007, obtainParcel);
    }

    @Override
    public final void signOut(DataCallbacks fireAndForgetCallback) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        transact(5002, obtainParcel);
    }

    @Override
    public final PendingIntent getAchievementsIntent() {
        Parcel obtainParcel = obtainParcel();
        Parcel transactWithReply = transactWithReply(25015, obtainParcel);
        // Same reply handling as the other getters: read with the matching CREATOR, then recycle.
        PendingIntent pendingIntent = (PendingIntent) ParcelWriter.readParcelable(transactWithReply, PendingIntent.CREATOR);
        transactWithReply.recycle();
        return pendingIntent;
    }

    @Override
    public final Bundle getSessionBundle() {
        Parcel obtainParcel = obtainParcel();
        Parcel transactWithReply = transactWithReply(5004, obtainParcel);
        Bundle bundle = (Bundle) ParcelWriter.readParcelable(transactWithReply, Bundle.CREATOR);
        transactWithReply.recycle();
        return bundle;
    }

    @Override
    public final void notifyRoomTimeout(PlayerCallback playerCallback, long j) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, playerCallback);
        obtainParcel.writeLong(j);
        transact(15501, obtainParcel);
    }

    @Override
    public final void removeListener(DriveFileInfo driveFileInfo) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, driveFileInfo);
        transact(12019, obtainParcel);
    }

    @Override
    public final void sendInvite(DataCallbacks fireAndForgetCallback, String str, String str2, int i, int i2) {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeInterface(obtainParcel, fireAndForgetCallback);
        obtainParcel.writeString(str);
        obtainParcel.writeString(str2);
        obtainParcel.writeInt(i);
        obtainParcel.writeInt(i2);
        transact(8001, obtainParcel);
    }
}
