package unnamed

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteStatement
import com.beltevan.worklifebalance.service.NotificationJob
import java.util.Date

// Database access for daily notes, habits, acts, key/value pairs and user data.
class BalanceDatabase() {
    var database: SQLiteDatabase? = null
    var context: Context? = null
    /**
     * Prepared statements must be set before the methods that use them run. Most methods catch the
     * resulting null-pointer error and return their default.
     */
    var stampStaleStmt: SQLiteStatement? = null
    var insertStatement: SQLiteStatement? = null
    var insertStatement2: SQLiteStatement? = null
    var insertTrackedStmt: SQLiteStatement? = null
    var countStatement2: SQLiteStatement? = null
    var queryLinkStmt: SQLiteStatement? = null
    var actDelete: SQLiteStatement? = null
    var deleteStatement3: SQLiteStatement? = null
    var queryDayRecordStmt: SQLiteStatement? = null
    var updateDNoteStmt: SQLiteStatement? = null
    var updatePlayerInfoStmt: SQLiteStatement? = null
    var queryHabitStmt: SQLiteStatement? = null
    var queryMaxUserHabitIdStmt: SQLiteStatement? = null
    var queryMaxTempHabitIdStmt: SQLiteStatement? = null
    var queryTempActStmt: SQLiteStatement? = null
    var queryUDataByKeyStmt: SQLiteStatement? = null
    var queryTempHabitStmt: SQLiteStatement? = null
    var queryMaxTempActIdStmt: SQLiteStatement? = null
    var actLastUpdStatement: SQLiteStatement? = null
    var deleteStatement: SQLiteStatement? = null
    var updateKeyValStmt: SQLiteStatement? = null

    enum class NoteType() {
        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO;
        /**
         * Equals the declaration position, so reordering or inserting constants shifts every later
         * index.
         */
        val index: Int = ordinal
    }

    fun notifyUnlockedFeatures() {
        try {
            val bounds = TimeRange.TODAY.getBounds()
            // When user data exists for today, the weekly summary is anchored to that user's
            // oldest stamp instead of now.
            val uAData = loadUAData(1, bounds[0], bounds[1])
            // Epoch seconds, not milliseconds.
            var oDttm = Date().time / 1000L
            if (uAData != null) {
                val oldestUADttm = getOldestDttm(uAData.userId)
                oDttm = oldestUADttm
                NotificationJob.setRewardReminder(context!!, 2001, BalancePeriod.SLEEP, true)
                NotificationJob.setRewardReminder(context!!, 2002, BalancePeriod.WRAPUP, true)
                NotificationJob.setRewardReminder(context!!, 2003, BalancePeriod.REFLECTION, true)
            }
            // Set even when no user data exists. A null context throws here and is only logged.
            NotificationJob.setWeeklySummaryReminder(context!!, oDttm, true)
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "setUnlockedFeatureNotifications: ${e.message}")
        }
    }

    fun stampStale(uId: Int?, clearStale: Boolean = false): Long {
        var result = 0L
        var boundI = 1
        try {
            // Binds 1 when clearing stale state, 0 otherwise.
            stampStaleStmt!!.bindLong(boundI++, if (clearStale) 1L else 0L)
            stampStaleStmt!!.bindLong(boundI, uId!!.toLong())
            // Rows affected. A null uId or unprepared statement throws, is logged, and 0 is
            // returned.
            result = stampStaleStmt!!.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "stampStale: ${e.message}")
        }
        return result
    }
    fun getDNote(day: Int, noteType: Int, endDttm: Long, uId: Long): String {
        var result: String
        try {
            // Bound in order: note type, day, end stamp, user id.
            insertTrackedStmt!!.bindLong(1, noteType.toLong())
            insertTrackedStmt!!.bindLong(2, day.toLong())
            insertTrackedStmt!!.bindLong(3, endDttm)
            insertTrackedStmt!!.bindLong(4, uId)
            result = insertTrackedStmt!!.simpleQueryForString()
        } catch(e: SQLiteDoneException) {
            // no note stored for this day and type
            result = ""
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getDNote: ${e.message}")
            result = ""
        }
        return result
    }
    fun syncHabitsWithTemp(userId: Long) {
        var habitUpdates = 0
        var habitInserts = 0
        var stmt: SQLiteStatement? = null
        var cursor: Cursor? = null
        try {
            // Temp habits for this user with no matching habits row on both id and uid (the left
            // join leaves the habit id null); these are inserted first.
            var sql = Utils.formatString("select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\nfrom %s left join %s using (%s, %s) " +
                    "where %s=? and %s is null;",
                TempHabitColumn.ID.qualifiedName(), TempHabitColumn.NAME.qualifiedName(),
                TempHabitColumn.PURPOSE.qualifiedName(), TempHabitColumn.OUTCOME.qualifiedName(),
                TempHabitColumn.AID.qualifiedName(), TempHabitColumn.ACT_ID.qualifiedName(),
                TempHabitColumn.TRIGGER_ID.qualifiedName(), TempHabitColumn.TRIGGER_ORD.qualifiedName(),
                TempHabitColumn.STAT.qualifiedName(), TempHabitColumn.SCORE.qualifiedName(),
                TempHabitColumn.PEND_REWARD.qualifiedName(), TempHabitColumn.UPD_DTTM.qualifiedName(),
                TempHabitColumn.ACTIVE_DTTM.qualifiedName(), TempHabitColumn.END_DTTM.qualifiedName(),
                TempHabitColumn.SCORE_DTTM.qualifiedName(), TempHabitColumn.END_REASON.qualifiedName(),
                TempHabitColumn.getTableName(), HabitColumn.getTableName(), HabitColumn.ID.getColumnName(),
                HabitColumn.UID.getColumnName(), TempHabitColumn.UID.qualifiedName(),
                HabitColumn.ID.qualifiedName())
            cursor = database!!.rawQuery(sql, arrayOf(userId.toString()))
            var tempHabits = mutableListOf<TempHabit>()
            if(cursor.moveToFirst()) {
                do {
                    tempHabits.add(TempHabit(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10),
                    cursor.getLong(11), cursor.getLong(12), cursor.getLong(13),
                        cursor.getLong(14), cursor.getString(15)))
                } while (cursor.moveToNext())
            }
            this.closeCursor(cursor)
            // insert new habits
            stmt = database!!.compileStatement(HabitColumn.getInsertSql())
            for(th in tempHabits) {
                var boundIdx = 1
                // Bind order must match the placeholders of HabitColumn.getInsertSql(); stat and
                // user id come first here, but last in the update below.
                stmt.bindLong(boundIdx++, th.getStat().toLong())
                stmt.bindLong(boundIdx++, userId)
                stmt.bindString(boundIdx++, th.getName())
                stmt.bindString(boundIdx++, th.getPurpose())
                stmt.bindString(boundIdx++, th.getOutcome())
                stmt.bindLong(boundIdx++, th.getAid().toLong())
                stmt.bindLong(boundIdx++, th.getId().toLong())
                stmt.bindLong(boundIdx++, th.getTriggerId().toLong())
                stmt.bindLong(boundIdx++, th.getScoreValue().toLong())
                stmt.bindLong(boundIdx++, th.getStatValue().toLong())
                stmt.bindLong(boundIdx++, th.getTriggerOrd().toLong())
                stmt.bindLong(boundIdx++, th.getPendReward())
                stmt.bindLong(boundIdx++, th.getUpdDttm())
                stmt.bindLong(boundIdx++, th.getActiveDttm())
                stmt.bindLong(boundIdx++, th.getEndDttm())
                stmt.bindLong(boundIdx++, th.getScoreDttm())
                stmt.bindString(boundIdx++, th.getEndReason())
                val idx = stmt.executeInsert()
                if(idx > 0) {
                    habitInserts++
                }
            }
            stmt.close()
            // update habits with newer stuff
            sql = Utils.formatString("select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\nfrom %s inner join %s using (%s, %s) \n" +
                "where %s = ? and (%s < %s or %s < %s)",
                TempHabitColumn.ID.qualifiedName(), TempHabitColumn.NAME.qualifiedName(),
                TempHabitColumn.PURPOSE.qualifiedName(), TempHabitColumn.OUTCOME.qualifiedName(),
                TempHabitColumn.AID.qualifiedName(), TempHabitColumn.ACT_ID.qualifiedName(),
                TempHabitColumn.TRIGGER_ID.qualifiedName(), TempHabitColumn.TRIGGER_ORD.qualifiedName(),
                TempHabitColumn.STAT.qualifiedName(), TempHabitColumn.SCORE.qualifiedName(),
                TempHabitColumn.PEND_REWARD.qualifiedName(), TempHabitColumn.UPD_DTTM.qualifiedName(),
                TempHabitColumn.ACTIVE_DTTM.qualifiedName(), TempHabitColumn.END_DTTM.qualifiedName(),
                TempHabitColumn.SCORE_DTTM.qualifiedName(), TempHabitColumn.END_REASON.qualifiedName(),
                TempHabitColumn.getTableName(), HabitColumn.getTableName(), HabitColumn.ID.getColumnName(),
                HabitColumn.UID.getColumnName(), TempHabitColumn.UID.qualifiedName(),
                HabitColumn.UPD_DTTM.qualifiedName(), TempHabitColumn.UPD_DTTM.qualifiedName(),
                HabitColumn.ACTIVE_DTTM.qualifiedName(), TempHabitColumn.ACTIVE_DTTM.qualifiedName())

            cursor = database!!.rawQuery(sql, arrayOf(userId.toString()))
            tempHabits.clear()
            if(cursor.moveToFirst()) {
                do {
                    tempHabits.add(TempHabit(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                        cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10),
                        cursor.getLong(11), cursor.getLong(12), cursor.getLong(13),
                        cursor.getLong(14), cursor.getString(15)))
                } while (cursor.moveToNext())
            }
            closeCursor(cursor)
            stmt = database!!.compileStatement(HabitColumn.getUpdateSql())
            for(th in tempHabits) {
                var boundIdx = 1
                stmt.bindString(boundIdx++, th.getName())
                stmt.bindString(boundIdx++, th.getPurpose())
                stmt.bindString(boundIdx++, th.getOutcome())
                stmt.bindLong(boundIdx++, th.getAid().toLong())
                stmt.bindLong(boundIdx++, th.getId().toLong())
                stmt.bindLong(boundIdx++, th.getTriggerId().toLong())
                stmt.bindLong(boundIdx++, th.getScoreValue().toLong())
                stmt.bindLong(boundIdx++, th.getStatValue().toLong())
                stmt.bindLong(boundIdx++, th.getTriggerOrd().toLong())
                stmt.bindLong(boundIdx++, th.getPendReward())
                stmt.bindLong(boundIdx++, th.getUpdDttm())
                stmt.bindLong(boundIdx++, th.getActiveDttm())
                stmt.bindLong(boundIdx++, th.getEndDttm())
                stmt.bindLong(boundIdx++, th.getScoreDttm())
                stmt.bindString(boundIdx++, th.getEndReason())
                // Stat and user id are bound last, after all SET values, in the order
                // HabitColumn.getUpdateSql() expects.
                stmt.bindLong(boundIdx++, th.getStat().toLong())
                stmt.bindLong(boundIdx, userId)
                val idx = stmt.executeUpdateDelete()
                if(idx > 0) {
                    habitUpdates++
                }
            }
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "syncHabitswithTemp: ${e.message}")
            throw e
        } finally {
            stmt?.close()
            closeCursor(cursor)
        }
    }
    fun updateDNote(day: Int, noteType: Int, noteText: String, endDttm: Long): Long {
        // Returns -1 on failure, so 0 (no row matched) differs from an error.
        var upCount = -1L
        try {
            val bounds = TimeRange.TODAY.getBounds()
            updateDNoteStmt!!.bindString(1, noteText)
            updateDNoteStmt!!.bindLong(2, endDttm)
            updateDNoteStmt!!.bindLong(3, day.toLong())
            updateDNoteStmt!!.bindLong(4, noteType.toLong())
            // Today's bounds are bound after day and type, so the statement also receives the
            // start and end of the current day.
            updateDNoteStmt!!.bindLong(5, bounds[0])
            updateDNoteStmt!!.bindLong(6, bounds[1])
            upCount = updateDNoteStmt!!.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "updateDNote: ${e.message}")
        }
        return upCount
    }
    fun updateKeyVal(playerId: Long, keyName: String, keyValue: String?, stamp: Long): Long {
        var rowsUpdated = 0L
        try {
            // A null value is stored as an empty string.
            updateKeyValStmt!!.bindString(1, keyValue ?: "")
            updateKeyValStmt!!.bindLong(2, stamp)
            updateKeyValStmt!!.bindString(3, keyName)
            updateKeyValStmt!!.bindLong(4, playerId)
            rowsUpdated = updateKeyValStmt!!.executeUpdateDelete().toLong()
            // Upsert: when no row matched, the key is inserted with the same arguments. Errors are
            // rethrown, not swallowed.
            if(rowsUpdated <= 0) {
                // no existing key, insert it
                rowsUpdated = insertKeyVal(playerId, keyName, keyValue, stamp)
            }
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "updateKeyVal: ${e.message}")
            throw e
        }
        return rowsUpdated
    }
    fun getDayRecord(i: Int): WrapUp? {
        val t = TimeRange.TODAY
        val bounds = t.getBounds()
        // Uses the end of today as the cutoff.
        return getLastWrapupNote(i, bounds[1])
    }
    fun updatePlayerInfo(level: Int, image_path: String?, player_name: String?, lastUpdStr: String): Long {
        var updatedCount = -1L
        try {
            // Null name and image path are bound as empty strings.
            updatePlayerInfoStmt!!.bindString(1, player_name ?: "")
            updatePlayerInfoStmt!!.bindString(2, image_path ?: "")
            updatePlayerInfoStmt!!.bindLong(3, level.toLong())
            updatePlayerInfoStmt!!.bindString(4, lastUpdStr)
            // Stays -1 on failure.
            updatedCount = updatePlayerInfoStmt!!.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "updatePlayerInfo: ${e.message}")
        }
        return updatedCount
    }
    fun getMaxTempActId(): Long {
        // Stays 1000 when the query returns no row or fails.
        var result = 1000L
        try {
            result = queryMaxTempActIdStmt!!.simpleQueryForLong()
        } catch(e: SQLiteDoneException) {
            // pass
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getMaxTempActId: ${e.message}")
        }
        return result
    }
    fun getMaxTempHabitId(): Long {
        // Stays -1 when the query returns no row or fails.
        var result: Long = -1
        try {
            result = queryMaxTempHabitIdStmt!!.simpleQueryForLong()
        } catch(e: SQLiteDoneException) {
            // pass
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getMaxTempHabitId: ${e.message}")
        }
        return result
    }
    fun getMaxUserActId(playerId: Long): Long {
        var result: Long = -1
        try {
            deleteStatement3!!.bindLong(1, playerId)
            result = deleteStatement3!!.simpleQueryForLong()
        } catch(e: SQLiteDoneException) {
            // pass
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getMaxUserActId: ${e.message}")
        }
        // Clamped so the result is never below 1000: no row or an error gives -1 and then 1000,
        // 987 gives 1000, 1500 stays 1500.
        if( result < 1000) {
            result = 1000
        }
        return result
    }
    fun getMaxUserHabitId(playerId: Long): Long {
        var result: Long = -1
        try {
            queryMaxUserHabitIdStmt!!.bindLong(1, playerId)
            result = queryMaxUserHabitIdStmt!!.simpleQueryForLong()
        } catch(e: SQLiteDoneException) {
            // pass
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getMaxUserHabitId: ${e.message}")
        }
        // Clamped to zero, so an empty table and an error both return 0.
        if( result < 1) {
            result = 0
        }
        return result
    }
    fun toHourFraction(minutes: Int): Float {
        // 600 minutes map to 1.0, so 60 gives 0.1 and 300 gives 0.5.
        return minutes / 600.0f
    }
    fun readHabits(tList: MutableList<Act?>, cursor: Cursor?) {
        // Appends to tList without clearing it and leaves the cursor open for the caller. An empty
        // cursor adds nothing, and a null cursor throws.
        if (cursor!!.moveToFirst()) {
            do {
                val h = Act(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getLong(8))
                tList.add(h)
            } while (cursor.moveToNext())
        }
    }
    fun getUDataByKey(uId: Int, keyName: String): String {
        var result = ""
        try {
            queryUDataByKeyStmt!!.bindString(1, keyName) // name
            queryUDataByKeyStmt!!.bindLong(2, uId.toLong()) // playerId
            result = queryUDataByKeyStmt!!.simpleQueryForString()
        } catch(e: Exception) {
            result = ""
        }
        return result
    }
    fun checkLinkedAct(playerId: Int, actId: Int, stamp: Long) {
        try {
            val linkedHabits = countLinkedActs(playerId, actId).toInt()
            if (linkedHabits > 0) {
                val bounds1 = TimeRange.TODAY.getRange(0)

                // Day bounds come from the stamp's own day, not from today, so the tracked act is
                // looked up on the day it happened.
                val bounds = Utils.getDayBounds(stamp)
                val h: Habit? = getHabit(playerId, linkedHabits)
                var timeStamp = stamp
                // A zero stamp, or one at or after the start of today, becomes 0 before
                // evaluation; only stamps from earlier days are passed on as given.
                if (timeStamp == 0L || timeStamp >= bounds1[0]) {
                    timeStamp = 0
                }
                val activeHabit = evalActiveHabit(h, timeStamp)
                // The act is recorded only when the habit is active and a tracked act exists in
                // that day's bounds.
                if (activeHabit != null && activeHabit.isActive()) {
                    val existingAct: SleepInterval? = getTrackedAct(playerId,
                        actId, bounds[0], bounds[1])
                    existingAct?.let {
                        recordHabitAct(activeHabit, it, bounds)
                    }
                }
            }
        } catch(e: Exception) {
            Utils.logError("WLBalance.DB", "checkLinkedAct: ${e.message}")
        }
    }
}
