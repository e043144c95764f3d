/*
 * Reads daily sleep totals for a uid and time range from the service's store on the IO dispatcher
 * and passes them to the callback. loadDailySleep starts this in the service's scope. A missing
 * store ends the call without a callback, and any exception is logged instead of rethrown.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal suspend fun getDailySleep(
	service: LBService,
	callback: ReflectionCallback?,
	uid: Int,
	from: Long,
	to: Long
) {
	try {
		val storeRef = service.store?.let { WeakReference(it) } ?: return
		val store = storeRef.get() ?: return
		// Only the store query runs on IO; the callback runs back in the launching coroutine's
		// context.
		val sleep = withContext(Dispatchers.IO) {
			store.getDailySleep(uid, from, to)
		}
		callback?.onDailySleep(sleep)
	} catch (e: Exception) {
		WorkLifeUtils.logError("WLBalance.LBService", "getDailySleep: " + e.message)
	}

}

/** Loads the sleep of [uid] that ended in [from, to) in the service's scope. */
fun LBService.loadDailySleep(callback: ReflectionCallback?, uid: Int, from: Long, to: Long) =
	scope.launch { getDailySleep(this@loadDailySleep, callback, uid, from, to) }
