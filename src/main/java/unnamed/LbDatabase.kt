package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import unnamed.Utils.formatString
import unnamed.Utils.logMessage
import unnamed.Utils.parseIntOrDefault

// db interface

class LbDatabase {

    enum class NoteType {

        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO;

        /**
         * The ordinal is stored as the note TYPE. Reordering or inserting entries changes which
         * stored notes each type reads.
         */
        @JvmField
        val index = ordinal

    }

    /**
     * database and the statements below must be set before the methods use them. Otherwise the !!
     * calls throw.
     */
    @JvmField
    var database: SQLiteDatabase? = null
    @JvmField
    var insertTrackedStmt: SQLiteStatement? = null
    @JvmField
    var insertStatement: SQLiteStatement? = null
    @JvmField
    var updateActStatement: SQLiteStatement? = null
    @JvmField
    var actUpdate: SQLiteStatement? = null
    @JvmField
    var actDelete: SQLiteStatement? = null
    @JvmField
    var habitGetId: SQLiteStatement? = null
    @JvmField
    var habitUpdate: SQLiteStatement? = null
    @JvmField
    var habitDelete: SQLiteStatement? = null

    fun syncActsWithTemp(userId: Long) {
        var cursor: Cursor? = null
        try {
            // Picks temp activities of this user that have no row with the same UID and ID in the
            // activity table. These are new rows to insert.
            val sqlQuery = formatString("select %s, %s, %s, %s, %s, %s, %s\n" +
                    "from %s left join %s using (%s, %s) where %s = ? and %s is null",
                ActivityTempColumn.ID.qualifiedName(),
                ActivityTempColumn.NAME.qualifiedName(),
                ActivityTempColumn.AID.qualifiedName(),
                ActivityTempColumn.UID.qualifiedName(),
                ActivityTempColumn.EXP_DUR.qualifiedName(),
                ActivityTempColumn.MAX_DUR.qualifiedName(),
                ActivityTempColumn.UPD_DTTM.qualifiedName(),
                ActivityTempColumn.tableName,
                ActivityTable.tableName, ActivityTable.UID.columnName,
                ActivityTable.ID.columnName,
                ActivityTempColumn.UID.qualifiedName(),
                ActivityTable.ID.qualifiedName())

            cursor = database!!.rawQuery(sqlQuery, arrayOf(userId.toString()))
            val txActs = ArrayList<TempAct>()
            if (cursor.moveToFirst()) {
                do {
                    txActs.add(
                        TempAct(
                        cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getLong(4),
                            cursor.getLong(5),
                            cursor.getLong(6)
                    )
                    )
                } while (cursor.moveToNext())
            }
            // Rows are copied into a list and the cursor is closed before the insert statement
            // runs.
            closeCursor(cursor)
            var numInserted = 0
            for (act in txActs) {
                // Bind positions must match the column order compiled into insertStatement.
                insertStatement!!.bindLong(1, act.id.toLong())
                insertStatement!!.bindString(2, act.name)
                insertStatement!!.bindLong(3, act.aid.toLong())
                insertStatement!!.bindLong(4, act.uid.toLong())
                insertStatement!!.bindLong(5, act.expDur)
                insertStatement!!.bindLong(6, act.maxDur)
                insertStatement!!.bindLong(7, act.uDttm)
                // executeInsert returns -1 on failure, so only rows that got an id are counted.
                if (insertStatement!!.executeInsert() > 0)
                    numInserted += 1
            }
            // Only rows that already exist and whose temp copy has a strictly newer UPD_DTTM are
            // updated. Equal timestamps leave the stored row alone.
            val querySql2 = formatString("select %s, %s, %s, %s\n" +
                    "from %s inner join %s using (%s, %s) where %s = ? and %s < %s",
                ActivityTempColumn.ID.qualifiedName(),
                ActivityTempColumn.EXP_DUR.qualifiedName(),
                ActivityTempColumn.MAX_DUR.qualifiedName(),
                ActivityTempColumn.UPD_DTTM.qualifiedName(),
                ActivityTable.tableName,
                ActivityTempColumn.tableName,
                ActivityTempColumn.UID.columnName,
                ActivityTempColumn.ID.columnName,
                ActivityTable.UID.qualifiedName(),
                ActivityTable.UPD_DTTM.qualifiedName(),
                ActivityTempColumn.UPD_DTTM.qualifiedName()
                )
            cursor = database!!.rawQuery(querySql2, arrayOf(userId.toString()))
            val changedActs = ArrayList<LongArray>()
            if (cursor.moveToFirst()) {
                do {
                    val changedAct = LongArray(4)
                    for (j in 0..3) {
                        changedAct[j] = cursor.getLong(j)
                    }
                    changedActs.add(changedAct)
                } while (cursor.moveToNext())
            }
            closeCursor(cursor)
            var numUpdated = 0
            for (txAct in changedActs) {
                // Update positions: 1 EXP_DUR, 2 MAX_DUR, 3 UPD_DTTM, 4 id and 5 userId. The array
                // indices come from the select order in querySql2.
                updateActStatement!!.bindLong(1, txAct[1])
                updateActStatement!!.bindLong(2, txAct[2])
                updateActStatement!!.bindLong(3, txAct[3])
                updateActStatement!!.bindLong(4, txAct[0])
                updateActStatement!!.bindLong(5, userId)
                if (updateActStatement!!.executeUpdateDelete() > 0)
                    numUpdated += 1
            }
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "syncActswithTemp: ${ex.message}")
            throw ex
        } finally {
            closeCursor(cursor)
        }
    }

    /**
     * Returns null, not an empty list, when the user has no rows or the query fails.
     */
    fun getTrackedActIds(userId: Long) : List<Int>? {
        var ret: ArrayList<Int>? = null
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(TrackedIdTable.selectIdsQuery, arrayOf(userId.toString()))
            if (cursor.moveToFirst()) {
                ret = ArrayList()
                do {
                    ret.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", ex.message.toString())
        } finally {
            closeCursor(cursor)
        }
        return ret

    }

    fun syncDNotesWithTemp(userId: Long) {
        try {
            val from = TimeRange.TODAY.getRange(-365)[0]
            // day_id is (UPD_DTTM - from) / 86400, so UPD_DTTM is taken as seconds and days count
            // from "from". For example, from + 90000 gives day 1. dn holds the newest note per
            // day, type and user, and dnt does the same for the temp table. A temp note is copied
            // only when its day has no note yet or the stored note is older. Older rows are kept,
            // not replaced.
            val querySql1 = formatString("with dn as (\n" +
                    "select ((%s-%d)/%d)[day_id], max (%s) [%s], %s, %s\n" +
                    "from %s where %s = ? and %s >= ? group by day_id, %s, %s), \n" +
                    "dnt as (select ((%s-%d)/%d)[day_id], max (%s) [%s], %s, %s\n" +
                    "from %s where %s = ? and %s >= ? group by day_id, %s, %s)\n" +
                    "insert into %s(%s, %s, %s, %s)\n" +
                    "select dnt.%s, dnt.%s, %s, dnt.%s\n" +
                    "from dnt inner join %s using (%s, %s, %s)\n" +
                    "left join dn using (%s, %s, day_id)\n" +
                    "where dn.%s is null or dn.%s < dnt.%s",
                NoteTable.UPD_DTTM.columnName, from, 86400,
                NoteTable.UPD_DTTM.columnName, NoteTable.UPD_DTTM.columnName,
                NoteTable.TYPE.columnName,
                NoteTable.UID.columnName,
                NoteTable.tableName, NoteTable.UID.columnName,
                NoteTable.UPD_DTTM.columnName, NoteTable.TYPE.columnName,
                NoteTable.UID.columnName,
                DailyNoteTempTable.UPD_DTTM.columnName, from,
                    86400,
                DailyNoteTempTable.UPD_DTTM.columnName, DailyNoteTempTable.UPD_DTTM.columnName,
                DailyNoteTempTable.TYPE.columnName,
                DailyNoteTempTable.UID.columnName,
                DailyNoteTempTable.tableName, DailyNoteTempTable.UID.columnName,
                DailyNoteTempTable.UPD_DTTM.columnName, DailyNoteTempTable.TYPE.columnName,
                DailyNoteTempTable.UID.columnName,
                NoteTable.tableName,
                NoteTable.UID.columnName, NoteTable.TYPE.columnName,
                NoteTable.TEXT.columnName, NoteTable.UPD_DTTM.columnName,
                DailyNoteTempTable.UID.columnName, DailyNoteTempTable.TYPE.columnName,
                DailyNoteTempTable.TEXT.qualifiedName(), DailyNoteTempTable.UPD_DTTM.columnName,
                DailyNoteTempTable.tableName,
                DailyNoteTempTable.UID.columnName, DailyNoteTempTable.TYPE.columnName,
                DailyNoteTempTable.UPD_DTTM.columnName,
                NoteTable.UID.columnName, NoteTable.TYPE.columnName,
                NoteTable.UPD_DTTM.columnName,
                NoteTable.UPD_DTTM.columnName, NoteTable.UPD_DTTM.columnName)
            // The four values follow the placeholder order: user and from for dn, then user and
            // from for dnt. "from" is also written into the SQL text for day_id, so both must stay
            // the same value.
            database!!.execSQL(querySql1, arrayOf(userId.toString(), from.toString(), userId.toString(),
                from.toString()))
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "syncDNoteswithTemp: ${ex.message}")
            throw ex
        }
    }

    fun getDailyNotes(activityId: Int?, typeId: Int?, from: Long?, to: Long?) : List<Array<Any?>> {
        val ret = ArrayList<Array<Any?>>()
        var cursor: Cursor? = null
        try {
            val querySql = formatString("select %s, %s from %s \n" +
                    "where %s=? and %s=? and %s >=? and %s <?\n" +
                    "order by %s desc;",
                NoteTable.TEXT.columnName,
                NoteTable.UPD_DTTM.columnName, NoteTable.tableName,
                NoteTable.UID.columnName, NoteTable.TYPE.columnName,
                NoteTable.UPD_DTTM.columnName, NoteTable.UPD_DTTM.columnName,
                NoteTable.UPD_DTTM.columnName)
            // activityId is matched against the UID column. A null argument is bound as the text
            // "null", not as SQL NULL. The range is half-open: from <= UPD_DTTM < to.
            cursor = database!!.rawQuery(querySql, arrayOf(
                activityId.toString(),
                typeId.toString(),
                from.toString(),
                to.toString()))

            // Rows come newest first, so several notes on one day list the latest first.
            if (cursor.moveToFirst()) {
                do {
                    ret.add(arrayOf(
                        cursor.getString(0),
                        cursor.getLong(1)
                    ))
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "getDailyNotes: ${ex.message}")
        } finally {
            closeCursor(cursor)
        }
        return ret
    }

    fun syncTrHabitsWithTemp(userId: Long) {
        try {
            val from = TimeRange.TODAY.getRange(-365)[0]
            // Same per-day rule as syncDNotesWithTemp, copying DUR, TARGET and SCORE from the
            // newest temp habit row of each day. Joining back on UPD_DTTM means two temp rows with
            // the same day, habit and timestamp are both inserted.
            val querySql1 = formatString("with dn as (\n" +
                    "select ((%s-%d)/%d)[day_id], max (%s) [%s], %s, %s\n" +
                    "from %s where %s = ? and %s >= ? group by day_id, %s, %s), \n" +
                    "dnt as (select ((%s-%d)/%d)[day_id], max (%s) [%s], %s, %s\n" +
                    "from %s where %s = ? and %s >= ? group by day_id, %s, %s)\n" +
                    "insert into %s(%s, %s, %s, %s, %s, %s)\n" +
                    "select dnt.%s, dnt.%s, %s, %s, %s, dnt.%s\n" +
                    "from dnt inner join %s using (%s, %s, %s)\n" +
                    "left join dn using (%s, %s, day_id)\n" +
                    "where dn.%s is null or dn.%s < dnt.%s",
                HabitActTable.UPD_DTTM.columnName, from, 86400,
                HabitActTable.UPD_DTTM.columnName, HabitActTable.UPD_DTTM.columnName,
                HabitActTable.HABIT_ID.columnName,
                HabitActTable.UID.columnName,
                HabitActTable.tableName, HabitActTable.UID.columnName,
                HabitActTable.UPD_DTTM.columnName, HabitActTable.HABIT_ID.columnName,
                HabitActTable.UID.columnName,
                TempHabitTrackerTable.UPD_DTTM.columnName, from,
                86400,
                TempHabitTrackerTable.UPD_DTTM.columnName, TempHabitTrackerTable.UPD_DTTM.columnName,
                TempHabitTrackerTable.HABIT_ID.columnName,
                TempHabitTrackerTable.UID.columnName,
                TempHabitTrackerTable.tableName, TempHabitTrackerTable.UID.columnName,
                TempHabitTrackerTable.UPD_DTTM.columnName, TempHabitTrackerTable.HABIT_ID.columnName,
                TempHabitTrackerTable.UID.columnName,
                HabitActTable.tableName,
                HabitActTable.UID.columnName, HabitActTable.HABIT_ID.columnName,
                HabitActTable.DUR.columnName, HabitActTable.TARGET.columnName,
                HabitActTable.SCORE.columnName, HabitActTable.UPD_DTTM.columnName,
                TempHabitTrackerTable.UID.columnName, TempHabitTrackerTable.HABIT_ID.columnName,
                TempHabitTrackerTable.DUR.qualifiedName(), TempHabitTrackerTable.TARGET.qualifiedName(),
                    TempHabitTrackerTable.SCORE.qualifiedName(), TempHabitTrackerTable.UPD_DTTM.columnName,
                TempHabitTrackerTable.tableName,
                TempHabitTrackerTable.UID.columnName, TempHabitTrackerTable.HABIT_ID.columnName,
                TempHabitTrackerTable.UPD_DTTM.columnName,
                HabitActTable.UID.columnName, HabitActTable.HABIT_ID.columnName,
                HabitActTable.UPD_DTTM.columnName,
                HabitActTable.UPD_DTTM.columnName, HabitActTable.UPD_DTTM.columnName)
            database!!.execSQL(querySql1, arrayOf(userId.toString(), from.toString(), userId.toString(),
                from.toString()))
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "syncTrHabitswithTemp: ${ex.message}")
            throw ex
        }
    }

    fun getDailySleep(userId: Int, startTimeFrom: Long, startTimeTo: Long) : DailySleep? {

        var ret: DailySleep? = null
        try {
            // Only the first loaded act is used. Without one the result stays null.
            val loadedActs = loadTrackedActs(userId,
                ActivityKind.REST_SLEEP.rank, 19,
                startTimeFrom, startTimeTo)
            (if (loadedActs.isNotEmpty()) loadedActs[0] else null)?.let { sleepActBZ ->
                val sleepQual = getDNote(userId, NoteType.SLEEP_QUAL.index,
                    startTimeFrom, startTimeTo)
                // A missing or non-numeric sleep quality note gives quality 0.
                ret = DailySleep(sleepActBZ, userId, parseIntOrDefault(sleepQual, 0))
            }
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "getDailySleep: ${ex.message}")
        }
        return ret
    }

    fun syncTrackActsWithTemp(userId: Long): Long {
        var cursor: Cursor? = null
        try {
            // Tracked acts of this user with no matching row (same UID, START_DTTM and END_DTTM)
            // in the activity time table.
            val sqlQuery = formatString("select %s, %s, %s, %s, %s\n" +
                    "from %s left join %s using (%s, %s, %s)\n" +
                    "where %s = ? and %s is null",
                TrackedActTable.ACTID.qualifiedName(),
                TrackedActTable.DUR.qualifiedName(),
                TrackedActTable.START_DTTM.qualifiedName(),
                TrackedActTable.END_DTTM.qualifiedName(),
                TrackedActTable.STAT.qualifiedName(),
                TrackedActTable.tableName,
                ActivityTimeColumn.tableName,
                TrackedActTable.UID.columnName,
                TrackedActTable.START_DTTM.columnName,
                TrackedActTable.END_DTTM.columnName,
                TrackedActTable.UID.qualifiedName(),
                ActivityTimeColumn.END_DTTM.qualifiedName()
            )
            cursor = database!!.rawQuery(sqlQuery, arrayOf(userId.toString()))
            val txTrActs = ArrayList<Array<Any?>>()
            if (cursor.moveToFirst()) {
                do {
                    txTrActs.add(
                        arrayOf(cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getLong(2),
                            cursor.getLong(3),
                            cursor.getInt(4))
                    )
                } while (cursor.moveToNext())
            }
            // Returns the number of rows copied, 0 when none, or -1 if any insertTrackedAct fails.
            // On failure it stops there, and rows already inserted stay.
            var numInserted: Long = txTrActs.size.toLong()
            if (numInserted > 0) {
                for (i in 0 until numInserted) {
                    val txAct = txTrActs[i.toInt()]
                    // The casts rely on the types read above: index 0, 1 and 4 are Int, and 2 and
                    // 3 are Long.
                    if (insertTrackedAct(userId.toInt(),
                            txAct[0] as Int,
                            txAct[1] as Int,
                            txAct[2] as Long,
                            txAct[3] as Long,
                            txAct[4] as Int) < 0) {
                        numInserted = -1
                        break
                    }
                }
            }
            return numInserted
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "syncTrackActswithTemp: ${ex.message}")
            throw ex
        } finally {
            // Here the cursor stays open during the inserts and is closed only at the end.
            closeCursor(cursor)
        }
    }

    fun getDailyTodos(activityId: Int?, from: Long?, to: Long?) : List<WrapUp> {
        val ret = ArrayList<WrapUp>()
        try {
            val noResults = getDailyNotes(activityId, NoteType.TO_DO.index, from, to)
            for (todo in noResults) {
                // Note text may be null. The timestamp becomes the second WrapUp value.
                ret.add(WrapUp(todo[0] as String?, todo[1] as Long, 0, true))
            }
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "getDailyTodos: ${ex.message}")
        }
        return ret
    }
}
