package unnamed

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.beltevan.worklifebalance.R
import com.beltevan.worklifebalance.service.PendActTrackService
import java.util.Date
import kotlin.math.pow

// Database layer for habits, activities and sync data.
class BalanceDatabase constructor() {
    companion object {}

    enum class ActEndState {
        UNKNOWN,
        ENDED,
        COMPLETED,
        PAST;

        /**
         * Values are the declaration position, so reordering or inserting constants changes what
         * existing end states mean.
         */
        val ordinalValue: Int = ordinal
    }

    enum class NoteType {
        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO;

        /**
         * This is the declaration position, so reordering constants changes which stored notes
         * match a type.
         */
        val index: Int = ordinal
    }

    var context: Context? = null
    var database: SQLiteDatabase? = null
    lateinit var insertTrackedStmt: SQLiteStatement
    lateinit var insertStatement: SQLiteStatement
    lateinit var actLastUpdStatement: SQLiteStatement
    lateinit var trackedActLastUpdStatement: SQLiteStatement
    lateinit var dNoteLastUpdStatement: SQLiteStatement
    lateinit var queryHabitStmt: SQLiteStatement
    lateinit var insertHabitStatement: SQLiteStatement
    lateinit var updateHabitStatement: SQLiteStatement
    lateinit var insertHabitActStatement: SQLiteStatement
    lateinit var updateHabitActStatement: SQLiteStatement
    lateinit var updateKeyValStatement: SQLiteStatement
    lateinit var insertDNoteStatement: SQLiteStatement
    lateinit var updateDNoteStatement: SQLiteStatement
    lateinit var insertUserDataStatement: SQLiteStatement
    lateinit var updateUserDataStatement: SQLiteStatement

    fun queryKvByKeyGroup(keyGroup: String?, dattm: Int?): MutableMap<String, String> {
        val keyVals: MutableMap<String, String> = HashMap<String, String>()
        var cursor: Cursor? = null
        try {
            // The appended % makes keyGroup a prefix match. If the query fails, the map keeps
            // whatever rows were read before the error.
            cursor = database!!.rawQuery(TempUDataTable.queryByKeyGroup,
                arrayOf(keyGroup + "%", dattm.toString()))
            if (cursor.moveToFirst()) {
                do {
                    val key: String = cursor.getString(0)
                    val value: String = cursor.getString(1)
                    // For a repeated key, the last row read wins.
                    keyVals[key] = value
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "queryKVByKeyGroup: " + e.message)
        } finally {
            closeCursor(cursor)
        }
        return keyVals
    }

    fun queryKvGroupByDttm(keyGroup: String?, dattm: Int, h1: Long, h2: Long): MutableMap<String, String> {
        val keyVals: MutableMap<String, String> = HashMap<String, String>()
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(
                TempUDataTable.queryGroupByDttm,
                arrayOf(keyGroup + "%", dattm.toString(), h1.toString(), h2.toString())
            )
            if (cursor.moveToFirst()) {
                do {
                    val key: String = cursor.getString(0)
                    val value: String = cursor.getString(1)
                    keyVals[key] = value
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "queryKVGroupByDttm: " + e.message)
        } finally {
            closeCursor(cursor)
        }
        return keyVals
    }

    fun recordHabitAct(hab: Habit?, tAct: FrequentActivity?, days: Array<Long>?) {
        // days: range used to look up an existing habit record
        try {
            // All writes share one transaction. An exception skips setTransactionSuccessful, so
            // endTransaction rolls them back.
            database!!.beginTransaction()
            val actDuration    = tAct!!.duration
            val targetDuration = tAct.targetDuration
            val habId  = hab!!.userId
            val aId    = hab.habitId

            val existing = getHabitRecord(habId, aId, days!![0], days[1])
            // With no existing record the baseline is -9999, so any new score counts as an
            // improvement and updates the habit score.
            val eScore   = existing?.score ?: -9999
            var score    = 0
            // Meeting the target earns 2. The bonus applies only when the start day's week index
            // is 7.
            if (actDuration >= targetDuration) {
                score = 2
                val tDow = WorkLifeUtils.getDayOfWeekIndex(tAct.startDttm)
                if (tDow == 7) {
                    score += getHabitBonus(hab, tAct.startDttm, existing != null)
                }
            }

            // The end is capped at the last second of the start day, so an act running past
            // midnight is recorded on the day it started.
            val day2 = minOf(tAct.startDttm + tAct.duration, WorkLifeUtils.getDayBounds(tAct.startDttm)[1] - 1L)
            if (existing != null) {
                updateHabitAct(habId, aId, actDuration, targetDuration, score, day2, days)
            } else {
                insertHabitAct(habId, aId, actDuration, targetDuration, score, day2)
            }

            if (score > eScore) {
                updateHabitScore(habId, aId, day2)
                "recorded habit act & updated score: ${tAct.describe(context)}"
                // end habit if maximum tracked days reached
                if (hab.trackedDays(day2) >= 254) {
                    val actV = getHabit(habId,aId)!!
                    actV.state  = ActivityState.TERMINATED.value
                    actV.endReason = context!!.getString(R.string.hab_end_reason_max_track)
                    actV.endDttm  = WorkLifeUtils.getDayBounds(day2)[1] - 1L
                    endHabit(actV)
                }
            }
            database!!.setTransactionSuccessful()
        } catch(ex: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "recordHabitAct: ${ex.message}")
        } finally {
            database!!.endTransaction()
        }
    }

    fun dumpToTemp(save: WLBalance?): Long {
        // dump data into the temporary tables
        var updatedCnt = 0L
        try {
            database!!.beginTransaction()
            // Truncation and imports share one transaction. A failure rolls back the truncation
            // too, leaving the previous temp contents, and returns -1. On success the result is
            // the sum of the import counts.
            truncateTemps()
            updatedCnt = 0
            save!!.acts?.dataArray?.let { jsonAct ->
                updatedCnt += importTempActs(jsonAct)
            }
            save.trackedActs?.dataArray?.let { jsonTAct ->
                updatedCnt += importTempTrackedActs(jsonTAct)
            }
            save.dailyNotes?.dataArray?.let { jsonDN ->
                updatedCnt += importTempDNotes(jsonDN)
            }
            save.userData?.dataArray?.let { jsonDN ->
                updatedCnt += importTempUData(jsonDN)
            }
            save.habits?.dataArray?.let { jsonHab ->
                updatedCnt += importTempHabits(jsonHab)
            }
            save.trackedHabits?.dataArray?.let { jsonTrHab ->
                updatedCnt += importTempTrHabits(jsonTrHab)
            }
            database!!.setTransactionSuccessful()
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "dumpToTemp: " + e.message)
            updatedCnt = -1
        } finally {
            database?.endTransaction()
        }
        return updatedCnt
    }

    fun recoverAppState() {
        // resume tracking of a pending activity
        try {
            val pendAct = getPendAct(1)
            if(pendAct != null && !pendAct.isEnded()) {
                // restart activity tracking service
                val svc = PendActTrackService.Companion
                // Starting only when it is not running avoids a second tracking service for the
                // same pending act.
                if(!svc.isRunning(context!!))
                    svc.start(context, pendAct,0)
            }
            notifyUnlockedFeatures()
        } catch(ex: Exception) {
            ExceptionLogger.log(ex, "recoverAppState: ", WorkLifeUtils, "WLBalance.DB")
        }
    }

    fun endHabit(inHabit: Habit?): Habit? {
        try {
            // endDttm is in epoch seconds, and an unset value becomes now.
            if(inHabit!!.endDttm <= 0)
                inHabit.endDttm = Date().time / 1000

            var finState = ActivityState.TERMINATED
            // Only a positive score can finish better than TERMINATED: a streak of 90 or more days
            // completes the habit and 21 or more marks it formed.
            if(inHabit.score > 0) {
                val sc = inHabit.streakDays()
                if(sc >= 90)
                    finState = ActivityState.COMPLETE
                else if(sc >= 21)
                    finState = ActivityState.FORMED
            }
            inHabit.state = finState.value
            updateHabitPhase(inHabit)

            // return updated habit record
            return getHabit(inHabit.userId, inHabit.habitId)
        } catch(ex: Exception) {
            ExceptionLogger.log(ex, "endHabit", WorkLifeUtils,"WLBalance.DB")
        }
        return null
    }

    fun evalActiveHabit(inHabit: Habit?, tStartDttm: Long): Habit? {
        // tStartDttm: optional start dttm param to recompute past habit scores
        // returns updated Habit object, or the given one if nothing was updated

        // check habit score from the last tracked day up to today
        try {
            database!!.beginTransaction()
            val today = TimeRange.TODAY
            val todayDays = today.getRange(-1)
            var day2 = todayDays[0]
            if(tStartDttm > 0)
                day2 = WorkLifeUtils.getDayStartSeconds(tStartDttm, 0)
            val lastDay = WorkLifeUtils.getDayStartSeconds(inHabit!!.lastTrackedDttm, 0)
            val lastRec = if (inHabit.trackedRecords?.isNotEmpty() == true) inHabit.trackedRecords?.get(inHabit.trackedRecords!!.size - 1) else null
            // bail out if already evaluated up to day2
            if(lastDay >= day2 && lastRec?.score != 0)
                // Nothing has been written yet, so leaving here lets the finally block end the
                // transaction with no effect. A habit with no tracked records also leaves here
                // once lastDay reaches day2, since a null score is not 0.
                return inHabit

            // compute last full day tracked, adjust start / end days
            val day1: Long
            if(inHabit.lastTrackedDttm >= inHabit.startDttm)
                // Reaching back 3 days before the last tracked day makes the trailing records
                // visible to the count below.
                day1 = WorkLifeUtils.getDayStartSeconds(inHabit.lastTrackedDttm, -3)
            else
                day1 = WorkLifeUtils.getDayStartSeconds(inHabit.startDttm, 0)
            day2 = if(tStartDttm > 0) day2 else today.getRange()[0]
            val tRecs = trackHabit(inHabit.userId, inHabit.habitId, day1, day2)
            // This counts whole days between the last tracked day and day2, and rounding absorbs
            // 23 or 25 hour days. Day2 itself is not filled, so one fewer day is unset. For
            // example, lastDay at Monday 00:00 and day2 at Thursday 00:00 give 3, and Tuesday and
            // Wednesday are penalized.
            val fullDays = Math.round((day2 - lastDay) * 1.0f / 86400)
            var lastUnsetDays = maxOf(0,fullDays - 1)
            var lastUnsetCnt = 0
            // Walking newest first, this counts records that are null or score 0 or less, and
            // stops at the latest positive one.
            for(ix in tRecs.size - 1 downTo 0) {
                // count unset days until last set
                val tRec = tRecs[ix]
                if(tRec != null && tRec.score > 0)
                    break
                lastUnsetCnt++
            }
            val chance = lastUnsetDays + lastUnsetCnt
            // This adds trailing unset records to the days missing after the last tracked day.
            // Above 3, the period is cut so the total reaches 4. For example, lastUnsetCnt 1 with
            // 5 missing days gives lastUnsetDays 3 and moves day2 four days after lastDay.
            if(chance > 3){
                // anything worse than 3 days end period at 4th
                lastUnsetDays = 3 - lastUnsetCnt + 1
                day2 = WorkLifeUtils.getDayStartSeconds(lastDay, lastUnsetDays + 1)
                inHabit.state  = ActivityState.TERMINATED.value
                inHabit.endReason = context!!.getString(R.string.hab_end_reason_many_missed)
            }
            // Each missed day gets a penalty five times the one before, starting at
            // 5^lastUnsetCnt. For example, lastUnsetCnt 1 and lastUnsetDays 2 insert scores -5 and
            // -25, so updates is -30.
            var bump = (5.0).pow(lastUnsetCnt).toInt() * -1
            var updates = 0
            if(lastUnsetDays > 0) {
                for(offs in 1..lastUnsetDays) {
                    var tDay = WorkLifeUtils.getDayStartSeconds(lastDay, offs)
                    // A penalty day is never placed before the habit's start.
                    tDay = if(tDay < inHabit.startDttm) inHabit.startDttm else tDay
                    insertHabitAct(inHabit.userId,inHabit.habitId,0,0,bump,tDay)
                    updates += bump
                    bump *= 5
                }
            }

            // habit terminated due to low score or max tracking allowed reached
            val habScore = inHabit.score + updates
            // habScore includes the penalties just inserted, so a total below 1 ends an active
            // habit.
            if(inHabit.isActive() && habScore < 1) {
                inHabit.state = ActivityState.TERMINATED.value
                inHabit.endReason = context!!.getString(R.string.hab_end_reason_low_score)
            }
            else if(inHabit.isActive() && inHabit.trackedDays(day2) > 254) {
                inHabit.state = ActivityState.TERMINATED.value
                inHabit.endReason = context!!.getString(R.string.hab_end_reason_max_track)
            }
            // update score
            var dHighs = day2 - 1
            // dHighs is the last second before day2. When that precedes the last tracked time, it
            // moves to one second after it, capped at the end of that tracked day.
            if(updates < 0) {
                if(dHighs < inHabit.lastTrackedDttm)
                    dHighs = minOf(inHabit.lastTrackedDttm + 1L, WorkLifeUtils.getDayBounds(inHabit.lastTrackedDttm)[1] - 1L)
                updateHabitScore(inHabit.userId, inHabit.habitId, dHighs) // updates habit score
            }
            // Any state above ACTIVE, including a TERMINATED set above, ends the habit with the
            // end time and score computed here.
            if (inHabit.state > ActivityState.ACTIVE.value) {
                // finish habit & update score
                inHabit.endDttm = dHighs
                inHabit.score = habScore
                endHabit(inHabit)
            }
            database!!.setTransactionSuccessful()
            return getHabit(inHabit.userId, inHabit.habitId)
        } catch(ex: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "evalActiveHabit: ${ex.message}")
        } finally {
            database?.endTransaction()
        }
        return inHabit
    }

    fun saveHabit(inHabit: Habit?): Long {
        var finV: Long = -1
        try {
            database!!.beginTransaction()
            val currentDttm = Date().time / 1000
            if(inHabit!!.habitId <= 0) {
                // insert new record
                val k = (getMaxUserHabitId(inHabit.userId.toLong()) + 1)
                finV = addNewHabit(inHabit, k, currentDttm)
            }
            else {
                finV = updateActRecord(inHabit, currentDttm)
            }
            // The transaction commits only for a positive result; otherwise the insert or update
            // is rolled back.
            if(finV > 0)
                database!!.setTransactionSuccessful()
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "saveHabit: " + e.message)
        } finally {
            database!!.endTransaction()
        }
        return finV
    }

    fun finishAct(actId: Int, endState: Int, inPend: PendingAction?): List<Any> {
        // remove from pending activities
        var pendAct: PendingAction?
        var actUID = 0
        var xpEarned = 0f       // XP earned
        // The result holds the act name, the XP earned and actId. actId becomes -1 when the
        // transaction throws.
        val endAct   = arrayOf<Any>("", xpEarned, actId)
        pendAct = inPend ?: queryPendAct(actId)  // lookup provided pending activity
        if (pendAct != null) {
            try {
                database!!.beginTransaction()
                var pauseTime = 0   // pause time in seconds
                pauseTime = pendAct.getPauseTime(0)
                val currentDttm = Date().time / 1000
                // use currentTime as end if not ended
                var actPastWorkTime = if(pendAct.isEnded()) pendAct.endDttm
                                      else currentDttm
                // With an unknown end state, the end is the last work time and the pause time is
                // recomputed against it.
                if(endState == ActEndState.UNKNOWN.ordinalValue) {
                    // past activity end state is unknown
                    actPastWorkTime = pendAct.lastWorkDttm()
                    pauseTime = pendAct.getPauseTime(actPastWorkTime)
                }
                actUID = pendAct.actUid
                val startDttm = pendAct.startDttm
                // record tracked activity, then remove pend activity & reset props
                if (insertTrackedAct(
                        actId,
                        actUID,
                        pauseTime,
                        startDttm,
                        actPastWorkTime,
                        endState
                    ) > 0
                    && updateKeyVal(
                        actId.toLong(),
                        "PendAct_ActId",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                    && updateKeyVal(
                        actId.toLong(),
                        "PendAct_TotalPause",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                    && updateKeyVal(
                        actId.toLong(),
                        "PendAct_PauseDttm",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                    && updateKeyVal(
                        actId.toLong(),
                        "PendAct_StartDttm",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                ) {
                    endAct[0] = pendAct.actName.orEmpty()
                    // add earned XP to user data
                    xpEarned = toHourFraction(pauseTime)
                    // XP goes into both user totals only for a known end state; otherwise the
                    // result keeps 0.
                    if (endState > ActEndState.UNKNOWN.ordinalValue
                        && incUserDataFloat(actId, "UData_XP", xpEarned) > 0
                        && incUserDataFloat(actId, "UData_Unsync_XP", xpEarned) > 0
                    ) {
                        endAct[1] = xpEarned
                    }
                }
                database?.setTransactionSuccessful()
            } catch (ex: Exception) {
                WorkLifeUtils.logError("WLBalance.DB", "finishAct: " + ex.message)
                endAct[2] = -1
                actUID = 0
            } finally {
                database?.endTransaction()
            }
        }
        // notify linked activity
        if (actUID > 0)
            checkLinkedAct(actId, actUID, pendAct!!.startDttm)

        return endAct.toList()
    }

    fun saveDNote(activId: Int, note: String, noteDay: Long, entityId: Long): Long {
        var finResult: Long = -1
        try {
            // Notes saved here are always TO_DO. An existing note for the day and entity is
            // updated rather than duplicated.
            val noteType = NoteType.TO_DO.index
            val currentDttm = Date().time / 1000
            val existingNote = getDNote(activId, noteType, noteDay, entityId)
            finResult = if (existingNote.isNotEmpty()) updateDNote(activId, noteType, note, currentDttm) else
                insertDNote(activId, noteType, note, currentDttm)
        } catch (ex: java.lang.Exception) {
            ExceptionLogger.log(ex,"saveDNote: ", WorkLifeUtils,"WLBalance.DB")
        }
        return finResult
    }

    fun finishDataSync(uid: Int?, save: WLBalance?): Boolean {
        // finish sync session
        var finV = false
        var sqlStmt: SQLiteStatement? = null
        try {
            val updColList = WorkLifeUtils.formatString(
                "update %s set %s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? where %s=?",
                arrayOf<Any>(SyncTable.tableName,
                    SyncTable.WLB_SAVED_DTTM.columnName,
                    SyncTable.UACT_SYNC_DTTM.columnName,
                    SyncTable.TRACT_SYNC_DTTM.columnName,
                    SyncTable.DNOTE_SYNC_DTTM.columnName,
                    SyncTable.UDATA_SYNC_DTTM.columnName,
                    SyncTable.HAB_SYNC_DTTM.columnName,
                    SyncTable.TRHAB_SYNC_DTTM.columnName,
                    SyncTable.ID.columnName)
            )
            // update sync timestamps
            sqlStmt = database!!.compileStatement(updColList)
            val st = sqlStmt
            // Bind positions follow the column order in the statement, with the row id last at 8.
            // Any missing section throws, and the result stays false.
            st.bindLong(1, save!!.updatedDttm)
            st.bindLong(2, save.acts!!.updatedTime)
            st.bindLong(3, save.trackedActs!!.updatedTime)
            st.bindLong(4, save.dailyNotes!!.updatedTime)
            st.bindLong(5, save.userData!!.updatedTime)
            st.bindLong(6, save.habits!!.updatedTime)
            st.bindLong(7, save.trackedHabits!!.updatedTime)
            st.bindLong(8, uid!!.toLong())
            val updatedRows = st.executeUpdateDelete()
            // reset unsynced xp
            if(updatedRows > 0
                && updateKeyVal(uid.toLong(),"UData_Unsync_XP", 0.toFloat().toString(), Date().time / 1000) > 0)
                finV = true
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "finishDataSync: " + e.message)
        } finally {
            if (sqlStmt != null) sqlStmt.close()
        }
        return finV
    }
}
