/*
 * Records a reflection note together with the tracked session that produced it, credits XP and one
 * gemstone, and reports the outcome to a listener. The session length runs from startTime to now
 * and is checked against ClaimTable.bounds to pick its end state. It is then converted to hours,
 * and XP is those hours times multiplier. All inserts and increments run in one transaction on the
 * IO dispatcher, committed only if each succeeds. The listener receives the XP plus hours, a
 * success flag and the user's reflection note fetched within timeRange, or -1.0, -1 and null on
 * failure.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BalanceDatabase.ActEndState
import unnamed.BalanceDatabase.NoteType

fun LBService.saveReflection(
    scope: CoroutineScope, listener: ReflectionCallback?,
    userId: Int, multiplier: Int,
    note: String, startTime: Long,
    timeRange: Array<Long>
) {
    scope.launch {
        try {
            val store = this@saveReflection.store?.let { WeakReference(it) } ?: return@launch
            val dbHelper = store.get() ?: return@launch
            val reflectionListener = listener
            val list = withContext(Dispatchers.IO) {
                // The slots hold the reported amount, the success flag and the fetched note, and
                // they keep these failure values unless every write succeeds.
                val result = arrayOf<Any?>(-1.0f, -1, null)

                try {
                    val db = dbHelper.database
                    checkNotNull(db)
                    db.beginTransaction()
                    val currentTimeSecs = Date().time / 1000
                    val duration = (currentTimeSecs - startTime).toInt()
                    var actEndStateVal = ActEndState.COMPLETED.ordinalValue
                    var trackedDuration = duration
                    val trackBounds = ClaimTable.bounds
                    // Clamp overlong durations and flag too short ones
                    if (trackedDuration > trackBounds[1]) {
                        actEndStateVal = ActEndState.PAST.ordinalValue
                        trackedDuration = trackBounds[1]
                    } else if (trackedDuration < trackBounds[0]) actEndStateVal =
                        ActEndState.ENDED.ordinalValue
                    val durationHr = dbHelper.toHourFraction(trackedDuration)
                    val noteTypeVal = NoteType.REFLECTION.index
                    // For example, if toHourFraction gives 0.5 hours and multiplier is 2, totalExp
                    // is 1.0 and the listener is told 1.5.
                    val totalExp = (durationHr * multiplier)
                    val noteId = dbHelper.insertDNote(userId, noteTypeVal, note, currentTimeSecs)
                    // When the note insert returns no positive row id, no other write is attempted
                    // and the failure values are reported.
                    if (noteId > 0) {
                        if (dbHelper.insertTrackedAct(
                                userId,
                                9,
                                trackedDuration,
                                startTime,
                                currentTimeSecs,
                                actEndStateVal
                            ) > 0L && dbHelper.incUserDataFloat(
                                userId,
                                "UData_XP",
                                (totalExp)
                            ) > 0L && dbHelper.incUserDataFloat(userId, "UData_Unsync_XP", (totalExp)) > 0L && dbHelper.incUserDataLong(
                                userId,
                                "UData_Gemstones",
                                1L
                            ) > 0L
                        ) {
                            result[0] = totalExp + durationHr
                            result[1] = 1
                            result[2] = dbHelper.getDNote(
                                userId,
                                noteTypeVal,
                                timeRange[0],
                                timeRange[1]
                            )
                            val db2 = dbHelper.database
                            checkNotNull(db2)
                            db2.setTransactionSuccessful()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    WorkLifeUtils.logError("WLBalance.DB", "saveReflection: " + e.message)
                } finally {
                    // Without setTransactionSuccessful, this rolls back the note and any partial
                    // increments.
                    dbHelper.database?.endTransaction()
                }
                result.asList()
            }
            // The casts match the types placed in result, and the fallbacks apply only if a slot
            // holds null.
            reflectionListener?.onReflectionSaved(
                (list[0] as Float?) ?: 0.0f,
                (list[1] as Int?) ?: 0,
                list[2] as String?
            )
        } catch (e: Exception) {
            ErrorLogger.report(e, "saveReflection: ", WorkLifeUtils, "WLBalance.LBService")
        }
    }
}
