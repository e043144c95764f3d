/*
 * Every answer has an empty default body, so a screen overrides only the results it waits for. The
 * lookups in HabitLookups take the callback as nullable and skip the answer when it is null.
 */
package unnamed

/**
 * Results of the habit calls of LBService, delivered on the main thread.
 */
interface HabitCallback {
    fun onHabitActivated(result: Int, count: Int) {}
    fun onHabitEnded(habit: Habit?) {}
    fun onHabitLoaded(habit: Habit?) {}
    fun onHabitsLoaded(habits: List<Habit>) {}
    fun onHabitSaved(habitId: Long) {}
    fun onRewardClaimed(gems: Int) {}
    fun onHabitName(name: String) {}
    fun onActsLoaded(acts: List<Act>) {}
    fun onNamesLoaded(names: List<String>) {}
    fun onHabitClosed(gems: Int) {}

    abstract class Stub : HabitCallback
    interface Listener : HabitCallback
}
