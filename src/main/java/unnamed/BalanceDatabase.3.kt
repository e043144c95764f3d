package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import org.json.JSONArray
import kotlin.math.pow

class BalanceDatabase {

    var database: SQLiteDatabase? = null

    var countStatement: SQLiteStatement? = null
    var resetStatement: SQLiteStatement? = null
    var balanceStatement: SQLiteStatement? = null
    var lastUpdStatement: SQLiteStatement? = null
    var selectTaskStatement: SQLiteStatement? = null
    var selectNoteStatement: SQLiteStatement? = null
    var updateActStatement: SQLiteStatement? = null

    /**
     * Clears the six temp tables in this fixed order. Row counts are keyed by table name, so the
     * log order does not follow this order. The first failure, including an unprepared statement,
     * stops the remaining deletes; it is logged and not rethrown.
     */
    fun truncateTemps() {
        try {
            val tableRowCount = HashMap<String, Int>()

            tableRowCount[BalanceTempTable.tableName] = balanceStatement!!.executeUpdateDelete()
            tableRowCount[LastUpdTempTable.tableName] = lastUpdStatement!!.executeUpdateDelete()
            tableRowCount[TaskTempTable.tableName] = selectTaskStatement!!.executeUpdateDelete()
            tableRowCount[NoteTempTable.tableName] = selectNoteStatement!!.executeUpdateDelete()
            tableRowCount[ResetTempTable.tableName] = resetStatement!!.executeUpdateDelete()
            tableRowCount[CountTempTable.tableName] = countStatement!!.executeUpdateDelete()

            for ((key, value) in tableRowCount) {
                AppLogger.formatString("%s: truncate %d records", key, value)
            }
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "truncateTemps: ", AppLogger, "WLBalance.DB")
        }
    }

    /**
     * Binds 1 to 5 are positional and must match the placeholder order of the prepared
     * updateActStatement. The shared statement is rebound on every call. Returns the number of
     * affected rows. Failures are logged and rethrown.
     */
    fun updateActProgress(act: ActivityEntry?, toDo: Int, stopTime: Long): Long {
        try {
            updateActStatement!!.bindLong(1, act!!.duration)
            updateActStatement!!.bindLong(2, act.status)
            updateActStatement!!.bindLong(3, stopTime)
            updateActStatement!!.bindLong(4, act.id.toLong())
            updateActStatement!!.bindLong(5, toDo.toLong())

            return updateActStatement!!.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "updateAct: ", AppLogger, "WLBalance.DB")
            throw e
        }
    }

    /**
     * Compiles a fresh statement each call and closes it in finally. Binds 1 to 7 follow the SET
     * column order, and 8 to 9 follow the WHERE order. Returns 0 when no row matches both id and
     * uid.
     */
    fun updateActRecord(act: Habit?, stopTime: Long): Long {
        var statement: SQLiteStatement? = null
        try {
            val sql = AppLogger.formatString(
                "update %s set %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? where %s=? and %s=?;",
                HabitTable.tableName,
                HabitTable.NAME.columnName, HabitTable.AID.columnName, HabitTable.PURPOSE.columnName,
                HabitTable.OUTCOME.columnName, HabitTable.ACT_ID.columnName, HabitTable.STAT.columnName,
                HabitTable.UPD_DTTM.columnName,
                HabitTable.ID.columnName, HabitTable.UID.columnName
            )

            statement = database!!.compileStatement(sql)
            statement.bindString(1, act!!.nameText())
            statement.bindLong(2, act.aid)
            statement.bindString(3, act.purposeText())
            statement.bindString(4, act.outcomeText())
            statement.bindLong(5, act.actId)
            statement.bindLong(6, act.stat)
            statement.bindLong(7, stopTime)
            statement.bindLong(8, act.id.toLong())
            statement.bindLong(9, act.uid.toLong()) //int64

            return statement.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            AppLogger.logError("WLBalance.DB", "updateAct: " + e.message)
            throw e
        } finally {
            statement?.close()
        }
    }

    /**
     * Returns 0 unless startTime falls on day-of-week index 7. Otherwise the current day counts as
     * 1 and the count grows by one for each earlier day, going back one day at a time. For
     * example, 14 days in a row gives 14 / 7 = 2 and a bonus of 2^2 = 4. A run of 6 days gives 0,
     * and a capped run of 21 gives 8. Errors are logged and not rethrown.
     */
    fun getHabitBonus(habit: Habit?, startTime: Long, skipLast: Boolean): Int {
        var historyRepeat = 0
        try {
            // Counts consecutive earlier days that have a scored entry (up to 21 in total);
            // every full week doubles the bonus.
            if (AppLogger.getDayOfWeekIndex(startTime) == 7) {
                val weekSize = 7
                val history = habit!!.history
                // Starts at the newest history entry, or the one before it when skipLast is set. A
                // null history leaves m at -1 or less, so the loop never runs.
                var m = (if (history == null) 0 else history.size) - 1 - if (skipLast) 1 else 0
                // The window starts as the day before startTime. The bounds are half-open:
                // [day[0], day[1]).
                var day = AppLogger.getDayBounds(AppLogger.getDayStartSeconds(startTime, -1))
                historyRepeat = 1

                while (m >= 0) {
                    val ru = history!![m--]
                    // A null entry or a score of 0 or less maps to time 0, which ends the run.
                    val repetedAt = if (ru != null && ru.score > 0) ru.updateTime else 0L

                    if (repetedAt in day[0] until day[1]) {
                        historyRepeat++
                        if (historyRepeat >= 21) break
                        // One second before the current start falls in the previous day, so each
                        // match moves the window back exactly one day.
                        day = AppLogger.getDayBounds(day[0] - 1)
                    } else {
                        break
                    }
                }

                historyRepeat /= weekSize
                if (historyRepeat > 0) {
                    historyRepeat = 2.0.pow(historyRepeat.toDouble()).toInt()
                } else historyRepeat = 0
            }
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "getHabitBonus: ", AppLogger, "WLBalance.DB")
        }

        return historyRepeat
    }

    /**
     * An endTime of 0 or less means the habit is still open, so the range runs to the end of
     * today. The range starts at the start of the day of startTime. Returns an empty array on any
     * failure.
     */
    fun getHabitHistory(habit: Habit?): Array<HabitLogEntry> {
        var dbHistoryList = emptyArray<HabitLogEntry>()
        try {
            val rangeStart = AppLogger.getDayStartSeconds(habit!!.startTime, 0)
            val rangeTo = if (habit.endTime > 0) habit.endTime + 1 else DateRange.TODAY.getRange()[1]
            val habitHistory = trackHabit(habit.uid, habit.id, rangeStart, rangeTo)
            dbHistoryList = habitHistory.toTypedArray()
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "trackHabit: ", AppLogger, "WLBalance.DB")
        }
        return dbHistoryList
    }

    /**
     * Descending order makes this the newest entry with rangeStart <= upd_dttm < rangeTo. Returns
     * null when none matches or on error. Arguments are sent as strings, so a null value is sent
     * as the text "null".
     */
    fun getHabitRecord(uid: Int?, habitId: Int?, rangeStart: Long?, rangeTo: Long?): HabitLogEntry? {
        var c: Cursor? = null
        var habitRecord: HabitLogEntry? = null
        try {
            val sql = AppLogger.formatString(
                "select %s,%s,%s,%s from %s " +
                        "where %s=? and %s=? and %s >=? and %s<? order by %s desc;",
                HabitTrackerTable.DUR.columnName,
                HabitTrackerTable.TARGET.columnName,
                HabitTrackerTable.SCORE.columnName,
                HabitTrackerTable.UPD_DTTM.columnName,
                HabitTrackerTable.tableName,
                HabitTrackerTable.UID.columnName,
                HabitTrackerTable.HABIT_ID.columnName,
                HabitTrackerTable.UPD_DTTM.columnName,
                HabitTrackerTable.UPD_DTTM.columnName,
                HabitTrackerTable.UPD_DTTM.columnName
            )

            val argList = arrayOf(uid.toString(), habitId.toString(), rangeStart.toString(), rangeTo.toString())

            c = database!!.rawQuery(sql, argList)
            if (c.moveToFirst()) {
                habitRecord = HabitLogEntry(c.getInt(0), c.getInt(1), c.getInt(2), c.getLong(3))
            }
        } catch (e: Exception) {
            AppLogger.logError("WLBalance.DB", "getHabitRecord: " + e.message)
        } finally {
            closeCursor(c)
        }

        return habitRecord
    }

    /**
     * All habits of uid. Each row is a positional JSON array in select order, so the getter
     * indices must change together with the column list. Returns "[]" when there are no rows and
     * null on error.
     */
    fun getJsonHabits(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null
        try {
            val query = AppLogger.formatString(
                ("select %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s " +
                        "\nfrom %s where %s = ?"), HabitTable.ID.columnName, HabitTable.UID.columnName,
                HabitTable.NAME.columnName, HabitTable.PURPOSE.columnName, HabitTable.OUTCOME.columnName,
                HabitTable.AID.columnName, HabitTable.ACT_ID.columnName, HabitTable.TRIGGER_ID.columnName,
                HabitTable.TRIGGER_ORD.columnName,
                HabitTable.STAT.columnName, HabitTable.SCORE.columnName, HabitTable.PEND_REWARD.columnName,
                HabitTable.UPD_DTTM.columnName, HabitTable.ACTIVE_DTTM.columnName, HabitTable.END_DTTM.columnName,
                HabitTable.SCORE_DTTM.columnName, HabitTable.END_REASON.columnName,
                HabitTable.tableName, HabitTable.UID.columnName
            )

            val jsonData = JSONArray()

            c = database!!.rawQuery(query, arrayOf(uid.toString()))
            if (c.moveToFirst()) {
                do {
                    val row: JSONArray = JSONArray(
                        arrayOf(
                            c.getInt(0), c.getInt(1), c.getString(2),
                            c.getString(3), c.getString(4), c.getInt(5), c.getInt(6),
                            c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11),
                            c.getLong(12), c.getLong(13), c.getLong(14), c.getLong(15),
                            c.getString(16)
                        )
                    )
                    jsonData.put(row)
                } while (c.moveToNext())
            }
            data = jsonData.toString()
            AppLogger.formatString("%s records", jsonData.length())
        } catch (e: Exception) {
            AppLogger.logError("WLBalance.DB", "getJsonHabits: " + e.message)
        } finally {
            closeCursor(c)
        }
        return data
    }

    fun getJsonDailyNotes(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null
        try {
            // The window starts 365 days before today's range, whatever the variable name says.
            val day30 = DateRange.TODAY.getRange(-365)[0]
            // For each uid, type and day, keeps only the note with the latest upd_dttm. The join
            // back on uid, type and upd_dttm then fetches its text. Two notes with the same type
            // and timestamp both come back. day_id is the count of whole 86400-second days since
            // the window start. For example, a note 90000 s after the start falls in day_id 1. The
            // window start is written into the SQL text and also bound as the lower-bound
            // parameter.
            val query =
                AppLogger.formatString(("with dn as (" +
                        "\nselect ((%s-%d)/%d)[day_id], max (%s) [%s], %s, %s" +
                        "\nfrom %s where %s = ? and %s >= ?" +
                        "\ngroup by day_id, %s, %s )" +
                        "\nselect %s, %s, %s, %s" +
                        "\nfrom dn  inner join %s using (%s, %s, %s)"),
                    DailyNoteTable.UPD_DTTM.columnName, day30, 86400,
                    DailyNoteTable.UPD_DTTM.columnName, DailyNoteTable.UPD_DTTM.columnName,
                    DailyNoteTable.TYPE.columnName, DailyNoteTable.UID.columnName,
                    DailyNoteTable.tableName,
                    DailyNoteTable.UID.columnName, DailyNoteTable.UPD_DTTM.columnName,
                    DailyNoteTable.TYPE.columnName, DailyNoteTable.UID.columnName,
                    DailyNoteTable.TYPE.qualifiedName(), DailyNoteTable.TEXT.qualifiedName(),
                    DailyNoteTable.UID.qualifiedName(), DailyNoteTable.UPD_DTTM.qualifiedName(),
                    DailyNoteTable.tableName,
                    DailyNoteTable.UID.columnName, DailyNoteTable.TYPE.columnName, DailyNoteTable.UPD_DTTM.columnName
                )
            val jsonData: JSONArray = JSONArray()
            c = database!!.rawQuery(query, arrayOf(uid.toString(), day30.toString()))
            if (c.moveToFirst()) {
                do {
                    // Each row is [type, text, uid, upd_dttm], in the order of the outer select.
                    val row: JSONArray = JSONArray(
                        arrayOf(c.getInt(0), c.getString(1), c.getInt(2), c.getLong(3))
                    )
                    jsonData.put(row)
                } while (c.moveToNext())
            }
            data = jsonData.toString()
            AppLogger.formatString("%s records", jsonData.length())
        } catch (e: Exception) {
            AppLogger.logError("WLBalance.DB", "getJsonDailyNotes: " + e.message)
        } finally {
            closeCursor(c)
        }
        return data
    }

    /**
     * Returns every tracked act of uid with no time limit, as [actid, uid, start, end, dur, stat].
     * Returns null on error.
     */
    fun getJsonTrackedActs(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null

        try {
            val query =
                AppLogger.formatString("select %s, %s, %s, %s, %s, %s \nfrom  %s where %s=?",
                    TrackedActTable.ACTID.columnName, TrackedActTable.UID.columnName,
                    TrackedActTable.START_DTTM.columnName, TrackedActTable.END_DTTM.columnName,
                    TrackedActTable.DUR.columnName, TrackedActTable.STAT.columnName,
                    TrackedActTable.tableName, TrackedActTable.UID.columnName
                )
            val jsonData = JSONArray()
            c = database!!.rawQuery(query, arrayOf(uid.toString()))
            if (c.moveToFirst()) {
                do {
                    val row: JSONArray = JSONArray(
                        arrayOf(c.getInt(0), c.getInt(1), c.getLong(2),
                            c.getLong(3), c.getInt(4), c.getInt(5))
                    )
                    jsonData.put(row)
                } while (c.moveToNext())
            }
            data = jsonData.toString()
            AppLogger.formatString("%s records", jsonData.length())
        } catch (e: Exception) {
            AppLogger.logError("WLBalance.DB", "getJsonTrackedActs: " + e.message)
        } finally {
            closeCursor(c)
        }
        return data
    }

    /**
     * Returns every tracker row of uid with no time limit, as [habit_id, uid, dur, target,
     * upd_dttm, score]. Returns null on error.
     */
    fun getJsonTrHabits(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null

        try {
            val query = AppLogger.formatString("select %s, %s, %s, %s, %s, %s\nfrom %s where %s = ?",
                HabitTrackerTable.HABIT_ID.columnName, HabitTrackerTable.UID.columnName,
                HabitTrackerTable.DUR.columnName, HabitTrackerTable.TARGET.columnName,
                HabitTrackerTable.UPD_DTTM.columnName, HabitTrackerTable.SCORE.columnName,
                HabitTrackerTable.tableName, HabitTrackerTable.UID.columnName
            )
            val jsonData = JSONArray()

            c = database!!.rawQuery(query, arrayOf(uid.toString()))
            if (c.moveToFirst()) {
                do {
                    val row: JSONArray = JSONArray(
                        arrayOf(c.getInt(0), c.getInt(1), c.getInt(2),
                            c.getInt(3), c.getLong(4), c.getInt(5))
                    )
                    jsonData.put(row)
                } while (c.moveToNext())
            }
            data = jsonData.toString()
            AppLogger.formatString("%s records", jsonData.length())
        } catch (e: Exception) {
            AppLogger.logError("WLBalance.DB", "getJsonTrHabits: " + e.message)
        } finally {
            closeCursor(c)
        }
        return data
    }

}
