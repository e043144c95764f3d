/*
 * Derives the live timing of an act from stored numbers: the start, the pause start, the added-up
 * pause and the act's durations. Everything is read against the clock at call time. Worked time
 * counts from the start, minus finished pauses, and stops at the start of a running pause. The
 * limit moment is the start plus finished pauses plus the act's maximum. The object travels as a
 * Parcelable, written and read in the same field order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * The act being tracked now. Times are epoch seconds. While paused, pauseDttm holds the moment
 * the pause began (0 otherwise); pausedSecs is the pause time already added up (negative: none).
 */
class PendingAction(
    @JvmField var userId: Int,
    @JvmField var act: Act?,
    @JvmField var startDttm: Long,
    @JvmField var pauseDttm: Long,
    @JvmField var pausedSecs: Int
) : Parcelable {

    val actUid: Int get() = act?.id ?: 0
    val actName: String? get() = act?.name
    val name: String get() = actName.orEmpty()
    /**
     * Without an act both durations are 0, so the act counts as expired and ended at once.
     */
    val expDurSecs: Int get() = act?.expDur ?: 0
    val timeoutSecs: Int get() = act?.maxDur ?: 0
    val dttmStart: Long get() = startDttm
    /**
     * A zero or negative pausedSecs counts as no pause.
     */
    val totalPause: Int get() = if (pausedSecs > 0) pausedSecs else 0
    /** The moment the act reaches its limit. */
    val timeoutTime: Long get() = finalTimeoutTime()
    val endDttm: Long get() = finalTimeoutTime()

    private fun now() = Date().time / 1000

    fun isPaused(): Boolean = pauseDttm > 0

    /** Seconds worked up to [at]: a pause stops the count at its start. */
    private fun workedAt(at: Long): Int {
        // Start 1000 with 60 s of past pauses: at 1300 this gives 240. If paused since 1200, it
        // gives 140 at any later time.
        val end = if (isPaused() && pauseDttm < at) pauseDttm else at
        return maxOf(0L, end - startDttm - totalPause).toInt()
    }

    fun elapsedSecs(): Int = workedAt(now())

    /** The target duration is reached. */
    fun isExpired(): Boolean = elapsedSecs() >= expDurSecs

    fun finalTimeoutTime(): Long = startDttm + totalPause + timeoutSecs

    /**
     * Goes negative once the limit has passed.
     */
    fun getRemainingTime(): Long = (timeoutSecs - elapsedSecs()).toLong()

    /** The limit is reached, so the act ended at [endDttm]. */
    fun isEnded(): Boolean = getRemainingTime() <= 0

    /** When the work last went on: the pause start, else now, but never past the limit. */
    fun lastWorkDttm(): Long = if (isPaused()) pauseDttm else minOf(now(), endDttm)

    /** Seconds worked up to [end] (0: now), at most the limit. */
    fun getPauseTime(end: Long): Int = minOf(workedAt(if (end > 0) end else now()), timeoutSecs)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeParcelable(act, flags)
        dest.writeLong(startDttm)
        dest.writeLong(pauseDttm)
        dest.writeInt(pausedSecs)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PendingAction> {
            override fun createFromParcel(src: Parcel): PendingAction = PendingAction(src.readInt(),
                src.readParcelable(Act::class.java.classLoader), src.readLong(), src.readLong(), src.readInt())
            override fun newArray(size: Int): Array<PendingAction?> = arrayOfNulls(size)
        }
    }
}
