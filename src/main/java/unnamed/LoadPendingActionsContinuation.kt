package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

private suspend fun LBService.loadPendingActions(wrActivity: ActCallback?, intent: Int) {
    try {
        val wrService: WeakReference<DroidStore?> = WeakReference(this.store)
        // If the store is gone, returns without calling the callback.
        val store: DroidStore = wrService.get() ?: return
        // A null result is passed to the callback unchanged.
        val pendingAction: PendingAction? = withContext(Dispatchers.Default) { store.getPendAct(intent) }
        wrActivity?.onPendingActionLoaded(pendingAction)
    } catch (th: Exception) {
        ErrorLog.logPrefixed(th, "loadPendAct: ", AppLogger, "WLBalance.LBService")
    }
}
