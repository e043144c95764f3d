/*
 * Parcelable that carries no data: writeToParcel writes nothing, and instances are rebuilt through
 * the shared EmptyParcelableCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public final class DeprecatedEmptyParcelable implements Parcelable {

    public static final Parcelable.Creator<DeprecatedEmptyParcelable> CREATOR =
            new EmptyParcelableCreator();

    @Override
    public final int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {}

}
