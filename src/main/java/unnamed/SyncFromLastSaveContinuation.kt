package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncFromLastSaveContinuation(service: LBService, listener: SyncCallback?, appId: Int, lastSaveContext: WLBalance?) {
    try {
val dab = service.store?.let { WeakReference(it) }?.get()
        if (dab == null) {
            return
        }
// appId is the key passed as latestAuthToken to every store call.
val latestAuthToken = appId.toLong()
        val res = withContext(Dispatchers.IO) {
// Stays -1 when dumpToTemp returns 0 or less or a call throws.
var ret: Long = -1

            // No saved context yields 0 without touching the store.
            if (lastSaveContext == null) {
                0L
            } else {
                try {
val dumpRet = dab.dumpToTemp(lastSaveContext)
                    if (dumpRet > 0) {
val ids: List<Int>? = dab.findActIds(latestAuthToken)
val aids: List<Int>? = dab.getTrackedActIds(latestAuthToken)
                        var num: Long = 0
                        if (ids != null && !ids.isEmpty()) {
                            num = dab.resolveConflictActs(latestAuthToken, ids)
                        }
                        if (aids != null && !aids.isEmpty()) {
                            num += dab.resolveConflictHabits(latestAuthToken, aids)
                        }
                        // A negative conflict count skips syncWithTemp and is returned as is.
                        // Otherwise the sum is returned, e.g. 2 resolved + 3 synced = 5.
                        ret =(if (num >= 0) (num + dab.syncWithTemp(latestAuthToken, lastSaveContext)) else num)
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
