/*
 * Resumes a paused pending action. resumeAct gets the service's store, runs resumeActTransaction
 * on the IO dispatcher and passes the outcome to the callback. The transaction adds the time since
 * pauseDttm to the earlier paused seconds and saves the total and a cleared pause time as
 * key-value rows. It updates the in-memory action only when both writes changed a row, and
 * otherwise returns null.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ErrorLogger as ExceptionLogger

/**
 * Resumes a paused activity.
 */
suspend fun resumeAct(
    service: LBService,
    actCallback: ActCallback?,
    accountId: Int,
    pendingAct: PendingAction
) {
    try {
        // If the service has no store, the method returns without calling the callback.
        val storeRef = service.store?.let { WeakReference(it) } ?: return
        val store = storeRef.get() ?: return
        val pendAct = withContext(Dispatchers.IO) {
            resumeActTransaction(store, accountId, pendingAct)
        }
        // The callback receives null when the action was not resumed.
        actCallback?.onResult(pendAct)
    } catch (e: Exception) {
        ExceptionLogger.log(e, "resumeAct: ", WorkLifeUtils, "WLBalance.LBService")
    }
}

// Returns the updated action, or null when it could not be resumed
private fun resumeActTransaction(db: BalanceDatabase, accountId: Int, pendAct: PendingAction): PendingAction? {
    var result: PendingAction? = null
    try {
        db.database.beginTransaction()
        // Times are epoch seconds, so pauseDttm must also be in seconds.
        val now = Date().time / 1000
        val secs = now - pendAct.pauseDttm
        // A pause time of now or later adds nothing. For example, pausing 120 s ago with
        // pausedSecs 300 gives a total of 420.
        if (secs > 0) {
            var totalPause = secs
            // A negative pausedSecs value is treated as no earlier pause time.
            if (pendAct.pausedSecs >= 0) {
                totalPause += pendAct.pausedSecs
            }
            val nAffected =
                db.updateKeyVal(accountId.toLong(), "PendAct_TotalPause", totalPause.toString(), now)
            // The pause time is cleared only after the total was written.
            if (nAffected > 0) {
                val nA = db.updateKeyVal(accountId.toLong(), "PendAct_PauseDttm", "0", now)
                if (nA > 0) {
                    pendAct.pausedSecs = totalPause.toInt()
                    pendAct.pauseDttm = 0L
                    result = pendAct
                }
            }
        }
        // This is reached whenever no exception was thrown, so a row already written is committed
        // even when result stays null.
        db.database.setTransactionSuccessful()
    } catch (e: Exception) {
        WorkLifeUtils.log("WLBalance.DB", "resumeAct: " + e.message)
    } finally {
        // Runs in every case; without setTransactionSuccessful, ending the transaction rolls back
        // its writes.
        db.database.endTransaction()
    }
    return result
}
