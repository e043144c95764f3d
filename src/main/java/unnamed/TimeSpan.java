/*
 * Immutable span between two millisecond times, with a SpanBound at each end, that compares by
 * value and writes itself to a Parcel. The constructor rejects a start of -1 and null bounds.
 * equals and hashCode both use all four fields, so equal spans always hash alike.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import java.util.Arrays;
import java.util.Objects;

public final class TimeSpan extends SafeParcelableBase {
    @RecentlyNonNull
    public static final Parcelable.Creator<TimeSpan> CREATOR = new TimeSpanCreator();
    public final long startMillis;
    public final long endMillis;
    public final SpanBound startBound;
    public final SpanBound endBound;

    public TimeSpan(long startMillis, long endMillis, @RecentlyNonNull SpanBound startBound, @RecentlyNonNull SpanBound endBound) {
        // Only -1 is rejected for the start; the end has no check, so an end earlier than the
        // start is accepted.
        AdLog.checkArgument(startMillis != -1L);
        Objects.requireNonNull(startBound, "null reference");
        Objects.requireNonNull(endBound, "null reference");
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.startBound = startBound;
        this.endBound = endBound;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.startMillis, this.endMillis, this.startBound, this.endBound});
    }

    @Override
    public final boolean equals(@RecentlyNonNull Object obj) {
        // The instanceof test also returns false for null, before any field is read.
        if (!(obj instanceof TimeSpan)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        TimeSpan other = (TimeSpan)obj;
        return AdLog.equal(this.startMillis, other.startMillis) && AdLog.equal(this.endMillis, other.endMillis) && AdLog.equal(this.startBound, other.startBound) && AdLog.equal(this.endBound, other.endBound);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
        // Fields must be written between beginHeader and finishHeader using the returned token.
        // Each long is preceded by its own fixed marker int, and the two bounds follow as nested
        // parcelables with 3 and 4 passed as ids.
        int token = AdLog.beginHeader(dest, 20293);
        long startTime = this.startMillis;
        dest.writeInt(524289);
        dest.writeLong(startTime);
        long endTime = this.endMillis;
        dest.writeInt(524290);
        dest.writeLong(endTime);
        AdLog.writeParcelable(dest, 3, this.startBound, flags, false);
        AdLog.writeParcelable(dest, 4, this.endBound, flags, false);
        AdLog.finishHeader(dest, token);
    }
}
