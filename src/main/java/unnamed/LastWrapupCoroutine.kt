/*
 * Reads the day record on the IO dispatcher and returns it through onTodoNoteLoaded. With no store
 * the coroutine ends and the callback is never called.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Answers the last wrap-up [accountId] saved up to the end of today (an empty one when none). */
fun LBService.loadLastWrapup(accountId: Int, callback: TodoCallback?) = scope.launch {
    val db = store ?: return@launch
    callback?.onTodoNoteLoaded(withContext(Dispatchers.IO) { db.getDayRecord(accountId) })
}
