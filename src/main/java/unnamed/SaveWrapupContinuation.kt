/*
 * Saves a user's wrap-up note and, for the first wrap-up in claimRange, records a tracked act 12
 * and rewards XP and a gemstone. Everything runs in one database transaction on the IO dispatcher.
 * The transaction is committed only while rd[2] holds a day record. The listener gets the XP
 * gained, the reward count and that record, with null values turned into 0.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun saveWrapupContinuation(service: LBService, listener: TodoCallback?, id: Int, multiplier: Int, note: String, timestamp: Long, claimRange: Array<Long>) {
    try {
val dab = service.store?.let { WeakReference(it) }?.get()
        if (dab == null) {
            return
        }
        val res = withContext(Dispatchers.IO) {
            val aid = -1
            val xp: Float = -1f
            // Slots are XP gained, reward count and day record; -1 and null stay in place when no
            // act is recorded.
            val rd = arrayOf<Any?>(xp, aid, null)
            try {
                dab.database!!.beginTransaction()
val endDttm = Date().time / 1000
var endState = BalanceDatabase.ActEndState.COMPLETED.ordinalValue
// endDttm is in epoch seconds, so timestamp must be in seconds too for the duration to come out in
// seconds.
var duration = (endDttm - timestamp).toInt()
                // Whether a wrap-up note already exists in claimRange decides between insert and
                // update, and whether rewards are granted.
                val noteList = dab.getDNote(id, BalanceDatabase.NoteType.WRAPUP.index, claimRange[0], claimRange[1])
                var savedRet: Long = 0
                if (noteList.isEmpty()) {
                    savedRet = dab.insertDNote(id, BalanceDatabase.NoteType.WRAPUP.index, note, endDttm)
                } else {
                    savedRet = dab.updateDNote(id, BalanceDatabase.NoteType.WRAPUP.index, note, endDttm)
                }
// The day record is read only after a positive save result, and it is what later allows the
// commit.
if (savedRet > 0) {
                    val uData = dab.getDayRecord(id)
                    rd[2] = uData
                }
                "saveWrapup=$note".toLog()
                "savedRet=$savedRet".toLog()
                // A duration above claimTimeRatio[1] is cut to that value and marked PAST. One
                // below claimTimeRatio[0] keeps its length but is marked ENDED. Any duration in
                // between stays COMPLETED.
                if (duration > ClaimTable.claimTimeRatio[1]) {
                    duration = ClaimTable.claimTimeRatio[1]
                    endState = BalanceDatabase.ActEndState.PAST.ordinalValue
                }else{
                    if (duration < ClaimTable.claimTimeRatio[0]) {
                        endState = BalanceDatabase.ActEndState.ENDED.ordinalValue
                    }
                }
                // Rewards are granted only for the first wrap-up in the range; saving again only
                // rewrites the note text.
                if (noteList.isEmpty()) {
                    val hourFraction = dab.toHourFraction( duration )
                    val timeXp = hourFraction * multiplier

                    // && stops at the first write that returns 0 or less, and the later writes are
                    // skipped.
                    if (
                        dab.insertTrackedAct(id, 12, duration, timestamp, endDttm, endState)>0 &&
                        dab.incUserDataFloat(id,"UData_XP",timeXp)>0 &&
                        dab.incUserDataFloat(id,"UData_Unsync_XP",timeXp)>0 &&
                        dab.incUserDataLong(id,"UData_Gemstones",1)>0 ) {

                        // The reported gain is the XP added: 0.5 h at multiplier 3 gives 1.5.
                        rd[0] = timeXp
                        rd[1] = 1
                    }else{
                        // Nulling the record blocks the commit below, so the note write and any
                        // reward writes already made are rolled back.
                        rd[2] = null
                    }
                }
                if(rd[2] != null ) {
                    dab.database!!.setTransactionSuccessful()
                }
            } catch (ex: Exception) {
                WorkLifeUtils.logError("WLBalance.DB","saveWrapup: ${ex.message}")
            } finally {
                // ?. skips endTransaction when the database was null and beginTransaction was
                // never reached.
                dab.database?.endTransaction()
            }
            rd.asList()
        }
        if (listener != null) {
            // Results left null become 0; a failed reward still reports the -1 defaults.
            listener.onWrapupSaved(res[0] as Float? ?: 0f, res[1] as Int? ?: 0 , res[2] as WrapUp? )
        }
    } catch (ex: Exception) {
        WorkLifeUtils.logError("WLBalance.LBService", "saveWrapup: ${ex.message}")
    }
}

/** Saves today's wrap-up [note] of user [id] in the service's scope (see saveWrapupContinuation). */
fun LBService.saveWrapup(listener: TodoCallback?, id: Int, multiplier: Int, note: String, timestamp: Long, claimRange: Array<Long>) =
    scope.launch { saveWrapupContinuation(this@saveWrapup, listener, id, multiplier, note, timestamp, claimRange) }

/** Writes this text to the debug log of the database. */
private fun String.toLog() = WorkLifeUtils.log("WLBalance.DB", this)
