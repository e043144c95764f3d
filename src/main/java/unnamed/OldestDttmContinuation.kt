package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * With no store nothing runs and next is not called. Errors are only logged and also skip next.
 */
private suspend fun loadOldestDttm(that: LBService, next: DttmCallback?, col: Int) {
    try {
        val store = that.store ?: return
        val ref = WeakReference(store)
        val store1 = ref.get() ?: return
        // The query runs on the IO dispatcher, and next is called back on the caller's context.
        val res = withContext(Dispatchers.IO) {
            store1.getOldestDttm(col)
        }

        next?.onOldestDttm(res)
    }
    catch(e: Exception) {
        ErrorLogger.logException(e, "getOldestDttm: ", WorkLifeUtils, "WLBalance.LBService")
    }
}

/** Loads the time of the oldest record of user [uid] in the service's scope. */
fun LBService.loadOldestDttm(next: DttmCallback?, uid: Int) =
    scope.launch { loadOldestDttm(this@loadOldestDttm, next, uid) }
