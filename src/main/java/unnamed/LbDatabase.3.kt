package unnamed

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteStatement
import com.beltevan.worklifebalance.R
import java.util.Date

class LbDatabase {
    var database: SQLiteDatabase? = null
    var context: Context? = null

    var actUpdatedStatement: SQLiteStatement? = null
    var udataLastUpdStatement: SQLiteStatement? = null
    var lastUpdStatement: SQLiteStatement? = null
    var deleteStatement2: SQLiteStatement? = null
    var deleteStatement3: SQLiteStatement? = null
    var insertStatement2: SQLiteStatement? = null
    var queryDayRecordStmt: SQLiteStatement? = null
    var balanceStatement: SQLiteStatement? = null
    var countStatement: SQLiteStatement? = null
    var resetStatement: SQLiteStatement? = null

    enum class ActEndState {
        UNKNOWN,
        ENDED,
        COMPLETED,
        PAST;

        /**
         * The value is the ordinal, so reordering or inserting constants changes the stored
         * numbers.
         */
        val value: Int = ordinal
    }

    // Returns the last update time when newer than sinceDttm, 0 when countStatement finds rows, else -1
    fun checkUDataUpdated(userId: Int?, sinceDttm: Long): Long {
        var result: Long = -1
        try {
            val lastUpdDttm: Long = try {
                udataLastUpdStatement!!.bindLong(1, userId!!.toLong())
                udataLastUpdStatement!!.simpleQueryForLong()
            } catch (e: SQLiteDoneException) {
                -1
            } catch (e: Exception) {
                AppLogger.logError("WLBalance.DB", "getUDataLastUpdDttm:" + e.message)
                -1
            }
            if (lastUpdDttm > sinceDttm) return lastUpdDttm
            // If the count query below throws, the method returns this value, which is at most
            // sinceDttm, instead of 0 or -1.
            result = lastUpdDttm
            countStatement!!.bindLong(1, userId!!.toLong())
            result = if (countStatement!!.simpleQueryForLong() > 0) 0 else -1
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "checkUDataUpdated:", AppLogger, "WLBalance.DB")
        }
        return result
    }

    fun loadAccountById(userId: Int?): DefaultAccount? {
        var account: DefaultAccount? = null
        var cursor: Cursor? = null
        try {
            val sql = AppLogger.formatString(
                "select %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s from %s where %s=?;",
                SyncTable.ID.columnName,
                SyncTable.DISPLAY_NAME.columnName,
                SyncTable.GID.columnName,
                SyncTable.PLID.columnName,
                SyncTable.UPD_DTTM.columnName,
                SyncTable.WLB_SAVED_DTTM.columnName,
                SyncTable.UACT_SYNC_DTTM.columnName,
                SyncTable.TRACT_SYNC_DTTM.columnName,
                SyncTable.DNOTE_SYNC_DTTM.columnName,
                SyncTable.UDATA_SYNC_DTTM.columnName,
                SyncTable.STALE.columnName,
                SyncTable.HAB_SYNC_DTTM.columnName,
                SyncTable.TRHAB_SYNC_DTTM.columnName,
                SyncTable.tableName,
                SyncTable.ID.columnName
            )
            // Returns null when no row matches or the query fails. The cursor is closed in every
            // case.
            cursor = database!!.rawQuery(sql, arrayOf(userId.toString()))
            account = readEntry(cursor)
        } catch (e: Exception) { 
            AppLogger.logError("WLBalance.DB", "loadAccountById: " + e.message) 
        } finally { 
            closeCursor(cursor) 
        }
        return account
    }

    fun loadHabits(userId: Int, status: Int): List<HabitRecord> {
        val habits: MutableList<HabitRecord> = ArrayList()
        var cursor: Cursor? = null
        try {
            val startDttm = DateRange.TODAY.getRange(-365)[0]
            // When status is 0 the filter becomes "stat >= 0", which matches every non-negative
            // status. Any other value matches that status exactly.
            val condition = if (status == 0) "h.%s >= ?\n" else "h.%s = ?\n"
            // Sort key: a status above ACTIVE gives 10 minus status, a status below gives ACTIVE
            // minus status, and ACTIVE itself gives 0, so active habits come first. Ties fall back
            // to the newest update time.
            val sql = AppLogger.formatString(
                ("\n    select h.%s,h.%s,h.%s,h.%s,h.%s,a.%s,h.%s,h.%s,h.%s,h.%s,h.%s,h.%s,h.%s \n    from %s as h\n    left join %s as a on h.%s=a.%s and (h.%s=a.%s or a.%s=0)\n    where h.%s=? and h.%s >= ? and " +
                    condition +
                    "order by case when h.%s > %d then 10-h.%s else %d-h.%s end, h.%s desc;\n    ").trimIndent(),
                ActivityTable.ID.columnName,
                ActivityTable.NAME.columnName,
                ActivityTable.STAT.columnName,
                ActivityTable.AID.columnName,
                ActivityTable.ACT_ID.columnName,
                HabitTable.NAME.columnName,
                ActivityTable.SCORE.columnName,
                ActivityTable.SCORE_DTTM.columnName,
                ActivityTable.ACTIVE_DTTM.columnName,
                ActivityTable.END_DTTM.columnName,
                ActivityTable.PEND_REWARD.columnName,
                ActivityTable.UPD_DTTM.columnName,
                ActivityTable.END_REASON.columnName,
                ActivityTable.tableName,
                HabitTable.tableName,
                ActivityTable.ACT_ID.columnName,
                HabitTable.ID.columnName,
                ActivityTable.UID.columnName,
                HabitTable.UID.columnName,
                HabitTable.UID.columnName,
                ActivityTable.UID.columnName,
                ActivityTable.UPD_DTTM.columnName,
                ActivityTable.STAT.columnName,
                ActivityTable.STAT.columnName,
                ActivityState.ACTIVE.value,
                ActivityTable.STAT.columnName,
                ActivityState.ACTIVE.value,
                ActivityTable.STAT.columnName,
                ActivityTable.UPD_DTTM.columnName
            )
            val params = arrayOf(userId.toString(), startDttm.toString(), status.toString())
            cursor = database!!.rawQuery(sql, params)
            if (cursor.moveToFirst()) {
                do {
                    habits.add(HabitRecord(
                        cursor.getInt(0),
                        userId,
                        cursor.getString(1),
                        null,
                        null,
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getString(5),
                        cursor.getInt(2),
                        cursor.getInt(6),
                        cursor.getInt(10),
                        cursor.getLong(11),
                        cursor.getLong(8),
                        cursor.getLong(9),
                        cursor.getLong(7),
                        cursor.getString(12)
                    ))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) { 
            AppLogger.logError("WLBalance.DB", "loadHabits: " + e.message) 
        } finally { 
            closeCursor(cursor) 
        }
        try {
            var activeCount = 0
            var maxScore = -1
            var bestHabitId = -1
            var bestHabitIndex = -1
            val habitCount = habits.size
            for (idx in 0 until habitCount) {
                val habit = habits[idx]
                // The query sorts rows whose status equals ACTIVE first (their sort key is 0), so
                // stopping at the first inactive habit skips only inactive ones. Changing the
                // ORDER BY breaks this loop and the one below.
                if (!habit.isActive()) break
                habit.history = getHabitHistory(habit)
                val updated = evalActiveHabit(habit, 0L)
                if (updated != null) {
                    habits[idx] = updated
                    if (updated.isActive()) {
                        activeCount++
                        if (updated.score > maxScore) {
                            maxScore = updated.score
                            bestHabitId = updated.id
                            bestHabitIndex = idx
                        }
                    }
                }
            }
            // Only the best-scoring active habit stays active; it is moved to the front
            if (activeCount > 1) {
                for (idx in 0 until habits.size) {
                    val habit = habits[idx]
                    if (!habit.isActive()) break
                    if (habit.id != bestHabitId) {
                        habit.endReason = context!!.getString(R.string.hab_end_reason_selective)
                        endHabit(habit)?.let { habits[idx] = it }
                    }
                }
                // Index 0 already holds the best habit, so only a later index needs the swap.
                if (bestHabitIndex > 0) {
                    val temp = habits[0]
                    habits[0] = habits[bestHabitIndex]
                    habits[bestHabitIndex] = temp
                }
            }
        } catch (e: Exception) { 
            ExceptionLogger.logException(e, "enforceHabitRules: ", AppLogger, "WLBalance.DB") 
        }
        return habits
    }

    fun confirmHabitScoreSubmission(userId: Int, habitId: Int): Long {
        var result: Long = -1
        var stmt: SQLiteStatement? = null
        try {
            val sql = AppLogger.formatString("update %s set %s=? where %s=? and %s=?;",
                ActivityTable.tableName,
                ActivityTable.SCORE_DTTM.columnName,
                ActivityTable.ID.columnName,
                ActivityTable.UID.columnName)
            stmt = database!!.compileStatement(sql)
            // The time is in seconds since the epoch. The uid condition keeps other users' rows
            // with the same id unchanged.
            stmt.bindLong(1, Date().time / 1000)
            stmt.bindLong(2, habitId.toLong())
            stmt.bindLong(3, userId.toLong())
            // Returns the number of rows changed, or -1 if the update failed.
            result = stmt.executeUpdateDelete().toLong()
        } catch (e: Exception) { 
            AppLogger.logError("WLBalance.DB", "confirmHabitScoreSubmission: " + e.message) 
        } finally { 
            stmt?.close() 
        }
        return result
    }

    fun loadTrackedActs(userId: Int, aid: Int, autoFlag: Int, start: Long, end: Long): List<SleepInterval> {
        val records: MutableList<SleepInterval> = ArrayList<SleepInterval>()
        var cursor: Cursor? = null
        try {
            // When aid is 0 the filter becomes "aid > 0", so any positive aid matches. The same
            // pattern applies to autoFlag on the next line.
            val statusCondition = if (aid == 0) ">?" else "=?"
            val autoCondition = if (autoFlag == 0) ">?" else "=?"
            // Habit id 19 is windowed by END_DTTM, while every other habit is windowed by
            // START_DTTM. Both ranges include start and exclude end.
            val sql = AppLogger.formatString("select %s,%s,%s,min(%s),max(%s),sum(%s),max(%s),count(%s) from %s  inner join %s on %s=%s and %s=? and ((%s != %d and %s >= ? and %s < ?) or (%s = %d and %s >= ? and %s < ?))  where %s in (0,?) and %s " +
                    statusCondition + " and %s" + autoCondition +
                    " group by %s, %s, %s order by max(%s) desc;",
                HabitTable.ID.columnName,
                HabitTable.NAME.columnName,
                HabitTable.AID.columnName,
                PendingActivityTable.START_DTTM.columnName,
                PendingActivityTable.END_DTTM.columnName,
                PendingActivityTable.DUR.columnName,
                HabitTable.AUTO_FLAG,
                HabitTable.ID.columnName,
                HabitTable.tableName,
                PendingActivityTable.tableName,
                PendingActivityTable.ACTID.columnName,
                HabitTable.ID.columnName,
                PendingActivityTable.UID.columnName,
                HabitTable.ID.columnName,
                19,
                PendingActivityTable.START_DTTM.columnName,
                PendingActivityTable.START_DTTM.columnName,
                HabitTable.ID.columnName,
                19,
                PendingActivityTable.END_DTTM.columnName,
                PendingActivityTable.END_DTTM.columnName,
                HabitTable.UID.columnName,
                HabitTable.AID.columnName,
                HabitTable.ID.columnName,
                HabitTable.ID.columnName,
                HabitTable.NAME.columnName,
                HabitTable.AID.columnName,
                PendingActivityTable.END_DTTM.columnName)
            // The parameter order must follow the placeholders: uid, the start/end pair for other
            // habits, the start/end pair for id 19, the uid in (0,?), then aid and autoFlag.
            val params = arrayOf(userId.toString(), start.toString(), end.toString(),
                start.toString(), end.toString(), userId.toString(), aid.toString(), autoFlag.toString())
            cursor = database!!.rawQuery(sql, params)
            if (cursor.moveToFirst()) {
                do {
                    // Each row is one habit group: earliest start, latest end, total duration and
                    // the highest auto flag. Rows come ordered by latest end, newest first.
                    val record = SleepInterval(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getLong(3),
                        cursor.getLong(4),
                        cursor.getInt(5),
                        ActEndState.UNKNOWN.value,
                        cursor.getInt(6)
                    )
                    cursor.getInt(7)
                    records.add(record)
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) { 
            AppLogger.logError("WLBalance.DB", "loadTrackedActs: " + e.message) 
        } finally { 
            closeCursor(cursor) 
        }
        return records
    }

    // Returns null when the account is stale or nothing changed since the last save
    fun loadUpdatedUserData(account: DefaultAccount?): SaveRecord? {
        val userId: Int
        val actUpd: Long
        val trActUpd: Long
        val dnoteUpd: Long
        val udataUpd: Long
        val habUpd: Long
        val trHabUpd: Long
        val saveRecord: SaveRecord
        try {
            if (account!!.stale > 0) return null
            
            userId = account.id
            actUpd = checkActUpdated(userId, account.uactSyncDttm)
            trActUpd = checkTrackedActUpdated(userId, account.tractSyncDttm)
            dnoteUpd = checkDNoteUpdated(userId, account.dnoteSyncDttm)
            udataUpd = checkUDataUpdated(userId, account.udataSyncDttm)
            habUpd = checkHabitUpdated(userId, account.habSyncDttm)
            trHabUpd = checkTrackedHabitUpdated(userId, account.trhabSyncDttm)
            
            // This runs before the early returns, so it happens on every call for a non-stale
            // account.
            truncateTemps()
            
            // Every check returned -1, so none of the six sources has data to save.
            if (actUpd < 0 && trActUpd < 0 && dnoteUpd < 0 && udataUpd < 0 && habUpd < 0 && trHabUpd < 0) return null
            // Nothing is newer than its sync time, and the last save is newer than the last
            // account update, so there is nothing to send.
            if (actUpd <= 0 && trActUpd <= 0 && dnoteUpd <= 0 && udataUpd <= 0 && habUpd <= 0 && trHabUpd <= 0 && account.wlbSavedDttm > account.updDttm) return null
            
            saveRecord = SaveRecord()
        } catch (e: Exception) { 
            ExceptionLogger.logException(e, "loadUpdatedUserData: ", AppLogger, "WLBalance.DB") 
            return null
        }
        try {
            // A value of 0 or less means "not newer", so the stored sync time is kept. A positive
            // value becomes the new sync time.
            saveRecord.acts = SyncNote(getJsonUserActs(userId), if (actUpd <= 0) account!!.uactSyncDttm else actUpd)
            saveRecord.trackedActs = SyncNote(getJsonTrackedActs(userId), if (trActUpd <= 0) account!!.tractSyncDttm else trActUpd)
            saveRecord.dailyNotes = SyncNote(getJsonDailyNotes(userId), if (dnoteUpd <= 0) account!!.dnoteSyncDttm else dnoteUpd)
            saveRecord.userData = SyncNote(getJsonUserData(userId), if (udataUpd <= 0) account!!.udataSyncDttm else udataUpd)
            saveRecord.habits = SyncNote(getJsonHabits(userId), if (habUpd <= 0) account!!.habSyncDttm else habUpd)
            saveRecord.trackedHabits = SyncNote(getJsonTrHabits(userId), if (trHabUpd <= 0) account!!.trhabSyncDttm else trHabUpd)
            return saveRecord
        } catch (e: Exception) { 
            ExceptionLogger.logException(e, "loadUpdatedUserData: ", AppLogger, "WLBalance.DB") 
        }
        return saveRecord
    }

    fun loadUAData(userId: Int, boundsId: Long, now: Long): DefaultAccount? {
        var account: DefaultAccount? = null
        try {
            // Missing keys are inserted below with "0". If any step throws, the transaction is not
            // marked successful and those inserts roll back, but the partly filled account is
            // still returned.
            database!!.beginTransaction()
            account = loadAccountById(userId)
            if (account != null) {
                var map = queryKvByKeyGroup("UData_", userId) as HashMap<String, String>
                // A missing UData_XP or UData_Gemstones entry throws here and ends the load,
                // leaving later fields unset.
                account.setXp(map["UData_XP"]!!.toFloat())
                account.gemstones = map["UData_Gemstones"]!!.toInt()
                map = queryKvGroupByDttm("UD_Data_", userId, boundsId, now) as HashMap<String, String>

                if (!map.containsKey("UD_Data_Claimed_Gems")) {
                    updateKeyVal(userId.toLong(), "UD_Data_Claimed_Gems", 0.toString(), boundsId)
                } else {
                    account.claimedGems = map["UD_Data_Claimed_Gems"]!!.toInt()
                }

                // Slot 0 holds the QB completed-acts count, and slots 1..areas.size hold the
                // per-area counts, hence the size of areas.size + 1.
                val claimedActsByArea = IntArray(SessionBounds.areas.size + 1)
                if (!map.containsKey("UD_Data_QB_Completed_Acts")) {
                    updateKeyVal(userId.toLong(), "UD_Data_QB_Completed_Acts", 0.toString(), boundsId)
                } else {
                    claimedActsByArea[0] = map["UD_Data_QB_Completed_Acts"]!!.toInt()
                }
                for (areaIndex in 1..SessionBounds.areas.size) {
                    // Area codes that have no name in the map are skipped and their slot stays 0.
                    val areaName = areaNamesByCode[areaIndex] ?: continue
                    if (!map.containsKey(areaName)) {
                        updateKeyVal(userId.toLong(), areaName, 0.toString(), boundsId)
                    } else {
                        claimedActsByArea[areaIndex] = map[areaName]!!.toInt()
                    }
                }
                account.claims = claimedActsByArea

                val modeRanks = IntArray(LeaderboardMode.modes.size)
                for (modeIndex in LeaderboardMode.modes.indices) {
                    val dataKey = dataKeys[modeIndex] ?: continue
                    if (!map.containsKey(dataKey)) {
                        updateKeyVal(userId.toLong(), dataKey, 0.toString(), boundsId)
                    } else {
                        // A stored value that cannot be parsed gives rank 1. A key that has just
                        // been seeded leaves the rank at 0.
                        modeRanks[modeIndex] = AppLogger.parseIntOrDefault(map[dataKey] ?: "", 1)
                    }
                }
                account.modeRanks = modeRanks
            }
            database?.setTransactionSuccessful()
        } catch (e: Exception) { 
            AppLogger.logError("WLBalance.DB", "loadUAData: " + e.message) 
        } finally { 
            database?.endTransaction() 
        }
        return account
    }

    companion object {
        /**
         * Both maps must be assigned before loadUAData runs. Otherwise reading them throws, and
         * the catch there logs the error and ends the load.
         */
        lateinit var dataKeys: Map<Int, String>
        lateinit var areaNamesByCode: Map<Int, String>
    }
}
