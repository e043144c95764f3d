/*
 * Models a habit and its tracker history, with several aliases for the same fields and the rules
 * that the statement and tracking screens apply. The validity checks decide whether a statement
 * can be activated. Day counts, streaks and phases are derived from the history rows and the start
 * and end times. It travels between screens as a Parcelable packed into arrays whose order both
 * sides must keep.
 */
package unnamed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.beltevan.worklifebalance.R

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

    /**
     * These are aliases of the fields under the names other screens use; setting habitId sets id.
     */
    var habitId: Int
        get() = id
        set(value) { id = value }
    val userId: Int get() = uid
    val accountId: Int get() = uid
    val stat: Int get() = state
    val startDttm: Long get() = activeDttm
    val startTime: Long get() = activeDttm
    val endTime: Long get() = endDttm
    /**
     * logData reads and replaces the same array as history.
     */
    var logData: Array<HabitLogEntry>?
        get() = history
        set(value) { history = value }
    val trackedRecords: Array<HabitLogEntry>? get() = history

    /** When the tracker last recorded a day; the start while it has none. */
    val lastTrackedDttm: Long get() = history?.lastOrNull()?.updateTime ?: activeDttm

    /**
     * Compares the raw state code, so a code that no ActivityState carries is simply not active.
     */
    fun isActive(): Boolean = state == ActivityState.ACTIVE.code

    /** Whole days from the habit's start to [dttm]. */
    fun trackedDays(dttm: Long): Int = ((dttm - activeDttm) / 86400).toInt()

    /** Days in a row, up to the newest tracker row, on which the target was met. */
    fun streakDays(): Int = history?.reversed()?.takeWhile { it.score > 0 }?.size ?: 0

    /**
     * Packs the ints, strings and times into one array each, then writes the history count and one
     * long array per row; createFromParcel reads them back by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The array positions are the contract with createFromParcel: expDur sits at 7 and maxDur
        // at 8 on both sides.
        dest.writeIntArray(intArrayOf(id, uid, aid, actId, state, score, pendReward, expDur, maxDur))
        dest.writeStringArray(arrayOf(name, purpose, outcome, actName, endReason))
        dest.writeLongArray(longArrayOf(updDttm, activeDttm, endDttm, scoreDttm))
        // A null history is written as zero rows, so it comes back as an empty array, not null.
        val h = history ?: emptyArray()
        dest.writeInt(h.size)
        // Each row goes out as duration, target, score, update time; the ints widen to long here
        // and narrow back on reading.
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
                // The constructor order differs from the array order: aid is i[2] but the sixth
                // parameter, so each index follows the layout of writeToParcel.
                val h = Habit(i[0], i[1], s[0], s[1], s[2], i[2], i[3], s[3], i[4], i[5], i[6], t[0], t[1], t[2], t[3], s[4])
                h.expDur = i[7]
                h.maxDur = i[8]
                // The row count read first sizes the array, and each row's longs are read in the
                // order they were written.
                h.history = Array(src.readInt()) {
                    val e = src.createLongArray()!!
                    HabitLogEntry(e[0].toInt(), e[1].toInt(), e[2].toInt(), e[3])
                }
                return h
            }
            override fun newArray(size: Int): Array<Habit?> = arrayOfNulls(size)
        }
    }

    /** A copy of [other], to edit without touching it. */
    constructor(other: Habit) : this(other.id, other.uid, other.name, other.purpose, other.outcome, other.aid,
        other.actId, other.actName, other.state, other.score, other.pendReward, other.updDttm, other.activeDttm,
        other.endDttm, other.scoreDttm, other.endReason) {
        // The scalar fields are copied, but history is the same array object, so changing a row
        // through the copy also changes the original.
        expDur = other.expDur
        maxDur = other.maxDur
        history = other.history
    }

    /** A new, blank statement of account [uid]. */
    constructor(uid: Int) : this(0, uid, "", "", "", 0, 0, "", ActivityState.NONE.code, 0, 0, 0, 0, 0, 0, "")

    /** The life area (an ActivityKind id); the screens call it the habit's area or kind. */
    var areaId: Int
        get() = aid
        set(value) { aid = value }
    /**
     * kind reads the same area id but cannot be set.
     */
    val kind: Int get() = aid
    /** The phase as the statement screen sets it: an ActivityState code. */
    var status: Int
        get() = state
        set(value) { state = value }
    /** The linked act's daily target and limit, in seconds. */
    val target: Int get() = expDur
    val limit: Int get() = maxDur
    /** The tracker rows, oldest first. */
    val records: List<HabitLogEntry>? get() = history?.toList()

    /**
     * A null name reads as empty text.
     */
    fun name(): String = name.orEmpty()
    fun activityName(): String? = actName

    /**
     * A name made only of spaces is not valid.
     */
    fun isValid(): Boolean = !name.isNullOrBlank()

    /** A purpose of 16 characters or more. */
    fun isPurposeValid(): Boolean = (purpose?.trim()?.length ?: 0) >= 16

    /** An outcome of 32 characters or more. */
    fun isOutcomeValid(): Boolean = (outcome?.trim()?.length ?: 0) >= 32

    /** The statement is complete: a name, a purpose, an outcome and a linked act. */
    fun isComplete(): Boolean = isValid() && isPurposeValid() && isOutcomeValid() && actId > 0

    /**
     * The statement was completed once: only a complete one is activated, so the habit has left
     * the draft phase. The list's habits, loaded without purpose and outcome, can meet this.
     */
    fun isCompleted(): Boolean = state != ActivityState.NONE.code

    /** Whether a field of the statement differs from [other]'s. */
    fun isDifferentFrom(other: Habit?): Boolean = other == null || name.orEmpty() != other.name.orEmpty() ||
        purpose.orEmpty() != other.purpose.orEmpty() || outcome.orEmpty() != other.outcome.orEmpty() ||
        aid != other.aid || actId != other.actId

    /**
     * Any positive pendReward counts; 0 or less means no reward is pending.
     */
    fun hasPendingReward(): Boolean = pendReward > 0

    /** Ending it now gives a formed or a permanent habit, not a terminated one (see BalanceDatabase.endHabit). */
    fun canComplete(): Boolean = score > 0 && streakDays() >= 21

    /** Days with a tracker row that met the target. */
    fun hitDays(): Int = history?.count { it.score > 0 } ?: 0

    /** Calendar days from the start to the end, or to today while it runs; 0 before the start. */
    fun trackedDays(): Int {
        // A start time of 0 or less means the habit never ran.
        if (activeDttm <= 0) return 0
        // An end time stops the count; while the habit runs, the count goes up to now.
        val last = if (endDttm > 0) endDttm else System.currentTimeMillis() / 1000
        val first = WorkLifeUtils.getDayStartSeconds(activeDttm, 0)
        // Both ends are day starts, so the hours don't matter. Rounding absorbs a 23- or 25-hour
        // day, and +1 counts the first day: started on Monday, today Wednesday gives 3.
        return Math.round((WorkLifeUtils.getDayStartSeconds(last, 0) - first) / 86400f) + 1
    }

    /**
     * Gives the same count under the name that other screens call.
     */
    fun getDaysActive(): Int = trackedDays()

    /** The tracker rows of the last [days] days by their day offset from today (0 today, -1 yesterday). */
    fun getLogs(days: Int): Map<Int, HabitLogEntry> {
        // Offsets are counted from the start of today.
        val today = WorkLifeUtils.getDayStartSeconds(System.currentTimeMillis() / 1000, 0)
        // If two rows fall on one day, associateBy keeps the last one, which is the newer given
        // the oldest-first order.
        return (history ?: emptyArray()).associateBy {
            // A row from yesterday evening gives -1, and a row from today gives 0.
            Math.round((WorkLifeUtils.getDayStartSeconds(it.updateTime, 0) - today) / 86400f)
        }.filterKeys { it > -days && it <= 0 }
    }

    /** The start date, and the end date once it ended. */
    fun getDatesLabel(context: Context): String = if (endDttm > 0)
        context.getString(R.string.fmt_habit_dates, WorkLifeUtils.formatDateUser(activeDttm), WorkLifeUtils.formatDateUser(endDttm))
    else context.getString(R.string.fmt_habit_since, WorkLifeUtils.formatDateUser(activeDttm))

    /** The phase reached by the days hit: new, formed (21) or permanent (90). */
    fun phaseName(context: Context): String = context.getString(when {
        // Checked from the top, so 95 days hit gives permanent, 30 gives formed and 20 gives new.
        hitDays() >= 90 -> R.string.phase_permanent
        hitDays() >= 21 -> R.string.phase_formed
        else -> R.string.phase_new
    })

    /** The label of the days count: days active while it runs, else days it lasted. */
    fun durationLabel(context: Context): String =
        context.getString(if (isActive()) R.string.label_days_active else R.string.label_days_lasted)

    /** The reward of a formed (21 days) or permanent (90 days) habit: [XP, gems]. */
    fun rewardAmounts(): IntArray = when (state) {
        // Only FORMED and COMPLETE pay; any other state, ACTIVE included, gives [0, 0].
        ActivityState.FORMED.code -> intArrayOf(21, 5)
        ActivityState.COMPLETE.code -> intArrayOf(90, 20)
        else -> intArrayOf(0, 0)
    }

    /** An active habit whose act has not met its target today yet. */
    fun isActionRequired(): Boolean = isActive() && (getLogs(1)[0]?.score ?: 0) <= 0
}
