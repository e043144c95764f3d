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
)
