/*
 * Carries a night's sleep between screens as a Parcelable, written and read field by field in one
 * fixed order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/**
 * One night's sleep: the sleep act's times and duration in seconds and the quality the user rated.
 */
class DailySleep(
    @JvmField var uid: Int,
    @JvmField var actId: Int,
    @JvmField var startDttm: Long,
    @JvmField var endDttm: Long,
    @JvmField var dur: Int,
    @JvmField var qual: Int
) : Parcelable {

    /**
     * The interval's id becomes actId and its duration becomes dur; the user id comes in as its
     * own argument.
     */
    constructor(sleep: SleepInterval, userId: Int, qual: Int) :
        this(userId, sleep.id, sleep.startDttm, sleep.endDttm, sleep.duration, qual)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(uid)
        dest.writeInt(actId)
        dest.writeLong(startDttm)
        dest.writeLong(endDttm)
        dest.writeInt(dur)
        dest.writeInt(qual)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DailySleep> {
            override fun createFromParcel(src: Parcel): DailySleep =
                DailySleep(src.readInt(), src.readInt(), src.readLong(), src.readLong(), src.readInt(), src.readInt())
            override fun newArray(size: Int): Array<DailySleep?> = arrayOfNulls(size)
        }
    }
}
