package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * interval needs at least two entries, start then end. A shorter array throws and is only logged,
 * so the callback is never called.
 */
private suspend fun loadReflection(service: LBService, callback: ReflectionCallback?, uid: Int, interval: Array<Long>) {
    try {
        val store = service.store ?: return
        val ref = WeakReference(store)
        val db = ref.get() ?: return
        val res = withContext(Dispatchers.IO) {
            db.getDNote(uid, BalanceDatabase.NoteType.REFLECTION.index, interval[0], interval[1])
        }

        callback?.onReflection(res)
    }
    catch(e: Exception) {
        ErrorLogger.logException(e, "getReflection: ", WorkLifeUtils, "WLBalance.LBService")
    }
}

/** Loads the reflection note of user [uid] in [interval] in the service's scope. */
fun LBService.loadReflection(callback: ReflectionCallback?, uid: Int, interval: Array<Long>) =
    scope.launch { loadReflection(this@loadReflection, callback, uid, interval) }
