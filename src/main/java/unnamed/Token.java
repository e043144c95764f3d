/*
 * Parcelable holding a Bundle and an IBinder, taken either directly or from a TokenParams.
 * writeToParcel writes the bundle as field 1 and the binder as field 2 between beginObjectHeader
 * and finishObjectHeader; CREATOR holds a TokenCreator.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class Token extends ParcelableBase {
    public static final Parcelable.Creator<Token> CREATOR = new TokenCreator();
    public final Bundle bundle;
    public final IBinder binder;

    public Token(TokenParams params) {
        this.bundle = params.toBundle();
        this.binder = params.binder;
    }

    public Token(Bundle bundle, IBinder iBinder) {
        this.bundle = bundle;
        this.binder = iBinder;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // finishObjectHeader needs the value returned here to close the object.
        int header = AdLog.beginObjectHeader(parcel, 20293);
        AdLog.writeBundle(parcel, 1, this.bundle, false);
        AdLog.writeIBinder(parcel, 2, this.binder, false);
        AdLog.finishObjectHeader(parcel, header);
    }
}
