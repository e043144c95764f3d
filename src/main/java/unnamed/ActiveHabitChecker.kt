/*
 * Checks on the IO dispatcher whether a habit's first active row requires action, returning false
 * when no row exists or the query throws.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ActiveHabitChecker {
    internal suspend fun isActive(db: BalanceDatabase, habitId: Int) = withContext(Dispatchers.IO) {
        var isActive = false
        try {
            val row = db.loadHabits(habitId, ActivityState.ACTIVE.value).getOrNull(0)
            // Only the first loaded row counts; a missing row makes the comparison false.
            isActive = isActive || (row?.isActionRequired() == true)
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e, "requireHabitAction: ", WorkLifeUtils, "WLBalance.DB")
        }
        isActive
    }
}
