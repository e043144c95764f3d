/*
 * Holds one achievement's numbers and moves them through a Parcel; its seven fields are written
 * and read in the same fixed order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/**
 * One achievement of the book: an act (id, title, life area typeId), the number of days on which
 * the user reached its expected duration, the time spent on those days in seconds, and the start
 * of the first and the end of the last of them (epoch seconds).
 */
class ActivityRecord(
    @JvmField var id: Int,
    @JvmField var title: String?,
    @JvmField var typeId: Int,
    @JvmField var dayCount: Int,
    @JvmField var duration: Long,
    @JvmField var startTime: Long,
    @JvmField var signTime: Long
) : Parcelable {
    /** The same start and end under the names of LoadAchievementsJob. */
    val startDttm: Long get() = startTime
    val endDttm: Long get() = signTime

    /**
     * The order must match createFromParcel: id, title, typeId, dayCount, duration, startTime,
     * signTime.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeInt(typeId)
        dest.writeInt(dayCount)
        dest.writeLong(duration)
        dest.writeLong(startTime)
        dest.writeLong(signTime)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivityRecord> {
            override fun createFromParcel(src: Parcel) = ActivityRecord(src.readInt(), src.readString(), src.readInt(),
                src.readInt(), src.readLong(), src.readLong(), src.readLong())
            override fun newArray(size: Int): Array<ActivityRecord?> = arrayOfNulls(size)
        }
    }
}
