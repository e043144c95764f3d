/*
 * Rebuilds an AuthRequest from a safe-parcelable parcel. validateObjectHeader returns the end
 * position, and the loop reads tagged fields until the parcel reaches it. ensureAtEnd then checks
 * that reading stopped exactly there. Ids 1 to 3 are ints and id 4 is a Scope array; any other id
 * is skipped, so unknown fields do not stop the read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class AuthRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = AdLog.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults of 0 or null.
        int field1Value = 0;
        int field3Value = 0;
        int field2Value = 0;
        Scope[] scopeArr = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            char c = (char) header;
            if (c == 1) {
                field1Value = AdLog.readInt(parcel, header);
            } else if (c == 2) {
                field2Value = AdLog.readInt(parcel, header);
            } else if (c == 3) {
                field3Value = AdLog.readInt(parcel, header);
            } else if (c != 4) {
                AdLog.skipUnknownField(parcel, header);
            } else {
                scopeArr = AdLog.createTypedArray(parcel, header, Scope.CREATOR);
            }
        }
        AdLog.ensureAtEnd(parcel, end);
        // The constructor takes the values in field-id order 1, 2, 3, 4, not in the order the
        // locals are declared.
        return new AuthRequest(field1Value, field2Value, field3Value, scopeArr);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AuthRequest[i];
    }
}
