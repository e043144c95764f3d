/*
 * Merges a previously saved state into an account's store and reports how many rows changed. The
 * saved context is dumped into temporary tables. Conflicts for the account's acts and habits are
 * resolved, then the store syncs with the temp data. The listener gets 0 when there is no context,
 * -1 when the dump returns 0 or less or an error occurs, and otherwise the total count.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncFromLastSaveContinuation(service: LBService, listener: SyncCallback?, accountId: Int, lastSaveContext: WLBalance?) {
    try {
val db = service.store?.let { WeakReference(it) }?.get()
        if (db == null) {
            return
        }
// The account id, as every store call takes it.
val uid = accountId.toLong()
        val res = withContext(Dispatchers.IO) {
// Stays -1 when the dump returns 0 or less, or when any step throws.
var ret: Long = -1

            if (lastSaveContext == null) {
                0L
            } else {
                try {
val dumpRet = db.dumpToTemp(lastSaveContext)
                    if (dumpRet > 0) {
val actIds: List<Int>? = db.findActIds(uid)
val habitIds: List<Int>? = db.findHabitIds(uid)
                        var num: Long = 0
                        // A null or empty id list skips conflict resolution for that kind.
                        if (actIds != null && !actIds.isEmpty()) {
                            num = db.resolveConflictActs(uid, actIds)
                        }
                        if (habitIds != null && !habitIds.isEmpty()) {
                            num += db.resolveConflictHabits(uid, habitIds)
                        }
                        // Example: 3 resolved acts plus 2 habits give 5, and a sync result of 7
                        // makes 12. A negative num is returned as is, without syncing.
                        ret =(if (num >= 0) (num + db.syncWithTemp(uid, lastSaveContext)) else num)
                    }
                } catch (ex: Exception) {
                    WorkLifeUtils.logError("WLBalance.DB", "syncFromLastSave: ${ex.message}")
                }
                ret
            }
        }
        if (listener != null) {
            listener.onSyncFinished(res)
        }
    } catch (ex: Exception) {
        WorkLifeUtils.logError("WLBalance.LBService", "syncFromLastSave: ${ex.message}")
    }
}
