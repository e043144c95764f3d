/*
 * Loads one user's daily plans and previous-day wrap-ups from the database on the IO dispatcher,
 * then merges them into one entry per day index counted from from. The list is ordered newest day
 * first and handed to the listener. Database errors are logged and deliver null, and later
 * failures are only logged.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun LBService.loadDailyTodoPlans(
    listener: DttmCallback?,
    uid: Int,
    from: Long,
    to: Long
) {
    val svcRef = store ?: return
    val balanceDb = WeakReference(svcRef).get() ?: return
    try {
        val result = withContext(Dispatchers.IO) {
            try {
                val todos = balanceDb.getDailyTodos(
                    uid, from, to
                )
                // The wrap-up range is shifted back one day, 86400 seconds, so the wrap-up written
                // the evening before lines up with the next plan day.
                val wraps = balanceDb.getDailyWrapups(
                    uid, from - 1 * 24 * 60 * 60, to - 1 * 24 * 60 * 60
                )
                val wrapTable = HashMap<Int, WrapUp>()
                todos.forEach { todo ->
                    val day = ((todo.timestamp - from).toInt() / (24 * 60 * 60)) //0-based
                    wrapTable[day] = todo
                }
                wraps.forEach { wrap ->
                    val day = ((wrap.timestamp + 1 * 24 * 60 * 60 - from).toInt() / (24 * 60 * 60))
                    if (wrapTable.containsKey(day)) {
                        val wrapToFill = wrapTable[day]
                        wrapToFill?.priority = wrap.priority
                    } else wrapTable[day] = wrap
                }
                // Example: to - from of 7 days gives daysInPlan 6, so days 6 down to 0 are read
                // and days without an entry are skipped.
                val daysInPlan = Math.round((to - from) * 1f / (24 * 60 * 60)) - 1
                (daysInPlan downTo 0).filter { wrapTable.containsKey(it) }.map { wrapTable[it]!! }
            } catch (e: Exception) {
                WorkLifeUtils.log("WLBalance.DB", "getDailyTodoPlans: ${e.message}")
                null
            }
        }
        // Called after withContext returns; the result is null when the inner query failed.
        listener?.onResult(result)
    } catch (e: Exception) {
        WorkLifeUtils.log("WLBalance.LBService", "getDailyTodoPlans: ${e.message}")
    }
}

/** Loads the day plans and wrap-ups of [uid] in [from, to) in the service's scope. */
fun LBService.loadTodoPlans(listener: DttmCallback?, uid: Int, from: Long, to: Long) =
    scope.launch { loadDailyTodoPlans(listener, uid, from, to) }
