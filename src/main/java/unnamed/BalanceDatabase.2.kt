package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import java.io.IOException
import java.util.Date
import kotlin.math.max

// This file holds one part of the BalanceDatabase class: the routines that sync
// temporary data into the live tables, the daily wrap-up and habit queries, and the
// NoteType enum. Members used here but declared in other parts of the class:
//   fun syncActsWithTemp(uid: Long)
//   fun syncDNotesWithTemp(uid: Long)
//   fun syncHabitsWithTemp(uid: Long)
//   fun syncTrHabitsWithTemp(uid: Long)
//   fun syncTrackActsWithTemp(uid: Long): Long
//   fun getHabitHistory(habit: HabitRecord): Array<HabitLogEntry>
//   fun getUserData(userId: Int?, flag: Boolean): Map<String, Array<Any?>>
//   fun updateKeyVal(uid: Long, key: String, value: String?, updDttm: Long): Long
//   fun closeCursor(cursor: Cursor?)
//   enum class SyncTable
//   enum class HabitTable
//   enum class PendingActivityTable
//   enum class UDataTable
//   enum class TempUDataTable
//   enum class TempUDataColumns
//   enum class ActivityTable
//   enum class HabitLogTable
class BalanceDatabase {
    var database: SQLiteDatabase? = null
    var updateStatement: SQLiteStatement? = null
    var insertStatement2: SQLiteStatement? = null
    var deleteStatement: SQLiteStatement? = null

    /**
     * index is the ordinal, and it is what gets stored in and matched against the TYPE column, so
     * reordering or inserting constants changes what saved rows mean.
     */
    enum class NoteType {
        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO;
        val index: Int = ordinal
    }

    @Throws(IOException::class)
    fun syncUData(uid: Long) {
        var cursor: Cursor? = null
        try {
            val arrayOf = arrayOf(
                "UData_XP",
                "UData_Unsync_XP",
                "UData_Gemstones",
                "PendAct_ActId",
                "PendAct_TotalPause",
                "PendAct_PauseDttm",
                "PendAct_StartDttm"
            )
            // Keys in this list are left out of both generic copies below, because XP and
            // gemstones are merged by hand after them.
            val udataApplyToUnique = arrayOf.joinToString(
                separator = ",",
                prefix = "",
                postfix = "",
                transform = StringTransform,
                truncated = "..."
            )
            // Copies rows whose (uid, key) pair has no match in the temp user-data table, with the
            // listed keys excluded.
            val s1 = AppLogger.formatString(
                "insert into %s(%s, %s, %s, %s)\n" +
                        "select %s, %s, %s, %s\n" +
                        "from %s left join %s using (%s, %s)\n" +
                        "where %s = ? and %s is null and %s not in (%s);",
                TempUDataTable.tableName,
                TempUDataTable.UID.columnName,
                TempUDataTable.KEY.columnName,
                TempUDataTable.VALUE.columnName,
                TempUDataTable.UPD_DTTM.columnName,
                TempUDataColumns.UID.qualifiedName(),
                TempUDataColumns.KEY.qualifiedName(),
                TempUDataColumns.VALUE.qualifiedName(),
                TempUDataColumns.UPD_DTTM.qualifiedName(),
                TempUDataColumns.tableName,
                TempUDataTable.tableName,
                TempUDataTable.UID.columnName,
                TempUDataTable.KEY.columnName,
                TempUDataTable.UID.qualifiedName(),
                TempUDataTable.KEY.qualifiedName(),
                TempUDataTable.KEY.qualifiedName(),
                udataApplyToUnique
            )
            database!!.execSQL(s1, arrayOf(uid.toString()))
            // Selects rows present on both sides where the source UPD_DTTM is newer than the
            // target's. These are the values to apply.
            val s2 = AppLogger.formatString(
                "select %s, %s, %s\n" +
                        "from %s inner join %s using (%s, %s)\n" +
                        "where %s = ? and %s < %s and %s not in (%s)",
                TempUDataColumns.KEY.qualifiedName(),
                TempUDataColumns.VALUE.qualifiedName(),
                TempUDataColumns.UPD_DTTM.qualifiedName(),
                TempUDataColumns.tableName,
                TempUDataTable.tableName,
                TempUDataColumns.UID.columnName,
                TempUDataColumns.KEY.columnName,
                TempUDataTable.UID.qualifiedName(),
                TempUDataTable.UPD_DTTM.qualifiedName(),
                TempUDataColumns.UPD_DTTM.qualifiedName(),
                TempUDataTable.KEY.qualifiedName(),
                udataApplyToUnique
            )
            // The results are read in full and the cursor is closed before updateKeyVal writes to
            // the same tables.
            cursor = database!!.rawQuery(s2, arrayOf(uid.toString()))
            val arToApply: MutableList<Array<Any?>> = ArrayList()
            if (cursor.moveToFirst()) {
                do {
                    arToApply.add(arrayOf(cursor.getString(0), cursor.getString(1), cursor.getLong(2)))
                } while (cursor.moveToNext())
            }
            closeCursor(cursor)
            for (a in arToApply) {
                // Rows with a null key cannot be addressed by updateKeyVal, so they are skipped.
                val key = a[0] as String?
                if (key == null) continue
                val value = a[1] as String?
                val updateTime = a[2] as Long
                updateKeyVal(uid, key, value, updateTime)
            }

            // Each map entry is an array holding the value at [0] and its update time at [1]. The
            // false and true flags pick the two sides that get merged.
            var xT = getUserData(uid.toInt(), false)
            var xS = getUserData(uid.toInt(), true)

            var unsyncXP = 0f
            val us = xT["UData_Unsync_XP"]!![0]?.toString() ?: ""
            // An unparsable or missing unsynced value counts as 0 XP.
            try {
                unsyncXP = us.toFloat()
            } catch (e: Exception) {
                e.message.toString()
            }
            val utXP = xT["UData_XP"]!![1] as Long
            val usXP = xS["UData_XP"]!![1] as Long
            val sXP = (xS["UData_XP"]!![0] as String?)?.toFloat() ?: 0f
            // upSync is decided before the sum, so it compares the unsynced part alone with the
            // synced value.
            val upSync = unsyncXP >= sXP
            val updatedTime = max(utXP, usXP)
            AppLogger.formatString("syncXP=%.2f, unsyncXP=%.2f", sXP, unsyncXP)
            // Stored XP is the sum of both sides, stamped with the later of the two times. For
            // example, synced 120.0 and unsynced 30.5 give 150.5.
            unsyncXP += sXP
            updateKeyVal(uid, "UData_XP", unsyncXP.toString(), updatedTime)
            "updated xp=$unsyncXP"
            // When the unsynced XP is below the synced XP, gemstones are rewritten with the value
            // and time read from the synced side.
            if (!upSync) {
                val avbl = xS["UData_Gemstones"]!![0]?.toString() ?: ""
                var gemstones = AppLogger.parseIntOrDefault(avbl, 0)
                val utGems = xS["UData_Gemstones"]!![1] as Long
                updateKeyVal(uid, "UData_Gemstones", gemstones.toString(), utGems)
            }
        } catch (e2: java.lang.Exception) {
            AppLogger.logError("WLBalance.DB", "syncUDatawithTemp: " + e2.message)
            // The error is rethrown so that syncWithTemp never marks its transaction successful
            // after a partial user-data sync.
            throw e2
        } finally {
            closeCursor(cursor)
        }
    }

    fun getDailyWrapups(uid: Int?, startDttm: Long?, endDttm: Long?): List<Balance> {
        var cursor: Cursor? = null
        val records = ArrayList<Balance>()
        try {
            // This is one day in seconds. Timestamps are grouped into whole days counted from
            // startDttm. For example, a stamp 90000 s after startDttm falls in note_day 1.
            val noteTimeDuration = 86400

            // The subquery keeps the latest wrap-up per day. The first join fetches its text. The
            // second join sums DUR of pending activities with ACTID 12 that start on the same day
            // index. Days without such an activity produce no row. Rows come newest day first.
            val s1 = AppLogger.formatString(
                "select %s, max(last_upd_dttm), sum(%s)\n" +
                        "from (select max(%s) [last_upd_dttm], (%s-%d)/%d [note_day]\n" +
                        "    from %s\n" +
                        "    where %s = ? and %s=%d and %s>=? and %s<?  \n" +
                        "    group by (%s-%d)/%d)\n" +
                        "inner join %s \n" +
                        "on %s = last_upd_dttm and %s=? and %s=%d\n" +
                        "inner join %s\n" +
                        "on %s=%s and %s=%d and %s>=? and %s<? and (%s-%d)/%d = note_day\n" +
                        "group by text, note_day\n" +
                        "order by note_day desc",
                UDataTable.TEXT.columnName,
                PendingActivityTable.DUR.columnName,
                UDataTable.UPD_DTTM.columnName,
                UDataTable.UPD_DTTM.columnName, startDttm, noteTimeDuration,
                UDataTable.tableName,
                UDataTable.UID.columnName,
                UDataTable.TYPE.columnName, NoteType.WRAPUP.index,
                UDataTable.UPD_DTTM.columnName,
                UDataTable.UPD_DTTM.columnName,
                UDataTable.UPD_DTTM.columnName, startDttm, noteTimeDuration,
                UDataTable.tableName,
                UDataTable.UPD_DTTM.columnName, UDataTable.UID.columnName,
                UDataTable.TYPE.columnName, NoteType.WRAPUP.index,
                PendingActivityTable.tableName,
                UDataTable.UID.columnName, PendingActivityTable.UID.columnName,
                PendingActivityTable.ACTID.columnName, 12,
                PendingActivityTable.START_DTTM.columnName,
                PendingActivityTable.START_DTTM.columnName,
                PendingActivityTable.START_DTTM.columnName, startDttm, noteTimeDuration,
                UDataTable.TEXT.columnName)
            // The bind order follows the placeholders: uid, start, end for the subquery, uid for
            // the first join, then start, end for the activity join. Both ranges are half-open
            // [start, end).
            cursor = database!!.rawQuery(
                s1, arrayOf(uid.toString(), startDttm.toString(), endDttm.toString(),
                    uid.toString(), startDttm.toString(), endDttm.toString()))
            if (cursor.moveToFirst()) {
                do {
                    records.add(
                        Balance(
                            cursor.getString(0), cursor.getLong(1), cursor.getInt(2), false
                        )
                    )
                } while (cursor.moveToNext())
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logError("WLBalance.DB", "getDailyWrapups: " + e.message)
        } finally {
            closeCursor(cursor)
        }
        return records
    }

    /**
     * All per-table syncs and the sync-row update run in one transaction. Nothing is kept unless
     * the final update hits a row.
     */
    fun syncWithTemp(uid: Long, s: SaveRecord): Long {
        var updateStatement: SQLiteStatement? = null
        // -1 is returned if the transaction fails before syncTrackActsWithTemp returns.
        var total: Long = -1
        try {
            database!!.beginTransaction()
            syncActsWithTemp(uid)
            total = syncTrackActsWithTemp(uid)
            syncDNotesWithTemp(uid)
            syncUData(uid)
            syncHabitsWithTemp(uid)
            syncTrHabitsWithTemp(uid)
            // A missing section is recorded as -1 in its sync column.
            val oldUpdatedTimeActivity = if (s.acts == null) -1L else s.acts!!.updatedTime
            val oldUpdatedTimeTrackedActivity =
                if (s.trackedActs == null) -1L else s.trackedActs!!.updatedTime
            val oldUpdatedTimeDailyNote =
                if (s.dailyNotes == null) -1L else s.dailyNotes!!.updatedTime
            val oldUpdatedTimeUserData =
                if (s.userData == null) -1L else s.userData!!.updatedTime
            val oldUpdatedTimeHabits =
                if (s.habits == null) -1L else s.habits!!.updatedTime
            val oldUpdatedTimeTrackedHabits =
                if (s.trackedHabits == null) -1L else s.trackedHabits!!.updatedTime

            //update
            var s1 = AppLogger.formatString("update %s set %s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? where %s=?",
                SyncTable.tableName, SyncTable.UACT_SYNC_DTTM.columnName, SyncTable.TRACT_SYNC_DTTM.columnName,
                SyncTable.DNOTE_SYNC_DTTM.columnName, SyncTable.UDATA_SYNC_DTTM.columnName, SyncTable.STALE.columnName,
                SyncTable.UPD_DTTM.columnName, SyncTable.HAB_SYNC_DTTM.columnName,
                SyncTable.TRHAB_SYNC_DTTM.columnName, SyncTable.ID.columnName)
            updateStatement = database!!.compileStatement(s1)
            updateStatement.bindLong(1, oldUpdatedTimeActivity)
            updateStatement.bindLong(2, oldUpdatedTimeTrackedActivity)
            updateStatement.bindLong(3, oldUpdatedTimeDailyNote)
            updateStatement.bindLong(4, oldUpdatedTimeUserData)
            updateStatement.bindLong(5, 0L)
            updateStatement.bindLong(6, Date().time / 1000)
            updateStatement.bindLong(7, oldUpdatedTimeHabits)
            updateStatement.bindLong(8, oldUpdatedTimeTrackedHabits)
            updateStatement.bindLong(9, uid)
            val rowsAffected = updateStatement.executeUpdateDelete()
            // Zero rows updated is turned into an exception so endTransaction rolls everything
            // back.
            if (rowsAffected > 0) database!!.setTransactionSuccessful() else throw Exception("failed down-sync")
        } catch (e: Exception) {
            // Errors are logged and not rethrown. The caller sees only the returned total.
            AppLogger.logError("WLBalance.DB", "syncwithTemp: " + e.message)
        } finally {
            updateStatement?.close()
            database?.endTransaction()
        }
        return total
    }

    fun getHabit(uid: Int?, habitId: Int?): HabitRecord? {
        var cursor: Cursor? = null
        try {
            // A habit row joins when its UID equals the activity's UID or is 0.
            val s1 = AppLogger.formatString(
                "select h.%s, h.%s, h.%s, h.%s, h.%s, a.%s, h.%s, h.%s, h.%s, h.%s, h.%s, h.%s, h.%s, a.%s, a.%s, h.%s\n" +
                        "from %s as h\n" +
                        "left join %s as a on h.%s=a.%s and (h.%s=a.%s or a.%s=0)\n" +
                        "where h.%s=? and h.%s=?;",
                ActivityTable.NAME.columnName,
                ActivityTable.PURPOSE.columnName,
                ActivityTable.OUTCOME.columnName,
                ActivityTable.AID.columnName,
                ActivityTable.ACT_ID.columnName,
                HabitTable.NAME.columnName,
                ActivityTable.STAT.columnName,
                ActivityTable.SCORE.columnName,
                ActivityTable.PEND_REWARD.columnName,
                ActivityTable.UPD_DTTM.columnName,
                ActivityTable.ACTIVE_DTTM.columnName,
                ActivityTable.END_DTTM.columnName,
                ActivityTable.SCORE_DTTM.columnName,
                HabitTable.EXP_DUR.columnName,
                HabitTable.MAX_DUR.columnName,
                ActivityTable.END_REASON.columnName,

                ActivityTable.tableName,
                HabitTable.tableName,

                ActivityTable.ACT_ID.columnName, HabitTable.ID.columnName,
                ActivityTable.UID.columnName, HabitTable.UID.columnName,
                HabitTable.UID.columnName,
                ActivityTable.UID.columnName,
                ActivityTable.ID.columnName
            )
            cursor = database!!.rawQuery(
                s1,
                arrayOf(uid.toString(), habitId.toString())
            )
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                val name = cursor.getString(0)
                val purpose = cursor.getString(1)
                val outcome = cursor.getString(2)
                val aid = cursor.getInt(3)
                val actId = cursor.getInt(4)
                val habitName = cursor.getString(5)
                val stat = cursor.getInt(6)
                val score = cursor.getInt(7)
                val pendingReward = cursor.getInt(8)
                val updatedDttm = cursor.getLong(9)
                val activeDttm = cursor.getLong(10)
                val endDttm = cursor.getLong(11)
                val scoreDttm = cursor.getLong(12)
                val endReason = cursor.getString(15)
                val h = HabitRecord(
                    habitId!!, uid!!, name, purpose, outcome, aid, actId,
                    habitName, stat, score, pendingReward, updatedDttm, activeDttm,
                    endDttm, scoreDttm, endReason)
                // Failures reading durations or history are logged, and the habit is still
                // returned without them.
                try {
                    h.expDur = cursor.getInt(13)
                    h.maxDur = cursor.getInt(14)
                    // History is loaded only for habits at or past ACTIVE.
                    if (h.stat >= ActivityState.ACTIVE.value) {
                        h.logData = getHabitHistory(h)
                    }
                } catch (e: java.lang.Exception) {
                    AppLogger.logError("WLBalance.DB", "getHabit: " + e.message)
                }
                return h
            }
        } catch (e: java.lang.Exception) {
            // Any failure here, including a null uid or habitId, yields null.
            AppLogger.logError("WLBalance.DB", "getHabit: " + e.message)
        } finally {
            closeCursor(cursor)
        }
        return null
    }

    fun trackHabit(uid: Int?, habitId: Int?, startDttm: Long?, endDttm: Long?): List<HabitLogEntry> {
        var cursor: Cursor? = null
        val result = ArrayList<HabitLogEntry>()
        try {
            // Log entries in [startDttm, endDttm), oldest first.
            val s1 = AppLogger.formatString(
                "select %s,%s,%s,%s from %s where %s=? and %s=? and %s >=? and %s<? order by %s;",
                HabitLogTable.DUR.columnName, HabitLogTable.TARGET.columnName,
                HabitLogTable.SCORE.columnName, HabitLogTable.UPD_DTTM.columnName,
                HabitLogTable.tableName, HabitLogTable.UID.columnName, HabitLogTable.HABIT_ID.columnName,
                HabitLogTable.UPD_DTTM.columnName, HabitLogTable.UPD_DTTM.columnName, HabitLogTable.UPD_DTTM.columnName
            )
            cursor = database!!.rawQuery(
                s1, arrayOf(
                    uid.toString(), habitId.toString(), startDttm.toString(), endDttm.toString()
                )
            )
            if (cursor.moveToFirst()) {
                do {
                    val dur = cursor.getInt(0)
                    val target = cursor.getInt(1)
                    val score = cursor.getInt(2)
                    val updatedDttm = cursor.getLong(3)
                    val record = HabitLogEntry(dur, target, score, updatedDttm)
                    result.add(record)
                } while (cursor.moveToNext())
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logError("WLBalance.DB", "trackHabit: " + e.message)
        } finally {
            closeCursor(cursor)
        }
        return result
    }

}
