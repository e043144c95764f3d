/*
 * Runtime exception whose message appends the parcel's read position and size, for example "bad
 * header Parcel: pos=12 size=40".
 */
package unnamed;

import android.os.Parcel;

import androidx.annotation.RecentlyNonNull;

public class BadParcelException extends RuntimeException {
    public BadParcelException(@RecentlyNonNull String str, @RecentlyNonNull Parcel parcel) {
        super(new StringBuilder(String.valueOf(str).length() + 41).append(str).append(" Parcel: pos=")
                .append(parcel.dataPosition()).append(" size=").append(parcel.dataSize()).toString());
    }
}
