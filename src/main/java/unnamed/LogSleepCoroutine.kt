/*
 * Records a finished night of sleep for a user and tells a callback what was stored. saveSleep
 * launches logSleep in the service scope, and logSleep does all its database work on the IO
 * dispatcher inside one transaction. That work is a chain: the tracked act insert, the quality
 * note insert and two XP increments, where each step runs only if the previous one wrote a row.
 * The transaction is committed only when the day's sleep record can be read back, so a partial
 * write is rolled back.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Stores a sleep interval with its quality, grants the XP for it and reports
// the result to the callback.
suspend fun logSleep(
  service: LBService, stats: ReflectionCallback?, userId: Int,
  sleepQuality: Int, sleepStartSec: Long, wakeUpSec: Long
) {
  try {
    val dbRef = if (service.store == null) null else
      WeakReference(service.store)
    // With no store, nothing is written and the callback is not called.
    val store = dbRef?.get() ?: return

    val response = withContext(Dispatchers.IO) {
      var sleeped: DailySleep? = null
      var addXp = -1F; var lvlUp = -1
      // Seconds between falling asleep and waking up; for example, 23:00 to 07:00 gives 28800.
      val duration = (wakeUpSec - sleepStartSec).toInt()
      try {
        checkNotNull(store.database).beginTransaction()
        if (store.insertTrackedAct(userId, 19,
            duration, sleepStartSec, wakeUpSec,
            BalanceDatabase.ActEndState.PAST.ordinalValue) > 0L) {
          if (store.insertDNote(userId, BalanceDatabase.NoteType.SLEEP_QUAL.index,
              sleepQuality.toString(), wakeUpSec) > 0L) {
            // XP counts at most 9 hours of sleep
            val xp = store.toHourFraction(if (duration > 32400) 32400 else duration)
            val dayBounds = WorkLifeUtils.getDayBounds(wakeUpSec)
            if (store.incUserDataFloat(userId, "UData_XP", xp) > 0L &&
                store.incUserDataFloat(userId, "UData_Unsync_XP", xp) > 0L) {
              addXp = xp
              lvlUp = 0
              // Reads back the sleep for the calendar day of the wake-up time, using the first two
              // entries of dayBounds as the day's bounds.
              sleeped = store.getDailySleep(userId, dayBounds[0], dayBounds[1])
            }
          }
        }
        // The commit depends only on this read-back, since sleeped is set only after every write
        // has succeeded.
        if (sleeped != null) checkNotNull(store.database).setTransactionSuccessful()
      } catch (e: Exception) {
        WorkLifeUtils.logError("WLBalance.DB", "logSleep: ${e.message}")
      } finally {
        store.database?.endTransaction()
      }
      // The callback below reads positions 0, 1 and 2 by index; on any failure they stay -1F, -1
      // and null.
      listOf(addXp, lvlUp, sleeped)
    }

    stats?.onSleepLogged(response[2] as DailySleep?, response[0] as Float? ?: 0F,
        response[1] as Int? ?: 0)
  } catch (e: Exception) {
    ErrorLogger.report(e,"logSleep: ",WorkLifeUtils,"WLBalance.LBService")
  }
}

/** Saves a night of [userId] in the service's scope (see logSleep). */
fun LBService.saveSleep(stats: ReflectionCallback?, userId: Int, sleepQuality: Int, sleepStartSec: Long, wakeUpSec: Long) =
  scope.launch { logSleep(this@saveSleep, stats, userId, sleepQuality, sleepStartSec, wakeUpSec) }
