package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * interval needs at least two entries, start then end. A shorter array throws and is only logged,
 * so next is never called.
 */
private suspend fun loadReflection(that: LBService, next: ReflectionCallback?, col: Int, interval: Array<Long>) {
    try {
        val store = that.store ?: return
        val ref = WeakReference(store)
        val store1 = ref.get() ?: return
        val res = withContext(Dispatchers.IO) {
            store1.getDNote(col, BalanceDatabase.NoteType.REFLECTION.index, interval[0], interval[1])
        }

        next?.onReflection(res)
    }
    catch(e: Exception) {
        ErrorLogger.logException(e, "getReflection: ", WorkLifeUtils, "WLBalance.LBService")
    }
}

/** Loads the reflection note of user [uid] in [interval] in the service's scope. */
fun LBService.loadReflection(next: ReflectionCallback?, uid: Int, interval: Array<Long>) =
    scope.launch { loadReflection(this@loadReflection, next, uid, interval) }
