/*
 * Launches in the service's scope and returns the Job at once. The write runs on the IO dispatcher
 * with range[0] as start and range[1] as end, and is skipped when the service has no store.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Saves the day's to-do note of [accountId], for the day [range] ([start, end) in seconds). */
fun LBService.saveTodoNote(accountId: Int, note: String, range: Array<Long>) = scope.launch {
    val db = store ?: return@launch
    withContext(Dispatchers.IO) { db.saveDNote(accountId, note, range[0], range[1]) }
}
