package unnamed

import android.os.Parcel
import android.os.Parcelable

/**
 * A habit (row of Habit_t): a statement built around one linked act, with its phase (an
 * ActivityState code), score and, once active, its daily tracker history. Times are epoch seconds.
 */
class Habit(
    @JvmField var id: Int,
    @JvmField var uid: Int,
    @JvmField var name: String?,
    @JvmField var purpose: String?,
    @JvmField var outcome: String?,
    @JvmField var aid: Int,
    @JvmField var actId: Int,
    @JvmField var actName: String?,
    @JvmField var state: Int,
    @JvmField var score: Int,
    @JvmField var pendReward: Int,
    @JvmField var updDttm: Long,
    @JvmField var activeDttm: Long,
    @JvmField var endDttm: Long,
    @JvmField var scoreDttm: Long,
    @JvmField var endReason: String?
) : Parcelable {
    /** The linked act's expected and limit durations in seconds. */
    @JvmField var expDur: Int = 0
    @JvmField var maxDur: Int = 0
    /** The tracker rows from the habit's start, oldest first. */
    @JvmField var history: Array<HabitLogEntry>? = null

    var habitId: Int
        get() = id
        set(value) { id = value }
    val userId: Int get() = uid
    val accountId: Int get() = uid
    val stat: Int get() = state
    val startDttm: Long get() = activeDttm
    val startTime: Long get() = activeDttm
    val endTime: Long get() = endDttm
    var logData: Array<HabitLogEntry>?
        get() = history
        set(value) { history = value }
    val trackedRecords: Array<HabitLogEntry>? get() = history

    /** When the tracker last recorded a day; the start while it has none. */
    val lastTrackedDttm: Long get() = history?.lastOrNull()?.updateTime ?: activeDttm

    fun isActive(): Boolean = state == ActivityState.ACTIVE.code

    /** Whole days from the habit's start to [dttm]. */
    fun trackedDays(dttm: Long): Int = ((dttm - activeDttm) / 86400).toInt()

    /** Days in a row, up to the newest tracker row, on which the target was met. */
    fun streakDays(): Int = history?.reversed()?.takeWhile { it.score > 0 }?.size ?: 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(intArrayOf(id, uid, aid, actId, state, score, pendReward, expDur, maxDur))
        dest.writeStringArray(arrayOf(name, purpose, outcome, actName, endReason))
        dest.writeLongArray(longArrayOf(updDttm, activeDttm, endDttm, scoreDttm))
        val h = history ?: emptyArray()
        dest.writeInt(h.size)
        for (e in h) dest.writeLongArray(longArrayOf(e.duration.toLong(), e.target.toLong(), e.score.toLong(), e.updateTime))
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Habit> {
            override fun createFromParcel(src: Parcel): Habit {
                val i = src.createIntArray()!!
                val s = src.createStringArray()!!
                val t = src.createLongArray()!!
                val h = Habit(i[0], i[1], s[0], s[1], s[2], i[2], i[3], s[3], i[4], i[5], i[6], t[0], t[1], t[2], t[3], s[4])
                h.expDur = i[7]
                h.maxDur = i[8]
                h.history = Array(src.readInt()) {
                    val e = src.createLongArray()!!
                    HabitLogEntry(e[0].toInt(), e[1].toInt(), e[2].toInt(), e[3])
                }
                return h
            }
            override fun newArray(size: Int): Array<Habit?> = arrayOfNulls(size)
        }
    }
}
