/*
 * Records the current time as the pending action's pause time on the IO dispatcher and returns
 * that same value.
 */
package unnamed

import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ErrorLogger as eLog

object PauseTimestampSaver {
    // Stores the pause time (epoch seconds) for the pending action; yields 0 if nothing was saved
    internal suspend fun save(db: BalanceDatabase, pendActId: Int) = withContext(Dispatchers.IO) {
        // Milliseconds are truncated to whole seconds, e.g. 1,700,000,123,456 ms becomes
        // 1,700,000,123.
        var savedAt = Date().time / 1000
        try {
            val savedTime = db.updateKeyVal(
                pendActId.toLong(),
                "PendAct_PauseDttm",
                savedAt.toString(),
                savedAt
            )
            // A non-positive result from the update counts as a failed write.
            if (savedTime <= 0) savedAt = 0L
        } catch (e: java.lang.Exception) {
            eLog.logException(e, "pauseAct: ", WorkLifeUtils, "WLBalance.DB")
            savedAt = 0L
        }
        savedAt
    }
}
