package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BundleCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = AdLog.readHeader(parcel);
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The field id is held in the low 16 bits of the header
            if ((char) readInt != '\u0002') {
                AdLog.skipUnknownField(parcel, readInt);
            } else {
                bundle = AdLog.readBundle(parcel, readInt);
            }
        }
        AdLog.assertEnd(parcel, end);
        return new BundleParcelable(bundle);
    }

    @Override
    public Object[] newArray(int i) {
        return new BundleParcelable[i];
    }
}
