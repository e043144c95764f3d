package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import unnamed.ErrorLogger as ErrorLog
import unnamed.WorkLifeUtils as AppLogger

fun LBService.loadPendingActions(wrActivity: ActCallback?, intent: Int) = scope.launch {
    try {
        val wrService: WeakReference<BalanceDatabase?> = WeakReference(this@loadPendingActions.store)
        // If the store is gone, returns without calling the callback.
        val store: BalanceDatabase = wrService.get() ?: return@launch
        // A null result is passed to the callback unchanged.
        val pendingAction: PendingAction? = withContext(Dispatchers.Default) { store.getPendAct(intent) }
        wrActivity?.onPendingActionLoaded(pendingAction)
    } catch (th: Exception) {
        ErrorLog.logPrefixed(th, "loadPendAct: ", AppLogger, "WLBalance.LBService")
    }
}
