/*
 * Loads one account's pending action the same way: a coroutine in the service scope reads it from
 * the store on Dispatchers.Default and passes it, possibly null, to the callback, and any
 * exception is logged.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import unnamed.ErrorLogger as ErrorLog
import unnamed.WorkLifeUtils as AppLogger

fun LBService.loadPendingActions(wrActivity: ActCallback?, accountId: Int) = scope.launch {
    try {
        val storeRef: WeakReference<BalanceDatabase?> = WeakReference(this@loadPendingActions.store)
        // Without a store, nothing is reported.
        val store: BalanceDatabase = storeRef.get() ?: return@launch
        val pendingAction: PendingAction? = withContext(Dispatchers.Default) { store.getPendAct(accountId) }
        wrActivity?.onPendingActionLoaded(pendingAction)
    } catch (th: Exception) {
        ErrorLog.logPrefixed(th, "loadPendAct: ", AppLogger, "WLBalance.LBService")
    }
}
