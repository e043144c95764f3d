/*
 * Keeps one tracker row unchanged and gives it the names the habit screens use, plus its day
 * number. That number is the day start of updateTime, minus firstDay, divided by 86400 and
 * rounded. A day start 172800 past firstDay gives day 2, and rounding keeps a 23 or 25 hour day at
 * 1.
 */
package unnamed

/**
 * One day of a habit's tracker (row of Habit_Tracker_t): the linked act's duration and target in
 * seconds, the day's score (negative for a missed day) and when it was recorded.
 */
class HabitLogEntry(
    @JvmField val duration: Int,
    @JvmField val target: Int,
    @JvmField val score: Int,
    @JvmField val updateTime: Long
) {
    /** The day's points (its score), the target and the time, as the habit screens name them. */
    val points: Int get() = score
    val hits: Int get() = score
    val plannedDuration: Int get() = target
    val dateTime: Long get() = updateTime

    /** The day of this row counted from [firstDay] (0 is the habit's first day). */
    fun dayIndex(firstDay: Long): Int = Math.round((WorkLifeUtils.getDayStartSeconds(updateTime, 0) - firstDay) / 86400f)
}
