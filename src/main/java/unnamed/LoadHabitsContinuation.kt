/*
 * Fetches an account's habits from the service's store on Dispatchers.Default and passes the list
 * to the callback. The public launcher only starts a coroutine in the service scope, and the
 * private suspend function does the work. Any exception is logged with a prefix rather than
 * propagated.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import unnamed.BalanceDatabase as DroidStore
import unnamed.ErrorLogger as ErrorLog
import unnamed.WorkLifeUtils as AppLogger

/** Loads the habits of account [ownerID] (the last year's and every active one) for [wrActivity]. */
fun LBService.launchLoadHabits(wrActivity: HabitCallback?, ownerID: Int) = scope.launch { this@launchLoadHabits.loadHabits(wrActivity, ownerID) }

private suspend fun LBService.loadHabits(wrActivity: HabitCallback?, ownerID: Int) {
    try {
        val wrService: WeakReference<DroidStore?> = WeakReference(this.store)
        // A null store ends the load without calling back.
        val store: DroidStore = wrService.get() ?: return
        val habits: List<Habit> = withContext(Dispatchers.Default) { store.loadHabits(ownerID, ActivityState.NONE.code) }
        wrActivity?.onHabitsLoaded(habits)
    } catch (th: Exception) {
        ErrorLog.logPrefixed(th, "loadHabits: ", AppLogger, "WLBalance.LBService")
    }
}
