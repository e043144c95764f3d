package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * With no store nothing runs and the callback is not called. Errors are only logged and also skip
 * the callback.
 */
private suspend fun loadOldestDttm(service: LBService, callback: DttmCallback?, uid: Int) {
    try {
        val store = service.store ?: return
        val ref = WeakReference(store)
        val db = ref.get() ?: return
        // The query runs on the IO dispatcher, and the callback runs on the caller's context.
        val res = withContext(Dispatchers.IO) {
            db.getOldestDttm(uid)
        }

        callback?.onOldestDttm(res)
    }
    catch(e: Exception) {
        ErrorLogger.logException(e, "getOldestDttm: ", WorkLifeUtils, "WLBalance.LBService")
    }
}

/** Loads the time of the oldest record of user [uid] in the service's scope. */
fun LBService.loadOldestDttm(callback: DttmCallback?, uid: Int) =
    scope.launch { loadOldestDttm(this@loadOldestDttm, callback, uid) }
