package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

private suspend fun LBService.loadHabits(wrActivity: HabitCallback?, ownerID: Int) {
    try {
        val wrService: WeakReference<DroidStore?> = WeakReference(this.store)
        // If the store is gone, returns without calling the callback.
        val store: DroidStore = wrService.get() ?: return
        // The store read runs on Dispatchers.Default, and the callback runs back on the caller's
        // context.
        val habits: List<Habit> = withContext(Dispatchers.Default) { store.loadHabits(ownerID, ActivityState.NONE.code) }
        wrActivity?.onHabitsLoaded(habits)
    } catch (th: Exception) {
        ErrorLog.logPrefixed(th, "loadHabits: ", AppLogger, "WLBalance.LBService")
    }
}
