/*
 * Each row listener in HabitListeners forwards its click here, with the habit its row was built
 * for.
 */
package unnamed

import android.view.View

/** The host of the habit list rows: a card opens its habit, the buttons start its act or log a past one. */
interface HabitListener {
    fun viewHabit(habit: Habit)
    fun onHabitTapped(view: View, habit: Habit)
    fun showPastLogDialog(habit: Habit)
}
