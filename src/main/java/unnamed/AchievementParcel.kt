/*
 * Carries the achievement list across a Parcel. Records are added one by one in read order and
 * written as a typed list after uid, timestamp and endDttm, and createFromParcel reads them back
 * in that same order.
 */
package unnamed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * The user's achievements (one ActivityRecord per act) as LoadAchievementsJob reads them: timestamp
 * is when the first of them started, endDttm when the last ended (epoch seconds).
 */
class AchievementParcel(@JvmField var uid: Int, @JvmField var timestamp: Long) : Parcelable {
    @JvmField
    var endDttm: Long = 0L
    /**
     * Private, so only addRecord grows it, in the order of the calls.
     */
    private val records = ArrayList<ActivityRecord>()

    fun addRecord(record: ActivityRecord) {
        records.add(record)
    }

    /** The records in the order they were read, for the book's pages. */
    fun getRecords(context: Context?): ArrayList<ActivityRecord> = ArrayList(records)

    /**
     * The field order here must match createFromParcel: uid, timestamp, endDttm, then the records.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(uid)
        dest.writeLong(timestamp)
        dest.writeLong(endDttm)
        dest.writeTypedList(records)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AchievementParcel> {
            override fun createFromParcel(src: Parcel): AchievementParcel {
                val ap = AchievementParcel(src.readInt(), src.readLong())
                ap.endDttm = src.readLong()
                // A null list adds no records.
                src.createTypedArrayList(ActivityRecord.CREATOR)?.forEach { ap.addRecord(it) }
                return ap
            }
            override fun newArray(size: Int): Array<AchievementParcel?> = arrayOfNulls(size)
        }
    }
}
