/*
 * Converts between a habit's stored phase code and the enum, and uses the same code as the index
 * of the phase's label in the string array.
 */
package unnamed

/**
 * The phase of a habit, stored as code in Habit_t.stat: a draft (NONE), the one ACTIVE habit, and
 * the ends it can reach.
 */
enum class ActivityState(@JvmField val code: Int) {
    NONE(0),
    ACTIVE(1),
    FORMED(2),
    COMPLETE(3),
    TERMINATED(4);

    val value: Int get() = code

    companion object {
        /**
         * A code that no constant carries, such as 7, reads as NONE instead of failing.
         */
        @JvmStatic
        fun fromCode(code: Int): ActivityState = values().firstOrNull { it.code == code } ?: NONE
    }

    /** The phase as the screens show it. */
    fun label(context: android.content.Context): String =
        context.resources.getStringArray(com.beltevan.worklifebalance.R.array.habit_states)[code]
}
