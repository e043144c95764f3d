/*
 * Extends Act with one act's tracked span, summed duration and state, and adds read-only aliases
 * of Act fields for the list code. It parcels itself by hand, so writeToParcel and CREATOR must
 * keep the same field order.
 */
package unnamed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat

/**
 * The tracked time of one act over a range: from the first start to the last end, with the
 * summed duration in seconds. autoFlag marks the acts the app logs by itself (sleep, wrap-up,
 * reflection). It is the act too, so a row can be started or logged again.
 */
class SleepInterval(
    id: Int,
    name: String?,
    aid: Int,
    @JvmField var startDttm: Long,
    @JvmField var endDttm: Long,
    @JvmField var duration: Int,
    @JvmField var state: Int,
    autoFlag: Int
) : Act(id, name, aid, 0, autoFlag, 0, 0, 0, 0L) {

    /** The act's expected duration in seconds. */
    var expectedDuration: Int
        get() = expDur
        set(value) { expDur = value }
    /**
     * targetDuration mirrors expectedDuration, kind reads aid, startSeconds reads startDttm, and
     * status reads autoFlag, which TrackedActsAdapter uses to choose between the help button and
     * the start button.
     */
    val targetDuration: Int get() = expDur
    val kind: Int get() = aid
    val startSeconds: Long get() = startDttm
    val status: Int get() = autoFlag

    /**
     * Both ends follow the device's 12- or 24-hour setting.
     */
    fun formatRange(context: Context): String {
        val is24 = DateFormat.is24HourFormat(context)
        return WorkLifeUtils.getFmtTime(startDttm, is24) + " - " + WorkLifeUtils.getFmtTime(endDttm, is24)
    }

    fun describe(context: Context?): String = "$name: ${WorkLifeUtils.formatDurationShort(duration)}"

    /**
     * Only these nine values travel; every other Act field comes back as the primary constructor
     * sets it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(aid)
        dest.writeLong(startDttm)
        dest.writeLong(endDttm)
        dest.writeInt(duration)
        dest.writeInt(state)
        dest.writeInt(autoFlag)
        dest.writeInt(expDur)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SleepInterval> {
            override fun createFromParcel(src: Parcel): SleepInterval {
                // Kotlin evaluates the arguments left to right, so the reads follow the write
                // order.
                val s = SleepInterval(src.readInt(), src.readString(), src.readInt(), src.readLong(), src.readLong(),
                    src.readInt(), src.readInt(), src.readInt())
                // expDur is not a constructor parameter, so it is read last and set afterwards,
                // matching its last place in writeToParcel.
                s.expDur = src.readInt()
                return s
            }
            override fun newArray(size: Int): Array<SleepInterval?> = arrayOfNulls(size)
        }
    }
}
