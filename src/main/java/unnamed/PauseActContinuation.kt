/*
 * Saves the pause time of a pending action through the service's store and passes the resulting
 * epoch seconds to the optional callback.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import unnamed.ErrorLogger as eLog

object PauseActContinuation {
    internal suspend fun pauseAct(
        svc: LBService,
        act: ActCallback?,
        pendActId: Int,
    ) {
        try {
            // With no store, this returns before saving, so the callback is never invoked.
            val store: BalanceDatabase = svc.store?.let { WeakReference(it) }?.get() ?: return
            val saveTimestamp = PauseTimestampSaver.save(store, pendActId)
            // A value of 0 here means the time was not stored.
            act?.onPauseSaved(saveTimestamp)
        } catch (e: java.lang.Exception) {
            eLog.logException(e, "pauseAct: ", WorkLifeUtils, "WLBalance.LBService")
        }
    }
}
