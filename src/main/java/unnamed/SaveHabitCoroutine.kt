/*
 * Saves a habit on the IO dispatcher through the service's store and hands the result to the
 * callback's onHabitSaved; the second overload runs the same work in the service's own scope.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun LBService.saveHabit(scope: CoroutineScope, callback: HabitCallback?, habit: Habit) {
    scope.launch {
        try {
            // If the service has no store, the coroutine ends and the callback is never called.
            val store = this@saveHabit.store?.let { WeakReference(it) } ?: return@launch
            val dbHelper = store.get() ?: return@launch
            val habitCallback = callback
            val savedHabit = habit
            val result = withContext(Dispatchers.IO) {
                dbHelper.saveHabit(savedHabit)
            }
            habitCallback?.onHabitSaved(result)
        } catch (e: Exception) {
            ErrorLogger.report(e, "saveHabit: ", WorkLifeUtils, "WLBalance.LBService")
        }
    }
}

/** saveHabit in the service's scope. */
fun LBService.saveHabit(habit: Habit, callback: HabitCallback?) = saveHabit(scope, callback, habit)
