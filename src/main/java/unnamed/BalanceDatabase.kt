package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteStatement
import com.beltevan.worklifebalance.R
import com.beltevan.worklifebalance.service.ActivateHabitAction
import com.beltevan.worklifebalance.service.CreateDefaultAccountAction
import com.beltevan.worklifebalance.service.GetTodoNoteAction
import com.beltevan.worklifebalance.service.LinkAccountAction
import com.beltevan.worklifebalance.service.LoadDailyLifeWheelsAction
import com.beltevan.worklifebalance.service.NotificationJob
import com.beltevan.worklifebalance.service.loadDesignedActsJob
import com.beltevan.worklifebalance.service.loadTrackedAreasJob
import com.beltevan.worklifebalance.service.loadUADataJob
import com.beltevan.worklifebalance.service.logPastActJob
import com.beltevan.worklifebalance.service.startActJob
import com.beltevan.worklifebalance.service.PendActTrackService
import java.io.IOException
import java.util.Date
import java.util.HashMap
import kotlin.math.max
import kotlin.math.pow
import org.json.JSONArray
import unnamed.ErrorLogger as ExceptionLogger
import unnamed.WorkLifeUtils
import unnamed.WorkLifeUtils as AppLogger
import unnamed.WorkLifeUtils as StringUtil
import unnamed.WorkLifeUtils as Utils
import unnamed.WorkLifeUtils.formatString
import unnamed.WorkLifeUtils.log as logMessage
import unnamed.WorkLifeUtils.parseIntOrDefault

/**
 * SQLite storage for habits, activities and user data, with its prepared statements.
 */
class BalanceDatabase(context: Context) {
    /**
     * Every use dereferences it with !!, so once it is null those calls throw into the calling
     * method's catch block, which only logs.
     */
    var context: Context? = context
    /**
     * The single writable connection opened in init; all queries, compiled statements and the
     * transactions begun by the sync and habit methods run on it.
     */
    lateinit var database: SQLiteDatabase
    /**
     * Each statement field is compiled once in init from the SQL of the table enum named beside it
     * and then reused. Bindings stay on a statement between calls, so every method that uses one
     * binds all of its placeholders again before executing it.
     */
    lateinit var stampStaleStmt: SQLiteStatement
    lateinit var insertAccountStatement: SQLiteStatement
    lateinit var updateAccountStatement: SQLiteStatement
    lateinit var updatePlayerInfoStmt: SQLiteStatement
    lateinit var insertStatement: SQLiteStatement
    lateinit var updateActStatement: SQLiteStatement
    lateinit var actIdUpdateStmt: SQLiteStatement
    lateinit var actLastUpdStatement: SQLiteStatement
    lateinit var maxUserActIdStmt: SQLiteStatement
    lateinit var actUpdatedStatement: SQLiteStatement
    /**
     * Compiled from ActivityTempColumn.maxIdSql, which takes no parameter and looks at every
     * user's temp rows; getMaxTempActId executes it without binding anything.
     */
    lateinit var queryMaxTempActIdStmt: SQLiteStatement
    lateinit var trackedActInsert: SQLiteStatement
    lateinit var trackedActIdUpdateStmt: SQLiteStatement
    lateinit var trackedActLastUpdStatement: SQLiteStatement
    lateinit var minEndDttmStmt: SQLiteStatement
    /**
     * Counts this user's tracked sessions that have no row with the same user, start and end in
     * TrackedAct_Temp; checkTrackedActUpdated treats a non-zero count as local data the last
     * download did not contain.
     */
    lateinit var trackedActCheckStmt: SQLiteStatement
    lateinit var keyValInsert: SQLiteStatement
    lateinit var updateKeyValStmt: SQLiteStatement
    lateinit var queryUDataByKeyStmt: SQLiteStatement
    /**
     * The two increment statements add a bound number to a value stored as text, casting it to
     * float or integer and back to text, and only touch a key that already exists.
     */
    lateinit var incFloatStatement: SQLiteStatement
    lateinit var incLongStatement: SQLiteStatement
    lateinit var udataLastUpdStatement: SQLiteStatement
    /**
     * Built from UserDataTempColumn.getCountSql, whose not-in list is taken from Keys.pendingKeys
     * when init runs.
     */
    lateinit var uDataCheckStmt: SQLiteStatement
    lateinit var dNoteInsert: SQLiteStatement
    lateinit var updateDNoteStmt: SQLiteStatement
    lateinit var dNoteSelectStmt: SQLiteStatement
    lateinit var dNoteLastUpdStatement: SQLiteStatement
    lateinit var dNoteCheckStatement: SQLiteStatement
    lateinit var queryMaxUserHabitIdStmt: SQLiteStatement
    /**
     * Finds the highest id among the user's habits in the ACTIVE state that are linked to a given
     * activity; findActiveLinkedHabit binds the user id first, then the activity id.
     */
    lateinit var activeHabitIdStmt: SQLiteStatement
    lateinit var habitLastUpdStatement: SQLiteStatement
    lateinit var habitIdUpdateStmt: SQLiteStatement
    lateinit var trackerHabitIdUpdateStmt: SQLiteStatement
    lateinit var habitActInsertStmt: SQLiteStatement
    lateinit var habitCheckStmt: SQLiteStatement
    lateinit var queryMaxTempHabitIdStmt: SQLiteStatement
    /**
     * The truncate statements delete every row of their temp table for all users, not only for one
     * account.
     */
    lateinit var truncateActsStmt: SQLiteStatement
    lateinit var truncateTrackedActsStmt: SQLiteStatement
    lateinit var truncateDNotesStmt: SQLiteStatement
    lateinit var truncateUDataStmt: SQLiteStatement
    lateinit var truncateHabitsStmt: SQLiteStatement
    lateinit var truncateTrHabitsStmt: SQLiteStatement
    /**
     * Temp insert statements filled by the import* methods from positional JSON rows; their column
     * order is the order of each table enum's insertSql.
     */
    lateinit var tempActInsertStmt: SQLiteStatement
    lateinit var tempTrackedActInsertStmt: SQLiteStatement
    lateinit var tempDNoteInsertStmt: SQLiteStatement
    lateinit var tempUDataInsertStmt: SQLiteStatement
    lateinit var tempHabitInsertStmt: SQLiteStatement
    lateinit var tempTrHabits: SQLiteStatement

    /**
     * Opening the helper creates or upgrades the schema before any statement is compiled against
     * it. Any exception is only logged, so the lateinit fields after the failing step stay unset
     * and their first use throws UninitializedPropertyAccessException, which most methods catch
     * and log.
     */
    init {
        try {
            val helper: DbHelper = DbHelper(context)
            database = helper.writableDatabase
            stampStaleStmt = database.compileStatement(SyncTable.updateStaleSql)
            insertAccountStatement = database.compileStatement(SyncTable.insertSql)
            updateAccountStatement = database.compileStatement(SyncTable.updateSql)
            updatePlayerInfoStmt = database.compileStatement(SyncTable.updateNamesSql)
            insertStatement = database.compileStatement(ActivityColumn.insertSql)
            updateActStatement = database.compileStatement(ActivityColumn.updateSql)
            actIdUpdateStmt = database.compileStatement(ActivityColumn.updateIdSql)
            actLastUpdStatement = database.compileStatement(ActivityColumn.maxUpdSql)
            maxUserActIdStmt = database.compileStatement(ActivityColumn.maxIdSql)
            actUpdatedStatement = database.compileStatement(ActivityTempColumn.countSql)
            queryMaxTempActIdStmt = database.compileStatement(ActivityTempColumn.maxIdSql)
            trackedActInsert = database.compileStatement(SessionColumn.insertSql)
            trackedActIdUpdateStmt = database.compileStatement(SessionColumn.updateActSql)
            trackedActLastUpdStatement = database.compileStatement(SessionColumn.maxEndSql)
            minEndDttmStmt = database.compileStatement(SessionColumn.minEndSql)
            trackedActCheckStmt = database.compileStatement(TrackedActTempColumn.countSql)
            keyValInsert = database.compileStatement(UserDataColumn.insertSql)
            updateKeyValStmt = database.compileStatement(UserDataColumn.updateSql)
            queryUDataByKeyStmt = database.compileStatement(UserDataColumn.selectValueSql)
            incFloatStatement = database.compileStatement(UserDataColumn.floatUpdateSql)
            incLongStatement = database.compileStatement(UserDataColumn.intUpdateSql)
            udataLastUpdStatement = database.compileStatement(UserDataColumn.maxSyncSql)
            // getCountSql is a function, so this SQL is formatted when init runs rather than at
            // companion initialisation like most of the other SQL values.
            uDataCheckStmt = database.compileStatement(UserDataTempColumn.getCountSql())
            dNoteInsert = database.compileStatement(DailyNoteColumn.insertSql)
            updateDNoteStmt = database.compileStatement(DailyNoteColumn.updateSql)
            dNoteSelectStmt = database.compileStatement(DailyNoteColumn.selectTextSql)
            dNoteLastUpdStatement = database.compileStatement(DailyNoteColumn.maxUpdSql)
            dNoteCheckStatement = database.compileStatement(DailyNoteTempColumn.countSql)
            queryMaxUserHabitIdStmt = database.compileStatement(HabitColumn.maxIdByUserSql)
            activeHabitIdStmt = database.compileStatement(HabitColumn.maxIdByStatSql)
            habitLastUpdStatement = database.compileStatement(HabitColumn.maxActiveSql)
            habitIdUpdateStmt = database.compileStatement(HabitColumn.updateIdSql)
            trackerHabitIdUpdateStmt = database.compileStatement(HabitTrackerColumn.updateSql)
            habitActInsertStmt = database.compileStatement(HabitTrackerColumn.insertSql)
            habitCheckStmt = database.compileStatement(TempHabitColumn.countSql)
            queryMaxTempHabitIdStmt = database.compileStatement(TempHabitColumn.maxIdSql)
            truncateActsStmt = database.compileStatement(ActivityTempColumn.deleteSql)
            truncateTrackedActsStmt = database.compileStatement(TrackedActTempColumn.deleteSql)
            truncateDNotesStmt = database.compileStatement(DailyNoteTempColumn.deleteSql)
            truncateUDataStmt = database.compileStatement(UserDataTempColumn.getDeleteTempSql())
            truncateHabitsStmt = database.compileStatement(TempHabitColumn.deleteSql)
            truncateTrHabitsStmt = database.compileStatement(TempHabitTrackerColumn.deleteSql)
            tempActInsertStmt = database.compileStatement(ActivityTempColumn.insertSql)
            tempTrackedActInsertStmt = database.compileStatement(TrackedActTempColumn.insertSql)
            tempDNoteInsertStmt = database.compileStatement(DailyNoteTempColumn.insertSql)
            tempUDataInsertStmt = database.compileStatement(UserDataTempColumn.getInsertTempSql())
            tempHabitInsertStmt = database.compileStatement(TempHabitColumn.insertSql)
            tempTrHabits = database.compileStatement(TempHabitTrackerColumn.insertSql)
        } catch (e: Exception) {
            AppLogger.log("WLBalance.DB", "DBWlb: " + e.message)
        }
    }

    fun getAct(id: Int): Act? {
        var act: Act? = null
        var cursor: Cursor? = null
        try {
            // Filters on id alone; the table's primary key is (id, u_id), so the same id can exist
            // for several users, including user 0, which other queries accept next to the caller's
            // own id.
            cursor = database.rawQuery(
                AppLogger.formatString("select %s,%s,%s,%s,%s,%s,%s,%s,%s from %s where %s=?",
                    ActivityColumn.ID.columnName, ActivityColumn.NAME.columnName, ActivityColumn.AID.columnName, ActivityColumn.UID.columnName,
                    ActivityColumn.AUTO_FLAG.columnName, ActivityColumn.EXP_DUR.columnName, ActivityColumn.MAX_DUR.columnName,
                    ActivityColumn.UNLOCKED_LEVEL.columnName, ActivityColumn.UPD_DTTM.columnName, ActivityColumn.tableName, ActivityColumn.ID.columnName),
                arrayOf(id.toString()))
            // Only the first matching row is read; null is returned when there is none or when the
            // query throws, because the exception is logged and act keeps its initial null.
            if(cursor.moveToFirst()) {
                // Cursor columns follow the select list above, so the column order and the Act
                // constructor argument order must change together; readHabits relies on the same
                // order.
                act = Act(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getInt(4),
                    cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getLong(8))
            }
        } catch(e: Exception) {
            AppLogger.log("WLBalance.DB", "getAct: ${e.message}")
        } finally {
            closeCursor(cursor)
        }
        return act
    }

    /**
     * Runs ActivityColumn.joinSql with areaCode in its only placeholder, the user id, and returns
     * ids the user has in both Activity_t and Activity_Temp under the same id but with a different
     * name or area id. The result is null, not an empty list, when nothing matches or the query
     * fails, so callers must check for null.
     */
    fun findActIds(areaCode: Long): List<Int>? {
        var ids: ArrayList<Int>? = null
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(ActivityColumn.joinSql,
                arrayOf(areaCode.toString()))
            if (cursor.moveToFirst()) {
                ids = ArrayList()
                do {
                    // Only column 0 of ActivityColumn.SELECT_SQL is read, so the id must stay the
                    // first selected column.
                    ids.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            AppLogger.log("WLBalance.DB", ": ${e.message}")
        } finally {
            closeCursor(cursor)
        }
        return ids
    }


    /**
     * Ordinals are written to the status column of tracked sessions and compared as numbers
     * (finishAct treats anything above UNKNOWN as a known end), so reordering the constants
     * changes the meaning of stored rows.
     */
    enum class ActEndState {
        UNKNOWN,
        ENDED,
        COMPLETED,
        PAST;

        /**
         * Copy of ordinal: UNKNOWN 0, ENDED 1, COMPLETED 2, PAST 3.
         */
        val ordinalValue = ordinal
    }


    /**
     * The index is the value stored in the type column of daily notes: SLEEP_QUAL 1, WRAPUP 2,
     * REFLECTION 3, TO_DO 4, so the order of the constants must not change.
     */
    enum class NoteType {
        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO;
        val index: Int = ordinal
    }

    /**
     * Merges downloaded key/value rows from UserData_Temp into UserData_t for one user in three
     * steps: insert keys the user lacks locally, overwrite local keys whose temp copy is newer,
     * then combine the XP totals. The listed keys are never copied by the first two steps. Any
     * failure is logged and rethrown so the caller's transaction can roll back.
     */
    @Throws(IOException::class)
    fun syncUData(uid: Long) {
        var cursor: Cursor? = null
        try {
            // Keys excluded from both merge queries. XP and gemstones are handled separately at
            // the end of the method; the unsynced XP and pending activity keys keep their local
            // values.
            val arrayOf = arrayOf(
                "UData_XP",
                "UData_Unsync_XP",
                "UData_Gemstones",
                "PendAct_ActId",
                "PendAct_TotalPause",
                "PendAct_PauseDttm",
                "PendAct_StartDttm"
            )
            // Produces a quoted, comma-separated list such as 'UData_XP','UData_Unsync_XP' for the
            // not-in clauses; with no limit given, the truncated argument has no effect.
            val udataApplyToUnique = arrayOf.joinToString(
                separator = ",",
                prefix = "",
                postfix = "",
                transform = { "'$it'" },
                truncated = "..."
            )
            // The left join on (u_id, key) with the local key null selects temp rows that have no
            // local counterpart; they are copied with their temp timestamps.
            val s1 = AppLogger.formatString(
                "insert into %s(%s, %s, %s, %s)\n" +
                        "select %s, %s, %s, %s\n" +
                        "from %s left join %s using (%s, %s)\n" +
                        "where %s = ? and %s is null and %s not in (%s);",
                UserDataColumn.tableName,
                UserDataColumn.UID.columnName,
                UserDataColumn.KEY.columnName,
                UserDataColumn.VALUE.columnName,
                UserDataColumn.UPD_DTTM.columnName,
                UserDataTempColumn.UID.qualifiedName,
                UserDataTempColumn.KEY.qualifiedName,
                UserDataTempColumn.VALUE.qualifiedName,
                UserDataTempColumn.UPD_DTTM.qualifiedName,
                UserDataTempColumn.tableName,
                UserDataColumn.tableName,
                UserDataColumn.UID.columnName,
                UserDataColumn.KEY.columnName,
                UserDataColumn.UID.qualifiedName,
                UserDataColumn.KEY.qualifiedName,
                UserDataColumn.KEY.qualifiedName,
                udataApplyToUnique
            )
            // Bound with the user id, the only placeholder of the insert-select.
            database!!.execSQL(s1, arrayOf(uid.toString()))
            // The inner join on (u_id, key) keeps keys present in both tables, and the time
            // condition keeps those whose local upd_dttm is older than the temp one.
            val s2 = AppLogger.formatString(
                "select %s, %s, %s\n" +
                        "from %s inner join %s using (%s, %s)\n" +
                        "where %s = ? and %s < %s and %s not in (%s)",
                UserDataTempColumn.KEY.qualifiedName,
                UserDataTempColumn.VALUE.qualifiedName,
                UserDataTempColumn.UPD_DTTM.qualifiedName,
                UserDataTempColumn.tableName,
                UserDataColumn.tableName,
                UserDataTempColumn.UID.columnName,
                UserDataTempColumn.KEY.columnName,
                UserDataColumn.UID.qualifiedName,
                UserDataColumn.UPD_DTTM.qualifiedName,
                UserDataTempColumn.UPD_DTTM.qualifiedName,
                UserDataColumn.KEY.qualifiedName,
                udataApplyToUnique
            )
            cursor = database!!.rawQuery(s2, arrayOf(uid.toString()))
            // Rows are collected and the cursor closed before writing, so updateKeyVal never
            // writes to UserData_t while a cursor over the same rows is open.
            val arToApply: MutableList<Array<Any?>> = ArrayList()
            if (cursor.moveToFirst()) {
                do {
                    arToApply.add(arrayOf(cursor.getString(0), cursor.getString(1), cursor.getLong(2)))
                } while (cursor.moveToNext())
            }
            closeCursor(cursor)
            for (a in arToApply) {
                // A null key is skipped; keys are NOT NULL in the schema, so this only guards the
                // cast.
                val key = a[0] as String?
                if (key == null) continue
                val value = a[1] as String?
                val updateTime = a[2] as Long
                // Writes the temp value with the temp timestamp, so the local row ends up with the
                // same upd_dttm as the downloaded one.
                updateKeyVal(uid, key, value, updateTime)
            }

            // xT reads UserData_t after the merge above and xS reads UserData_Temp; each maps a
            // key to [value, upd_dttm].
            var xT = getUserData(uid.toInt(), false)
            var xS = getUserData(uid.toInt(), true)

            var unsyncXP = 0f
            // The !! throws when the local UData_Unsync_XP key is missing; the outer catch logs
            // and rethrows it.
            val us = xT["UData_Unsync_XP"]!![0]?.toString() ?: ""
            try {
                unsyncXP = us.toFloat()
            } catch (e: Exception) {
                e.message.toString()
            }
            // Element 1 is the upd_dttm of the row; the !! throws when the key is missing from
            // either table.
            val utXP = xT["UData_XP"]!![1] as Long
            val usXP = xS["UData_XP"]!![1] as Long
            val sXP = (xS["UData_XP"]!![0] as String?)?.toFloat() ?: 0f
            // True when the locally earned, not yet uploaded XP is at least the downloaded XP
            // total; it decides whether gemstones are copied from the temp table below.
            val upSync = unsyncXP >= sXP
            val updatedTime = max(utXP, usXP)
            AppLogger.formatString("syncXP=%.2f, unsyncXP=%.2f", sXP, unsyncXP)
            // The stored XP becomes downloaded XP plus unsynced local XP. Example: downloaded 12.5
            // and unsynced 3.0 give 15.5, written with the later of the two XP timestamps.
            unsyncXP += sXP
            updateKeyVal(uid, "UData_XP", unsyncXP.toString(), updatedTime)
            "updated xp=$unsyncXP"
            // When the downloaded XP is larger, the downloaded gemstone count is written locally
            // with its downloaded timestamp; a value that does not parse becomes 0.
            if (!upSync) {
                val avbl = xS["UData_Gemstones"]!![0]?.toString() ?: ""
                var gemstones = AppLogger.parseIntOrDefault(avbl, 0)
                val utGems = xS["UData_Gemstones"]!![1] as Long
                updateKeyVal(uid, "UData_Gemstones", gemstones.toString(), utGems)
            }
        } catch (e2: java.lang.Exception) {
            AppLogger.logError("WLBalance.DB", "syncUDatawithTemp: " + e2.message)
            // Rethrown so syncWithTemp, which runs this inside its transaction, ends without
            // marking the transaction successful.
            throw e2
        } finally {
            closeCursor(cursor)
        }
    }

    /**
     * Returns one WrapUp per day bucket that has both a wrap-up note and at least one tracked
     * session with act id 12, newest day first. Days are counted from startDttm rather than from
     * calendar midnight: a note at startDttm + 90000 falls into bucket 90000 / 86400 = 1. The text
     * is the day's latest wrap-up and the number is the summed session duration. An empty list
     * comes back on no match or failure.
     */
    fun getDailyWrapups(uid: Int?, startDttm: Long?, endDttm: Long?): List<WrapUp> {
        var cursor: Cursor? = null
        val records = ArrayList<WrapUp>()
        try {
            // Length of one day bucket in seconds.
            val noteTimeDuration = 86400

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
                DailyNoteColumn.TEXT.columnName,
                SessionColumn.DUR.columnName,
                DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.UPD_DTTM.columnName, startDttm, noteTimeDuration,
                DailyNoteColumn.tableName,
                DailyNoteColumn.UID.columnName,
                DailyNoteColumn.TYPE.columnName, NoteType.WRAPUP.index,
                DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.UPD_DTTM.columnName, startDttm, noteTimeDuration,
                DailyNoteColumn.tableName,
                DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.UID.columnName,
                DailyNoteColumn.TYPE.columnName, NoteType.WRAPUP.index,
                SessionColumn.tableName,
                DailyNoteColumn.UID.columnName, SessionColumn.UID.columnName,
                SessionColumn.ACTID.columnName, 12,
                SessionColumn.START_DTTM.columnName,
                SessionColumn.START_DTTM.columnName,
                SessionColumn.START_DTTM.columnName, startDttm, noteTimeDuration,
                DailyNoteColumn.TEXT.columnName)
            // Six placeholders: user, range start and range end for the note subquery, the user
            // for the note join, then range start and end for the sessions.
            cursor = database!!.rawQuery(
                s1, arrayOf(uid.toString(), startDttm.toString(), endDttm.toString(),
                    uid.toString(), startDttm.toString(), endDttm.toString()))
            // Because the outer query groups by text and note_day, a day whose latest timestamp is
            // shared by two notes with different texts yields two rows.
            if (cursor.moveToFirst()) {
                do {
                    records.add(
                        WrapUp(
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
     * Applies the temp tables to the main tables for one user inside one transaction, in the order
     * activities, tracked sessions, notes, user data, habits and habit tracker rows, then stamps
     * the account row. Any exception, including a missing account row, rolls every merge back.
     * Returns the count from syncTrackActsWithTemp, or -1 when that step failed or was not
     * reached; a count already obtained is still returned if a later step fails and the inserts
     * are rolled back.
     */
    fun syncWithTemp(uid: Long, s: WLBalance): Long {
        var updateStatement: SQLiteStatement? = null
        var total: Long = -1
        try {
            database!!.beginTransaction()
            syncActsWithTemp(uid)
            total = syncTrackActsWithTemp(uid)
            syncDNotesWithTemp(uid)
            syncUData(uid)
            syncHabitsWithTemp(uid)
            syncTrHabitsWithTemp(uid)
            // The downloaded save's section timestamps become the new sync stamps; a section
            // absent from the save is stamped -1, the schema's default for never synced.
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
            // Compiled per call and closed in finally, unlike the shared statements compiled in
            // init.
            updateStatement = database!!.compileStatement(s1)
            updateStatement.bindLong(1, oldUpdatedTimeActivity)
            updateStatement.bindLong(2, oldUpdatedTimeTrackedActivity)
            updateStatement.bindLong(3, oldUpdatedTimeDailyNote)
            updateStatement.bindLong(4, oldUpdatedTimeUserData)
            // Placeholder 5 clears the stale flag; placeholder 6 stamps upd_dttm with the current
            // time in seconds.
            updateStatement.bindLong(5, 0L)
            updateStatement.bindLong(6, Date().time / 1000)
            updateStatement.bindLong(7, oldUpdatedTimeHabits)
            updateStatement.bindLong(8, oldUpdatedTimeTrackedHabits)
            updateStatement.bindLong(9, uid)
            val rowsAffected = updateStatement.executeUpdateDelete()
            // No updated row means the account id does not exist; throwing here leaves the
            // transaction unmarked, so endTransaction rolls back all merges.
            if (rowsAffected > 0) database!!.setTransactionSuccessful() else throw Exception("failed down-sync")
        } catch (e: Exception) {
            AppLogger.logError("WLBalance.DB", "syncwithTemp: " + e.message)
        } finally {
            updateStatement?.close()
            // endTransaction commits only when setTransactionSuccessful ran within this
            // transaction.
            database?.endTransaction()
        }
        return total
    }

    /**
     * Loads one habit with its linked activity's name and durations. The left join accepts an
     * activity owned by the same user or by user 0 and leaves those columns null when none
     * matches. Returns null when the habit is missing or the query fails.
     */
    fun getHabit(uid: Int?, habitId: Int?): Habit? {
        var cursor: Cursor? = null
        try {
            val s1 = AppLogger.formatString(
                "select h.%s, h.%s, h.%s, h.%s, h.%s, a.%s, h.%s, h.%s, h.%s, h.%s, h.%s, h.%s, h.%s, a.%s, a.%s, h.%s\n" +
                        "from %s as h\n" +
                        "left join %s as a on h.%s=a.%s and (h.%s=a.%s or a.%s=0)\n" +
                        "where h.%s=? and h.%s=?;",
                HabitColumn.NAME.columnName,
                HabitColumn.PURPOSE.columnName,
                HabitColumn.OUTCOME.columnName,
                HabitColumn.AID.columnName,
                HabitColumn.ACT_ID.columnName,
                ActivityColumn.NAME.columnName,
                HabitColumn.STAT.columnName,
                HabitColumn.SCORE.columnName,
                HabitColumn.PEND_REWARD.columnName,
                HabitColumn.UPD_DTTM.columnName,
                HabitColumn.ACTIVE_DTTM.columnName,
                HabitColumn.END_DTTM.columnName,
                HabitColumn.SCORE_DTTM.columnName,
                ActivityColumn.EXP_DUR.columnName,
                ActivityColumn.MAX_DUR.columnName,
                HabitColumn.END_REASON.columnName,

                HabitColumn.tableName,
                ActivityColumn.tableName,

                HabitColumn.ACT_ID.columnName, ActivityColumn.ID.columnName,
                HabitColumn.UID.columnName, ActivityColumn.UID.columnName,
                ActivityColumn.UID.columnName,
                HabitColumn.UID.columnName,
                HabitColumn.ID.columnName
            )
            cursor = database!!.rawQuery(
                s1,
                arrayOf(uid.toString(), habitId.toString())
            )
            if (cursor.moveToFirst()) {
                val name = cursor.getString(0)
                val purpose = cursor.getString(1)
                val outcome = cursor.getString(2)
                val aid = cursor.getInt(3)
                val actId = cursor.getInt(4)
                // Column 5 is the joined activity name, not a habit column; it is null when no
                // activity matched.
                val habitName = cursor.getString(5)
                val stat = cursor.getInt(6)
                val score = cursor.getInt(7)
                val pendingReward = cursor.getInt(8)
                val updatedDttm = cursor.getLong(9)
                val activeDttm = cursor.getLong(10)
                val endDttm = cursor.getLong(11)
                val scoreDttm = cursor.getLong(12)
                val endReason = cursor.getString(15)
                val h = Habit(
                    habitId!!, uid!!, name, purpose, outcome, aid, actId,
                    habitName, stat, score, pendingReward, updatedDttm, activeDttm,
                    endDttm, scoreDttm, endReason)
                // Durations and history are filled separately, so a failure there is logged while
                // the habit itself is still returned.
                try {
                    h.expDur = cursor.getInt(13)
                    h.maxDur = cursor.getInt(14)
                    // History is loaded only for states from ACTIVE upward; earlier states get no
                    // log data.
                    if (h.stat >= ActivityState.ACTIVE.value) {
                        h.logData = getHabitHistory(h)
                    }
                } catch (e: java.lang.Exception) {
                    AppLogger.logError("WLBalance.DB", "getHabit: " + e.message)
                }
                return h
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logError("WLBalance.DB", "getHabit: " + e.message)
        } finally {
            closeCursor(cursor)
        }
        return null
    }

    /**
     * Returns the tracker rows of one habit with upd_dttm in [startDttm, endDttm), oldest first,
     * or an empty list on no rows or failure. evalActiveHabit and getHabitHistory depend on the
     * ascending order.
     */
    fun trackHabit(uid: Int?, habitId: Int?, startDttm: Long?, endDttm: Long?): List<HabitLogEntry> {
        var cursor: Cursor? = null
        val result = ArrayList<HabitLogEntry>()
        try {
            val s1 = AppLogger.formatString(
                "select %s,%s,%s,%s from %s where %s=? and %s=? and %s >=? and %s<? order by %s;",
                HabitTrackerColumn.DUR.columnName, HabitTrackerColumn.TARGET.columnName,
                HabitTrackerColumn.SCORE.columnName, HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.tableName, HabitTrackerColumn.UID.columnName, HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName, HabitTrackerColumn.UPD_DTTM.columnName, HabitTrackerColumn.UPD_DTTM.columnName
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


    /**
     * Empties all six temp tables; loadUpdatedUserData and dumpToTemp call it. Exceptions are
     * logged and swallowed, so a caller's transaction continues even if a delete failed, and the
     * tables after the failing one keep their rows.
     */
    fun truncateTemps() {
        try {
            val tableRowCount = HashMap<String, Int>()

            tableRowCount[ActivityTempColumn.tableName] = truncateActsStmt.executeUpdateDelete()
            tableRowCount[TrackedActTempColumn.tableName] = truncateTrackedActsStmt.executeUpdateDelete()
            tableRowCount[DailyNoteTempColumn.tableName] = truncateDNotesStmt.executeUpdateDelete()
            tableRowCount[UserDataTempColumn.tableName] = truncateUDataStmt.executeUpdateDelete()
            tableRowCount[TempHabitColumn.tableName] = truncateHabitsStmt.executeUpdateDelete()
            tableRowCount[TempHabitTrackerColumn.tableName] = truncateTrHabitsStmt!!.executeUpdateDelete()

            for ((key, value) in tableRowCount) {
                AppLogger.formatString("%s: truncate %d records", key, value)
            }
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "truncateTemps: ", AppLogger, "WLBalance.DB")
        }
    }

    fun updateActProgress(act: Act?, toDo: Int, stopTime: Long): Long {
        try {
            updateActStatement!!.bindLong(1, act!!.expDur.toLong())
            updateActStatement!!.bindLong(2, act.maxDur.toLong())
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
     * Updates the editable fields of a habit row in Habit_t, matched on habit id and user id; null
     * text fields are written as empty strings. The statement is compiled per call and always
     * closed. Returns the changed row count; failures are logged and rethrown so saveHabit's
     * transaction rolls back.
     */
    fun updateActRecord(act: Habit?, stopTime: Long): Long {
        var statement: SQLiteStatement? = null
        try {
            val sql = AppLogger.formatString(
                "update %s set %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? where %s=? and %s=?;",
                HabitColumn.tableName,
                HabitColumn.NAME.columnName, HabitColumn.AID.columnName, HabitColumn.PURPOSE.columnName,
                HabitColumn.OUTCOME.columnName, HabitColumn.ACT_ID.columnName, HabitColumn.STAT.columnName,
                HabitColumn.UPD_DTTM.columnName,
                HabitColumn.ID.columnName, HabitColumn.UID.columnName
            )

            statement = database!!.compileStatement(sql)
            statement.bindString(1, act!!.name.orEmpty())
            statement.bindLong(2, act.aid.toLong())
            statement.bindString(3, act.purpose.orEmpty())
            statement.bindString(4, act.outcome.orEmpty())
            statement.bindLong(5, act.actId.toLong())
            statement.bindLong(6, act.state.toLong())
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
     * Returns 0 unless startTime falls on day index 7. Otherwise it starts at 1 for the current
     * day and walks history from the newest entry backwards, adding one for each previous
     * consecutive day that has an entry with a positive score, until a gap or a count of 21. The
     * count is divided by 7 and turned into a power of two.
     */
    fun getHabitBonus(habit: Habit?, startTime: Long, skipLast: Boolean): Int {
        var historyRepeat = 0
        try {
            // Counts consecutive earlier days that have a scored entry (up to 21 in total);
            // every full week doubles the bonus.
            if (AppLogger.getDayOfWeekIndex(startTime) == 7) {
                val weekSize = 7
                val history = habit!!.history
                // skipLast drops the newest entry, which recordHabitAct sets when a row for this
                // day already exists. Example: 10 entries with skipLast give m = 8.
                var m = (if (history == null) 0 else history.size) - 1 - if (skipLast) 1 else 0
                // The window starts at yesterday's bounds; day[0] is inclusive and day[1]
                // exclusive in the check below.
                var day = AppLogger.getDayBounds(AppLogger.getDayStartSeconds(startTime, -1))
                historyRepeat = 1

                while (m >= 0) {
                    val ru = history!![m--]
                    // A null entry or one with a score of 0 or less maps to 0, which lies outside
                    // the window and ends the streak.
                    val repetedAt = if (ru != null && ru.score > 0) ru.updateTime else 0L

                    if (repetedAt in day[0] until day[1]) {
                        historyRepeat++
                        if (historyRepeat >= 21) break
                        // Moves the window to the day before the current one, so entries must sit
                        // on consecutive days to be counted.
                        day = AppLogger.getDayBounds(day[0] - 1)
                    } else {
                        break
                    }
                }

                // Worked values: a count of 6 gives 6 / 7 = 0 and no bonus; 7 to 13 give 1 and a
                // bonus of 2; 14 to 20 give 2 and a bonus of 4; the cap of 21 gives 3 and a bonus
                // of 8.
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
     * Loads tracker rows from the start of the habit's start day up to and including endTime, or
     * up to the end of today while the habit has no end time. An empty array is returned on
     * failure.
     */
    fun getHabitHistory(habit: Habit?): Array<HabitLogEntry> {
        var dbHistoryList = emptyArray<HabitLogEntry>()
        try {
            val rangeStart = AppLogger.getDayStartSeconds(habit!!.startTime, 0)
            // Example: endTime 5000 gives an exclusive bound of 5001, which keeps a row stamped
            // exactly at the end time.
            val rangeTo = if (habit.endTime > 0) habit.endTime + 1 else TimeRange.TODAY.getRange(0)[1]
            val habitHistory = trackHabit(habit.uid, habit.id, rangeStart, rangeTo)
            dbHistoryList = habitHistory.toTypedArray()
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "trackHabit: ", AppLogger, "WLBalance.DB")
        }
        return dbHistoryList
    }

    /**
     * Returns the newest tracker row of a habit with upd_dttm in [rangeStart, rangeTo), or null
     * when there is none; recordHabitAct uses it to choose between update and insert.
     */
    fun getHabitRecord(uid: Int?, habitId: Int?, rangeStart: Long?, rangeTo: Long?): HabitLogEntry? {
        var c: Cursor? = null
        var habitRecord: HabitLogEntry? = null
        try {
            val sql = AppLogger.formatString(
                "select %s,%s,%s,%s from %s " +
                        "where %s=? and %s=? and %s >=? and %s<? order by %s desc;",
                HabitTrackerColumn.DUR.columnName,
                HabitTrackerColumn.TARGET.columnName,
                HabitTrackerColumn.SCORE.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.tableName,
                HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName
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
     * Serialises every habit of the user as a JSON array of 17-element arrays. The element order
     * must match importTempHabits and TempHabitColumn.insertSql, because the rows come back
     * through the temp table in that positional order. Returns an empty JSON array for no rows and
     * null only when the query throws.
     */
    fun getJsonHabits(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null
        try {
            val query = AppLogger.formatString(
                ("select %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s " +
                        "\nfrom %s where %s = ?"), HabitColumn.ID.columnName, HabitColumn.UID.columnName,
                HabitColumn.NAME.columnName, HabitColumn.PURPOSE.columnName, HabitColumn.OUTCOME.columnName,
                HabitColumn.AID.columnName, HabitColumn.ACT_ID.columnName, HabitColumn.TRIGGER_ID.columnName,
                HabitColumn.TRIGGER_ORD.columnName,
                HabitColumn.STAT.columnName, HabitColumn.SCORE.columnName, HabitColumn.PEND_REWARD.columnName,
                HabitColumn.UPD_DTTM.columnName, HabitColumn.ACTIVE_DTTM.columnName, HabitColumn.END_DTTM.columnName,
                HabitColumn.SCORE_DTTM.columnName, HabitColumn.END_REASON.columnName,
                HabitColumn.tableName, HabitColumn.UID.columnName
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

    /**
     * Exports, for the last 365 days, the latest note per day bucket, type and user as [type,
     * text, user id, upd_dttm]. Buckets are counted from the start of that 365-day range. The
     * inner join back to DailyNote_t on type, user and timestamp recovers the text, so two notes
     * sharing the latest timestamp both appear. The order matches importTempDNotes.
     */
    fun getJsonDailyNotes(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null
        try {
            val day30 = TimeRange.TODAY.getRange(-365)[0]
            val query =
                AppLogger.formatString(("with dn as (" +
                        "\nselect ((%s-%d)/%d)[day_id], max (%s) [%s], %s, %s" +
                        "\nfrom %s where %s = ? and %s >= ?" +
                        "\ngroup by day_id, %s, %s )" +
                        "\nselect %s, %s, %s, %s" +
                        "\nfrom dn  inner join %s using (%s, %s, %s)"),
                    DailyNoteColumn.UPD_DTTM.columnName, day30, 86400,
                    DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                    DailyNoteColumn.TYPE.columnName, DailyNoteColumn.UID.columnName,
                    DailyNoteColumn.tableName,
                    DailyNoteColumn.UID.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                    DailyNoteColumn.TYPE.columnName, DailyNoteColumn.UID.columnName,
                    DailyNoteColumn.TYPE.qualifiedName, DailyNoteColumn.TEXT.qualifiedName,
                    DailyNoteColumn.UID.qualifiedName, DailyNoteColumn.UPD_DTTM.qualifiedName,
                    DailyNoteColumn.tableName,
                    DailyNoteColumn.UID.columnName, DailyNoteColumn.TYPE.columnName, DailyNoteColumn.UPD_DTTM.columnName
                )
            val jsonData: JSONArray = JSONArray()
            c = database!!.rawQuery(query, arrayOf(uid.toString(), day30.toString()))
            if (c.moveToFirst()) {
                do {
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
     * Exports all of the user's tracked sessions as [act id, user id, start, end, duration,
     * status], the order importTempTrackedActs binds into TrackedAct_Temp.
     */
    fun getJsonTrackedActs(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null

        try {
            val query =
                AppLogger.formatString("select %s, %s, %s, %s, %s, %s \nfrom  %s where %s=?",
                    SessionColumn.ACTID.columnName, SessionColumn.UID.columnName,
                    SessionColumn.START_DTTM.columnName, SessionColumn.END_DTTM.columnName,
                    SessionColumn.DUR.columnName, SessionColumn.STAT.columnName,
                    SessionColumn.tableName, SessionColumn.UID.columnName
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
     * Exports all habit tracker rows of the user as [habit id, user id, duration, target,
     * upd_dttm, score], the order importTempTrHabits binds into Habit_Tracker_Temp.
     */
    fun getJsonTrHabits(uid: Int?): String? {
        var data: String? = null
        var c: Cursor? = null

        try {
            val query = AppLogger.formatString("select %s, %s, %s, %s, %s, %s\nfrom %s where %s = ?",
                HabitTrackerColumn.HABIT_ID.columnName, HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.DUR.columnName, HabitTrackerColumn.TARGET.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName, HabitTrackerColumn.SCORE.columnName,
                HabitTrackerColumn.tableName, HabitTrackerColumn.UID.columnName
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


    /**
     * Inserts a habit with an explicit id; trigger fields, pending reward, active, end and score
     * times and end reason take their table defaults. A null name, purpose or outcome makes
     * bindString throw, and the unique (user_id, name) constraint rejects a duplicate name; both
     * are logged and rethrown. Returns the new rowid.
     */
    fun addNewHabit(habit: Habit?, id: Long, updDttm: Long): Long {
        var action: SQLiteStatement? = null
        try {
            action = database!!.compileStatement(
                Utils.formatString("insert into %s(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) values(?,?,?,?,?,?,?,?,?,?);",
                    HabitColumn.tableName, HabitColumn.ID.columnName,
                    HabitColumn.UID.columnName,
                    HabitColumn.NAME.columnName,
                    HabitColumn.AID.columnName,
                    HabitColumn.PURPOSE.columnName,
                    HabitColumn.OUTCOME.columnName,
                    HabitColumn.ACT_ID.columnName,
                    HabitColumn.STAT.columnName,
                    HabitColumn.UPD_DTTM.columnName,
                    HabitColumn.SCORE.columnName))
            action!!.bindLong(1, id)
            action.bindLong(2,habit!!.uid.toLong())
            action.bindString(3,habit.name)
            action.bindLong(4,habit.aid.toLong())
            action.bindString(5,habit.purpose)
            action.bindString(6,habit.outcome)
            action.bindLong(7,habit.actId.toLong())
            action.bindLong(8, habit.state.toLong())
            action.bindLong(9,updDttm)
            action.bindLong(10,habit.score.toLong())
            return action.executeInsert()
        }
        catch (e: Exception)
        {
            Utils.logError("WLBalance.DB", "addNewHabit: " + e.message)
            throw e
        }
        finally {
            if (action != null) action!!.close()
        }
    }
    /**
     * Returns the newest upd_dttm of the user's habit tracker rows, or -1 on any failure. The
     * statement is compiled per call and closed in finally.
     */
    fun getTrHabitLastUpdDttm(uid: Int?) : Long {
        var statement: SQLiteStatement? = null
        try {
            statement = database!!.compileStatement(
                Utils.formatString("select max(%s) from %s where %s=?", HabitTrackerColumn.UPD_DTTM.columnName,
                    HabitTrackerColumn.tableName,
                    HabitTrackerColumn.UID.columnName))
            statement.bindLong(1, uid!!.toLong())
            return statement.simpleQueryForLong()
        }
        catch (e: SQLiteDoneException) {
            return -1
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getTrHabitLastUpdDttm:" + e.message)
            return -1
        }
        finally {
            if(statement != null) statement!!.close()
        }
    }
    /**
     * Aggregates one activity's sessions that start in [daysBack, dTo): total duration, earliest
     * start, latest end and the largest expected duration of the joined activity, which may belong
     * to the user or to user 0. An aggregate without group by always yields one row, so an
     * interval is built even when no session matched.
     */
    fun getTrackedAct(uid: Int?, actId: Int?, daysBack: Long?, dTo: Long?): SleepInterval? {
        var cursor: Cursor? = null
        var timeInterval: SleepInterval? = null
        try {
            var sql: String = Utils.formatString("select sum(ta.%s), max(a.%s), min(ta.%s), max(ta.%s)\n" +
                    "from %s ta\n" +
                    "inner join %s a on (a.%s = ta.%s and a.%s in (0, ?))\n" +
                    "where ta.%s = ? and ta.%s = ? and ta.%s >= ? and ta.%s < ?;",
                    SessionColumn.DUR.columnName, ActivityColumn.EXP_DUR.columnName,
                    SessionColumn.START_DTTM.columnName, SessionColumn.END_DTTM.columnName,
                    SessionColumn.tableName, ActivityColumn.tableName,
                    ActivityColumn.ID.columnName, SessionColumn.ACTID.columnName,
                    ActivityColumn.UID.columnName, SessionColumn.UID.columnName,
                    SessionColumn.ACTID.columnName, SessionColumn.START_DTTM.columnName,
                    SessionColumn.START_DTTM.columnName)
            // Bound in placeholder order: user id for the activity owner, user id for the
            // sessions, activity id, range start, range end.
            var params: Array<String> = arrayOf(uid.toString(), uid.toString(), actId.toString(),
                    daysBack.toString(), dTo.toString())
            cursor = database!!.rawQuery(sql, params)
            if (cursor.moveToFirst()) {
                var end: Long = cursor.getLong(3)
                // A latest end at or past dTo is pulled back one day. Example: dTo 172800 and end
                // 172800 give end 86400.
                if(end >= dTo!!)
                    end -= 86400
                timeInterval = SleepInterval(actId!!,null, 0,
                    cursor.getLong(2), end, cursor.getInt(0) , 0,0)
                timeInterval.expectedDuration = cursor.getInt(1)
            }
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getTrackedAct: " + e.message)
        }
        finally {
            closeCursor(cursor)
        }
        return timeInterval
    }
    /**
     * Reads every row but keeps only the last one, so with several rows the final row wins; null
     * when the cursor is empty. The column order must follow loadAccountById's select list, and a
     * null cursor throws at the !!.
     */
    fun readEntry(cursor: Cursor?): UserAccount? {
        var account: UserAccount? = null
        if (cursor!!.moveToFirst()) {
            do {
                account = UserAccount(cursor.getInt(0),
                    cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4))
                account.wlbSavedDttm = cursor.getLong(5)
                account.uactSyncDttm = cursor.getLong(6)
                account.tractSyncDttm = cursor.getLong(7)
                account.dnoteSyncDttm = cursor.getLong(8)
                account.udataSyncDttm = cursor.getLong(9)
                account.stale = cursor.getInt(10)
                account.habSyncDttm = cursor.getLong(11)
                account.trhabSyncDttm = cursor.getLong(12)
            } while (cursor.moveToNext())
        }
        return account
    }
    /**
     * Returns key -> [value, upd_dttm] for the user's keys matching 'UData_%', from UserData_Temp
     * when tempWhereIsLifeCond is true and from UserData_t otherwise. In LIKE the underscore
     * matches any single character. An empty map is returned on failure.
     */
    fun getUserData(uid: Int?, tempWhereIsLifeCond: Boolean) : Map<String, Array<Any>> {
        val result = HashMap<String, Array<Any>>()
        var cursor: Cursor? = null
        try {
            var sql: String = Utils.formatString("select %s, %s, %s from %s where %s = ? and %s like '%s';",
                UserDataColumn.KEY.columnName, UserDataColumn.VALUE.columnName,
                UserDataColumn.UPD_DTTM.columnName,
                if (tempWhereIsLifeCond) UserDataTempColumn.tableName else UserDataColumn.tableName,
                UserDataColumn.UID.columnName, UserDataColumn.KEY.columnName,
                "UData_%")
            var params: Array<String> = arrayOf(uid.toString())
            cursor = database!!.rawQuery(sql, params)
            if (cursor.moveToFirst()) {
                do {
                    result.put(cursor.getString(0), arrayOf<Any>(cursor.getString(1), cursor.getLong(2)))
                } while (cursor.moveToNext())
            }
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getUserData: " + e.message)
        }
        finally {
            closeCursor(cursor)
        }
        return result
    }
    /**
     * Returns the newest activity upd_dttm when it is later than lastCheckedDttm. Otherwise it
     * returns 0 if the user has activities absent from Activity_Temp and -1 if not. Example:
     * lastChecked 500 and newest 700 give 700; newest 400 with two unmatched rows gives 0. The
     * temp table must still hold the last download when this runs.
     */
    fun checkActUpdated(uid: Int?, lastCheckedDttm: Long) : Long {
        var lastUpdDttm = -1L
        try {
            actLastUpdStatement!!.bindLong(1, uid!!.toLong())
            lastUpdDttm = actLastUpdStatement!!.simpleQueryForLong()
        }
        catch (e: SQLiteDoneException) {
            lastUpdDttm = -1L
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getActLastUpdDttm:" + e.message)
            lastUpdDttm = -1L
        }
        try {
            // A -1 from a failed first query also lands here, so the temp comparison still decides
            // the result.
            if(lastUpdDttm <= lastCheckedDttm) {
                actUpdatedStatement!!.bindLong(1, uid!!.toLong())
                return if(actUpdatedStatement!!.simpleQueryForLong()>0) {
                    0
                } else -1
            }
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "checkActUpdated: " + e.message)
        }
        return lastUpdDttm
    }
    /**
     * Same contract as checkActUpdated for daily notes, except that the temp comparison only looks
     * at notes from the last 365 days.
     */
    fun checkDNoteUpdated(uid: Int?, lastCheckedDttm: Long) : Long {
        var lastUpdDttm = -1L
        try {
            dNoteLastUpdStatement!!.bindLong(1, uid!!.toLong())
            lastUpdDttm = dNoteLastUpdStatement!!.simpleQueryForLong()
        }
        catch (e: SQLiteDoneException) {
            lastUpdDttm = -1L
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getDNoteLastUpdDttm:" + e.message)
            lastUpdDttm = -1L
        }
        try {
            if(lastUpdDttm <= lastCheckedDttm) {
                dNoteCheckStatement!!.bindLong(1, uid!!.toLong())
                // The second parameter is the lower date bound, taken from
                // TimeRange.TODAY.getRange(-365).
                dNoteCheckStatement!!.bindLong(2, TimeRange.TODAY.getRange(-365)[0])
                return if (dNoteCheckStatement!!.simpleQueryForLong()>0) {
                    0
                } else -1
            }
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "checkDNoteUpdated: " + e.message)
        }
        return lastUpdDttm
    }
    /**
     * Adds incval to a numeric text value and stamps the current time in seconds. Returns the
     * number of rows changed, so 0 means the key does not exist and, unlike updateKeyVal, nothing
     * is inserted; -1 means the statement failed. Example: stored 12.5 plus 0.5 is written back as
     * the text 13.0.
     */
    fun incUserDataFloat(uid: Int, key: String, incval: Float): Long {
        try {
            incFloatStatement!!.bindDouble(1,incval.toDouble())
            // Timestamps are seconds, Date().time divided by 1000, like every upd_dttm this class
            // writes.
            incFloatStatement!!.bindLong(2, Date().time/1000)
            incFloatStatement!!.bindString(3, key)
            incFloatStatement!!.bindLong(4,uid.toLong())
            return incFloatStatement!!.executeUpdateDelete().toLong()
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "incUserData: " + e.message)
            return -1
        }
    }
    /**
     * Same contract as checkActUpdated for habits; the newest time of each habit is the later of
     * its active_dttm and upd_dttm.
     */
    fun checkHabitUpdated(uid: Int?, lastCheckedDttm: Long) : Long {
        var lastUpdDttm = -1L
        try {
            habitLastUpdStatement!!.bindLong(1, uid!!.toLong())
            lastUpdDttm = habitLastUpdStatement!!.simpleQueryForLong()
        }
        catch (e: SQLiteDoneException) {
            lastUpdDttm = -1L
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getHabitLastUpdDttm:" + e.message)
            lastUpdDttm = -1L
        }
        try {
            if(lastUpdDttm <= lastCheckedDttm) {
                habitCheckStmt.bindLong(1, uid!!.toLong())
                return if(habitCheckStmt.simpleQueryForLong()>0) {
                    0
                } else -1
            }
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "checkHabitUpdated: " + e.message)
        }
        return lastUpdDttm
    }
    /**
     * Integer twin of incUserDataFloat: the stored text is cast to integer, incremented and stored
     * back as text, so 7 plus 3 becomes 10.
     */
    fun incUserDataLong(uid: Int, key: String, incval: Long): Long {
        try {
            incLongStatement!!.bindLong(1,incval)
            incLongStatement!!.bindLong(2, Date().time/1000)
            incLongStatement!!.bindString(3, key)
            incLongStatement!!.bindLong(4,uid.toLong())
            return incLongStatement!!.executeUpdateDelete().toLong()
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "incUserData: " + e.message)
            return -1
        }
    }
    /**
     * Compares the package's lastUpdateTime with the value stored under App_Pack_Install_Dttm for
     * user 0. A missing value is inserted and a smaller one replaced, and in both cases
     * recoverAppState runs. An equal or larger stored value means nothing changed.
     */
    fun checkNewInstall() {
        var lastUpdateTime: Long = 0L
        var lastInstallDttm = 0L
        val dttmStr: String
        try {
            val pm = context!!.getPackageManager()
            val info = pm.getPackageInfo(context!!.getPackageName(), 0)
            // PackageInfo.lastUpdateTime is in milliseconds since the epoch, while the key's own
            // upd_dttm below is written in seconds.
            lastUpdateTime = info.lastUpdateTime
            // Read in the same try, so a missing package returns before any write.
            dttmStr = getUDataByKey(0,"App_Pack_Install_Dttm")
        }
        catch (e: PackageManager.NameNotFoundException) {
            Utils.logError("WLBalance.DB", "checkNewInstall: " + e.message)
            return
        }
        // A missing or non-numeric stored value leaves lastInstallDttm at 0, which is treated as a
        // first install.
        try { lastInstallDttm = dttmStr.toLong() } catch (e: Exception){ }
        try {
            var newInstall: Boolean
            if(lastInstallDttm==0L) {
                newInstall = true
                insertKeyVal(0,"App_Pack_Install_Dttm", lastUpdateTime.toString(), Date().time/1000)
            }
            else {
                if(lastInstallDttm < lastUpdateTime) {
                    newInstall = true
                    updateKeyVal(0, "App_Pack_Install_Dttm",
                            lastUpdateTime.toString(), Date().time/1000)
                } else {
                    newInstall = false
                    Utils.formatDttmShortMs(lastUpdateTime, false)
                }
            }
            if(newInstall) {
                Utils.formatString("checkNewInstall - last install: %s, new install: %s",
                        Utils.formatDttmShortMs(lastInstallDttm, false),
                        Utils.formatDttmShortMs(lastUpdateTime, false))
                // Runs only after the stored install time was written, so a later call with the
                // same package time does not repeat it.
                recoverAppState()
            }
        }
        catch (e: PackageManager.NameNotFoundException) {
            Utils.logError("WLBalance.DB", "checkNewInstall: " + e.message)
        }
    }
    /**
     * Same contract as checkActUpdated for tracked sessions; the temp comparison matches sessions
     * on user, start and end.
     */
    fun checkTrackedActUpdated(uid: Int?, lastCheckedDttm: Long) : Long {
        var lastUpdDttm = -1L
        try {
            trackedActLastUpdStatement!!.bindLong(1, uid!!.toLong())
            lastUpdDttm = trackedActLastUpdStatement!!.simpleQueryForLong()
        }
        catch (e: SQLiteDoneException) {
            lastUpdDttm = -1L
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getTrackedActLastUpdDttm:" + e.message)
            lastUpdDttm = -1L
        }
        try {
            if(lastUpdDttm <= lastCheckedDttm) {
                trackedActCheckStmt.bindLong(1, uid!!.toLong())
                return if(trackedActCheckStmt.simpleQueryForLong()>0) {
                    0
                } else -1
            }
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "checkTrackedActUpdated: " + e.message)
        }
        return lastUpdDttm
    }
    /**
     * Same contract as the other check methods, for habit tracker rows. The day-grouping statement
     * is compiled per call from TempHabitTrackerColumn.dayStreakSql and closed in finally on every
     * return path.
     */
    fun checkTrackedHabitUpdated(uid: Int?, lastCheckedDttm: Long): Long {
        var statement: SQLiteStatement? = null
        try {
            var lastUpdDttm = -1L
            try {
                lastUpdDttm = getTrHabitLastUpdDttm(uid)
            }
            catch (e: Exception) {
                Utils.logError("WLBalance.DB", "checkTrackedHabitUpdated: " + e.message)
                return -1
            }
            try {
                if(lastUpdDttm <= lastCheckedDttm)
                {
                    statement = database!!.compileStatement(
                            TempHabitTrackerColumn.dayStreakSql)
                    // Binds the user id and the start of the 365-day window, the two placeholders
                    // of dayStreakSql.
                    statement!!.bindLong(1, uid!!.toLong())
                    statement.bindLong(2, TimeRange.TODAY.getRange(-365)[0])
                    return if (statement.simpleQueryForLong()>0) {
                        0
                    } else -1
                }
            }
            catch (e: Exception) {
                Utils.logError("WLBalance.DB", "checkTrackedHabitUpdated: " + e.message)
                return lastUpdDttm
            }
            return lastUpdDttm
        }
        finally {
            if(statement != null) statement!!.close()
        }
    }


    /**
     * Returns key -> value for the keys starting with keyGroup, for the id passed as dattm, which
     * fills the user id placeholder of selectPairsSql. A null keyGroup becomes the text null
     * followed by %. LIKE treats an underscore inside the group as a single-character wildcard. An
     * empty map is returned on failure.
     */
    fun queryKvByKeyGroup(keyGroup: String?, dattm: Int?): MutableMap<String, String> {
        val keyVals: MutableMap<String, String> = HashMap<String, String>()
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(UserDataColumn.selectPairsSql,
                arrayOf(keyGroup + "%", dattm.toString()))
            if (cursor.moveToFirst()) {
                do {
                    val key: String = cursor.getString(0)
                    val value: String = cursor.getString(1)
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

    /**
     * Like queryKvByKeyGroup but keeps only keys whose upd_dttm lies in [h1, h2); loadUAData uses
     * it so daily counters written outside the given bounds count as absent.
     */
    fun queryKvGroupByDttm(keyGroup: String?, dattm: Int, h1: Long, h2: Long): MutableMap<String, String> {
        val keyVals: MutableMap<String, String> = HashMap<String, String>()
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(
                UserDataColumn.selectRangeSql,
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

    /**
     * Scores one day's tracked activity for a habit inside a transaction. Meeting the target
     * scores 2, plus getHabitBonus on day index 7. The row for that day is updated if one exists
     * within days, else inserted. Only a score higher than the existing one recomputes the habit
     * total, and reaching 254 tracked days ends the habit. Any exception rolls back every write.
     */
    fun recordHabitAct(hab: Habit?, tAct: SleepInterval?, days: Array<Long>?) {
        // days: range used to look up an existing habit record
        try {
            database!!.beginTransaction()
            val actDuration    = tAct!!.duration
            val targetDuration = tAct.targetDuration
            val userId  = hab!!.userId
            val habitId = hab.habitId

            val existing = getHabitRecord(userId, habitId, days!![0], days[1])
            // -9999 stands for no existing row, so any new score, even 0, counts as an
            // improvement.
            val eScore   = existing?.score ?: -9999
            var score    = 0
            if (actDuration >= targetDuration) {
                score = 2
                val tDow = WorkLifeUtils.getDayOfWeekIndex(tAct.startDttm)
                if (tDow == 7) {
                    // existing != null tells getHabitBonus to skip the newest history entry, the
                    // one for this day.
                    score += getHabitBonus(hab, tAct.startDttm, existing != null)
                }
            }

            // The row is stamped at the activity's end, capped at the last second of its start
            // day. Example: a day ending at 86400, start 1000 and duration 90000 give min(91000,
            // 86399) = 86399.
            val day2 = minOf(tAct.startDttm + tAct.duration, WorkLifeUtils.getDayBounds(tAct.startDttm)[1] - 1L)
            if (existing != null) {
                // The update covers every row of the habit within days, so the existing row takes
                // the new duration, target, score and stamp.
                updateHabitAct(userId, habitId, actDuration, targetDuration, score, day2, days)
            } else {
                // A new row is inserted only when none exists within days, so this method writes
                // at most one row per day range.
                insertHabitAct(userId, habitId, actDuration, targetDuration, score, day2)
            }

            if (score > eScore) {
                // Recomputes the habit score from all its tracker rows; see updateHabitScore.
                updateHabitScore(userId, habitId, day2)
                "recorded habit act & updated score: ${tAct.describe(context)}"
                // end habit if maximum tracked days reached
                if (hab.trackedDays(day2) >= 254) {
                    // The habit is reloaded so endHabit works on the stored values; the !! throws
                    // if it is gone, which rolls back the transaction.
                    val actV = getHabit(userId,habitId)!!
                    actV.state  = ActivityState.TERMINATED.value
                    actV.endReason = context!!.getString(R.string.hab_end_reason_max_track)
                    // Ends on the last second of the day the limit was reached.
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

    /**
     * Replaces the contents of all temp tables with a downloaded save in one transaction. Returns
     * the number of rows inserted, or -1 on failure. The import methods catch their own errors and
     * return the count so far, so a malformed row stops its section but does not prevent the
     * commit.
     */
    fun dumpToTemp(save: WLBalance?): Long {
        // dump data into the temporary tables
        var updatedCnt = 0L
        try {
            database!!.beginTransaction()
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

    /**
     * Restarts the tracking service for user 1 when that user still has a pending activity that
     * has not ended, then sets the reminders again. getPendAct may itself finish an expired
     * activity before this check.
     */
    fun recoverAppState() {
        // resume tracking of a pending activity
        try {
            val pendAct = getPendAct(1)
            if(pendAct != null && !pendAct.isEnded()) {
                // restart activity tracking service
                val svc = PendActTrackService.Companion
                // Skips the start when the service already runs, so a second call does not start
                // it twice.
                if(!svc.isRunning(context!!))
                    svc.start(context, pendAct,0)
            }
            notifyUnlockedFeatures()
        } catch(ex: Exception) {
            ExceptionLogger.log(ex, "recoverAppState: ", WorkLifeUtils, "WLBalance.DB")
        }
    }

    /**
     * Sets the end time to now when none is set, picks the final state from score and streak,
     * writes it through updateHabitPhase and returns the habit reloaded from the database, or null
     * on failure. A score of 0 or less always ends as TERMINATED; otherwise 90 or more streak days
     * give COMPLETE, 21 to 89 give FORMED and fewer give TERMINATED.
     */
    fun endHabit(inHabit: Habit?): Habit? {
        try {
            if(inHabit!!.endDttm <= 0)
                inHabit.endDttm = Date().time / 1000

            var finState = ActivityState.TERMINATED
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

    /**
     * Brings an active habit's tracking up to date in one transaction: each fully missed day since
     * the last tracked day gets a penalty row, the score is recomputed, and the habit ends when it
     * misses too many days, its score drops below 1 or it passes 254 tracked days. Returns the
     * reloaded habit, or the input when it was already evaluated up to day2 or an exception
     * occurred.
     */
    fun evalActiveHabit(inHabit: Habit?, tStartDttm: Long): Habit? {
        // tStartDttm: optional start dttm param to recompute past habit scores
        // returns updated Habit object, or the given one if nothing was updated

        // check habit score from the last tracked day up to today
        try {
            database!!.beginTransaction()
            val today = TimeRange.TODAY
            val todayDays = today.getRange(-1)
            // The default evaluation bound is the start of TimeRange.TODAY.getRange(-1); a
            // positive tStartDttm replaces it with the start of that timestamp's day.
            var day2 = todayDays[0]
            if(tStartDttm > 0)
                day2 = WorkLifeUtils.getDayStartSeconds(tStartDttm, 0)
            val lastDay = WorkLifeUtils.getDayStartSeconds(inHabit!!.lastTrackedDttm, 0)
            val lastRec = if (inHabit.trackedRecords?.isNotEmpty() == true) inHabit.trackedRecords?.get(inHabit.trackedRecords!!.size - 1) else null
            // bail out if already evaluated up to day2
            if(lastDay >= day2 && lastRec?.score != 0)
                // Returned unchanged when the last tracked day is at or after day2 and the newest
                // record's score is not 0; a missing record also passes the second test, because
                // null differs from 0.
                return inHabit

            // compute last full day tracked, adjust start / end days
            val day1: Long
            // Records are read from three days before the last tracked day, or from the habit's
            // start day when nothing has been tracked since it started, so trailing zero-score
            // rows before the gap can be counted.
            if(inHabit.lastTrackedDttm >= inHabit.startDttm)
                day1 = WorkLifeUtils.getDayStartSeconds(inHabit.lastTrackedDttm, -3)
            else
                day1 = WorkLifeUtils.getDayStartSeconds(inHabit.startDttm, 0)
            // Without tStartDttm the upper bound becomes the start of today, so today itself is
            // never penalised.
            day2 = if(tStartDttm > 0) day2 else today.getRange(0)[0]
            val tRecs = trackHabit(inHabit.userId, inHabit.habitId, day1, day2)
            // Whole days between the last tracked day and day2, rounded. Example: lastDay D and
            // day2 D + 3 days give 3, so the 2 days after D up to the day before day2 are unset.
            val fullDays = Math.round((day2 - lastDay) * 1.0f / 86400)
            var lastUnsetDays = maxOf(0,fullDays - 1)
            var lastUnsetCnt = 0
            // Counts the newest records that scored 0 or less, stopping at the first positive one.
            for(ix in tRecs.size - 1 downTo 0) {
                // count unset days until last set
                val tRec = tRecs[ix]
                if(tRec != null && tRec.score > 0)
                    break
                lastUnsetCnt++
            }
            val chance = lastUnsetDays + lastUnsetCnt
            // chance adds missed days to trailing bad records; above 3 the penalty period is cut
            // so the two together reach 4, the habit is terminated and day2 moves to the day after
            // the last penalised day. Example: 5 missed days and 1 bad record give 6, so 3 days
            // are penalised and day2 becomes lastDay + 4 days.
            if(chance > 3){
                // anything worse than 3 days end period at 4th
                lastUnsetDays = 3 - lastUnsetCnt + 1
                day2 = WorkLifeUtils.getDayStartSeconds(lastDay, lastUnsetDays + 1)
                inHabit.state  = ActivityState.TERMINATED.value
                inHabit.endReason = context!!.getString(R.string.hab_end_reason_many_missed)
            }
            // Penalties grow fivefold: with no trailing bad record the first missed day scores -1,
            // the next -5, then -25; with one bad record they start at -5. Two missed days with
            // none give -1 and -5, a total of -6.
            var bump = (5.0).pow(lastUnsetCnt).toInt() * -1
            var updates = 0
            if(lastUnsetDays > 0) {
                for(offs in 1..lastUnsetDays) {
                    var tDay = WorkLifeUtils.getDayStartSeconds(lastDay, offs)
                    // A penalty day before the habit's start is clamped to the start time.
                    tDay = if(tDay < inHabit.startDttm) inHabit.startDttm else tDay
                    // Penalty rows carry zero duration and zero target.
                    insertHabitAct(inHabit.userId,inHabit.habitId,0,0,bump,tDay)
                    updates += bump
                    bump *= 5
                }
            }

            // habit terminated due to low score or max tracking allowed reached
            val habScore = inHabit.score + updates
            // habScore is the score before this run plus the new penalties; below 1 the habit ends
            // for a low score. Example: a score of 10 with -6 leaves 4 and the habit stays active.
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
            if(updates < 0) {
                if(dHighs < inHabit.lastTrackedDttm)
                    dHighs = minOf(inHabit.lastTrackedDttm + 1L, WorkLifeUtils.getDayBounds(inHabit.lastTrackedDttm)[1] - 1L)
                updateHabitScore(inHabit.userId, inHabit.habitId, dHighs) // updates habit score
            }
            // States above ACTIVE come from the termination branches above or were already set;
            // endHabit recomputes the final state, so a habit terminated here can still end as
            // FORMED or COMPLETE when its score is positive and its streak long enough.
            if (inHabit.state > ActivityState.ACTIVE.value) {
                // finish habit & update score
                inHabit.endDttm = dHighs
                inHabit.score = habScore
                endHabit(inHabit)
            }
            database!!.setTransactionSuccessful()
            // On success the habit is reloaded so callers see the stored score and state; on
            // exception the transaction is rolled back and the in-memory habit, possibly already
            // changed, is returned.
            return getHabit(inHabit.userId, inHabit.habitId)
        } catch(ex: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "evalActiveHabit: ${ex.message}")
        } finally {
            database?.endTransaction()
        }
        return inHabit
    }

    /**
     * Inserts a habit when its habitId is 0 or less, using the user's highest habit id plus 1, and
     * updates it otherwise. The transaction is committed only when the result is positive: a rowid
     * for an insert, a changed row count for an update. Example: a highest id of 4 gives id 5, and
     * a user with no habits gets 1. Returns -1 on failure.
     */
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
            if(finV > 0)
                database!!.setTransactionSuccessful()
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "saveHabit: " + e.message)
        } finally {
            database!!.endTransaction()
        }
        return finV
    }

    /**
     * Ends the user's pending activity: records it as a tracked session, resets the four PendAct_
     * keys to -1 and credits XP for known end states. Returns [activity name, XP earned, user id];
     * the user id becomes -1 when the transaction throws. Without a pending activity nothing is
     * written and the defaults are returned. A successful finish then evaluates a linked habit.
     */
    fun finishAct(userId: Int, endState: Int, inPend: PendingAction?): List<Any> {
        // remove from pending activities
        var pendAct: PendingAction?
        var actUID = 0
        var xpEarned = 0f       // XP earned
        // The result holds the act name, the XP earned and userId. userId becomes -1 when the
        // transaction throws.
        val endAct   = arrayOf<Any>("", xpEarned, userId)
        pendAct = inPend ?: queryPendAct(userId)  // lookup provided pending activity
        if (pendAct != null) {
            try {
                database!!.beginTransaction()
                var pauseTime = 0   // pause time in seconds
                // For an open activity the pause time is computed up to now.
                pauseTime = pendAct.getPauseTime(0)
                val currentDttm = Date().time / 1000
                // use currentTime as end if not ended
                var actPastWorkTime = if(pendAct.isEnded()) pendAct.endDttm
                                      else currentDttm
                // With UNKNOWN, used for activities that ran out of time, the end is taken as the
                // last working moment and the pause time is recomputed up to it.
                if(endState == ActEndState.UNKNOWN.ordinalValue) {
                    // past activity end state is unknown
                    actPastWorkTime = pendAct.lastWorkDttm()
                    pauseTime = pendAct.getPauseTime(actPastWorkTime)
                }
                // actUID also gates checkLinkedAct at the end; it is reset to 0 on failure so no
                // habit is evaluated.
                actUID = pendAct.actUid
                val startDttm = pendAct.startDttm
                // record tracked activity, then remove pend activity & reset props
                if (insertTrackedAct(
                        userId,
                        actUID,
                        pauseTime,
                        startDttm,
                        actPastWorkTime,
                        endState
                    ) > 0
                    && updateKeyVal(
                        userId.toLong(),
                        "PendAct_ActId",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                    && updateKeyVal(
                        userId.toLong(),
                        "PendAct_TotalPause",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                    && updateKeyVal(
                        userId.toLong(),
                        "PendAct_PauseDttm",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                    && updateKeyVal(
                        userId.toLong(),
                        "PendAct_StartDttm",
                        (-1).toString(),
                        currentDttm
                    ) > 0
                ) {
                    // Reached only when the session insert and all four key resets succeeded,
                    // since && stops at the first result of 0 or less. pauseTime was passed to
                    // insertTrackedAct as the session duration.
                    endAct[0] = pendAct.actName.orEmpty()
                    // add earned XP to user data
                    xpEarned = toHourFraction(pauseTime)
                    // XP is pauseTime / 600 through toHourFraction, so 1800 gives 3.0. It is added
                    // to both the total and the unsynced counter only for end states above
                    // UNKNOWN, and reported only if both increments changed a row.
                    if (endState > ActEndState.UNKNOWN.ordinalValue
                        && incUserDataFloat(userId, "UData_XP", xpEarned) > 0
                        && incUserDataFloat(userId, "UData_Unsync_XP", xpEarned) > 0
                    ) {
                        endAct[1] = xpEarned
                    }
                }
                // Marked successful whether or not the chained writes all succeeded; only an
                // exception rolls back.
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
            // Runs after the transaction has ended, so habit evaluation starts its own
            // transactions.
            checkLinkedAct(userId, actUID, pendAct!!.startDttm)

        return endAct.toList()
    }

    /**
     * Saves a TO_DO note for user activId: when a note exists in [noteDay, entityId) it is
     * updated, otherwise a new note is inserted with the current time. Returns the changed row
     * count or the rowid, or -1 on failure.
     */
    fun saveDNote(activId: Int, note: String, noteDay: Long, entityId: Long): Long {
        var finResult: Long = -1
        try {
            val noteType = NoteType.TO_DO.index
            val currentDttm = Date().time / 1000
            val existingNote = getDNote(activId, noteType, noteDay, entityId)
            // updateDNote only touches notes inside today's bounds, so an existing note found on
            // another day is left unchanged.
            finResult = if (existingNote.isNotEmpty()) updateDNote(activId, noteType, note, currentDttm) else
                insertDNote(activId, noteType, note, currentDttm)
        } catch (ex: java.lang.Exception) {
            ExceptionLogger.log(ex,"saveDNote: ", WorkLifeUtils,"WLBalance.DB")
        }
        return finResult
    }

    /**
     * Writes a save's section timestamps and saved time to the account row, then resets
     * UData_Unsync_XP to 0.0. Returns true only if both writes changed a row. Every section of the
     * save must be present: a missing one throws at its !!, is logged, and false is returned.
     */
    fun finishDataSync(uid: Int?, save: WLBalance?): Boolean {
        // finish sync session
        var finV = false
        var sqlStmt: SQLiteStatement? = null
        try {
            val updColList = WorkLifeUtils.formatString(
                "update %s set %s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? where %s=?",
                *arrayOf<Any>(SyncTable.tableName,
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
            // Placeholders follow the set list: saved time, then the activity, tracked activity,
            // note, user data, habit and habit tracker stamps, then the account id.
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


    /**
     * Loads user 1's account for today; when it exists, the three reward reminders are set and the
     * weekly summary reminder is anchored at the user's earliest session end, otherwise at the
     * current time.
     */
    fun notifyUnlockedFeatures() {
        try {
            val bounds = TimeRange.TODAY.getRange(0)
            val uAData = loadUAData(1, bounds[0], bounds[1])
            var oDttm = Date().time / 1000L
            if (uAData != null) {
                val oldestUADttm = getOldestDttm(uAData.userId)
                oDttm = oldestUADttm
                NotificationJob.setRewardReminder(context!!, 2001, BalancePeriod.SLEEP, true)
                NotificationJob.setRewardReminder(context!!, 2002, BalancePeriod.WRAPUP, true)
                NotificationJob.setRewardReminder(context!!, 2003, BalancePeriod.REFLECTION, true)
            }
            // The weekly summary reminder is set even when the account does not exist.
            NotificationJob.setWeeklySummaryReminder(context!!, oDttm, true)
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "setUnlockedFeatureNotifications: ${e.message}")
        }
    }

    /**
     * Writes the stale flag of an account: 1 when clearStale is true, 0 otherwise. Returns the
     * changed row count, 0 on failure.
     */
    fun stampStale(uId: Int?, clearStale: Boolean = false): Long {
        var result = 0L
        var boundI = 1
        try {
            stampStaleStmt!!.bindLong(boundI++, if (clearStale) 1L else 0L)
            stampStaleStmt!!.bindLong(boundI, uId!!.toLong())
            result = stampStaleStmt!!.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "stampStale: ${e.message}")
        }
        return result
    }
    /**
     * Returns the newest note text of a type for a user within [from, to), or an empty string when
     * no note exists or the query fails.
     */
    fun getDNote(uid: Int, noteType: Int, from: Long, to: Long): String {
        var result: String
        try {
            // Bound in order: note type, user id, range start, range end.
            dNoteSelectStmt.bindLong(1, noteType.toLong())
            dNoteSelectStmt.bindLong(2, uid.toLong())
            dNoteSelectStmt.bindLong(3, from)
            dNoteSelectStmt.bindLong(4, to)
            result = dNoteSelectStmt.simpleQueryForString()
        } catch(e: SQLiteDoneException) {
            // no note stored for this day and type
            result = ""
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getDNote: ${e.message}")
            result = ""
        }
        return result
    }
    /**
     * Merges Habit_Temp into Habit_t for one user in two passes: insert temp habits with no local
     * row of the same (id, user_id), then overwrite local rows whose upd_dttm or active_dttm is
     * older than the temp copy. Each cursor is read fully and closed before writing. Failures are
     * logged and rethrown so syncWithTemp rolls back.
     */
    fun syncHabitsWithTemp(userId: Long) {
        var habitUpdates = 0
        var habitInserts = 0
        var stmt: SQLiteStatement? = null
        var cursor: Cursor? = null
        try {
            var sql = Utils.formatString("select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\nfrom %s left join %s using (%s, %s) " +
                    "where %s=? and %s is null;",
                TempHabitColumn.ID.qualifiedName, TempHabitColumn.NAME.qualifiedName,
                TempHabitColumn.PURPOSE.qualifiedName, TempHabitColumn.OUTCOME.qualifiedName,
                TempHabitColumn.AID.qualifiedName, TempHabitColumn.ACT_ID.qualifiedName,
                TempHabitColumn.TRIGGER_ID.qualifiedName, TempHabitColumn.TRIGGER_ORD.qualifiedName,
                TempHabitColumn.STAT.qualifiedName, TempHabitColumn.SCORE.qualifiedName,
                TempHabitColumn.PEND_REWARD.qualifiedName, TempHabitColumn.UPD_DTTM.qualifiedName,
                TempHabitColumn.ACTIVE_DTTM.qualifiedName, TempHabitColumn.END_DTTM.qualifiedName,
                TempHabitColumn.SCORE_DTTM.qualifiedName, TempHabitColumn.END_REASON.qualifiedName,
                TempHabitColumn.tableName, HabitColumn.tableName, HabitColumn.ID.columnName,
                HabitColumn.UID.columnName, TempHabitColumn.UID.qualifiedName,
                HabitColumn.ID.qualifiedName)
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
            // Closing before the inserts keeps no cursor over Habit_t open while rows are added.
            this.closeCursor(cursor)
            // insert new habits
            stmt = database!!.compileStatement(HabitColumn.insertSql)
            for(th in tempHabits) {
                var boundIdx = 1
                // Bind order must match the placeholders of HabitColumn.insertSql; stat and
                // user id come first here, but last in the update below.
                stmt.bindLong(boundIdx++, th.id.toLong())
                stmt.bindLong(boundIdx++, userId)
                stmt.bindString(boundIdx++, th.name)
                stmt.bindString(boundIdx++, th.purpose)
                stmt.bindString(boundIdx++, th.outcome)
                stmt.bindLong(boundIdx++, th.aid.toLong())
                stmt.bindLong(boundIdx++, th.actId.toLong())
                stmt.bindLong(boundIdx++, th.tId.toLong())
                stmt.bindLong(boundIdx++, th.tOrd.toLong())
                stmt.bindLong(boundIdx++, th.stat.toLong())
                stmt.bindLong(boundIdx++, th.score.toLong())
                stmt.bindLong(boundIdx++, th.pr.toLong())
                stmt.bindLong(boundIdx++, th.udttm)
                stmt.bindLong(boundIdx++, th.adttm)
                stmt.bindLong(boundIdx++, th.edttm)
                stmt.bindLong(boundIdx++, th.sdttm)
                stmt.bindString(boundIdx++, th.er)
                // The unique (user_id, name) constraint makes executeInsert throw for a temp habit
                // whose name another local habit already has, and that exception ends the whole
                // merge.
                val idx = stmt.executeInsert()
                if(idx > 0) {
                    habitInserts++
                }
            }
            // Closed here because stmt is reassigned below; the finally block closes only the last
            // statement.
            stmt.close()
            // update habits with newer stuff
            sql = Utils.formatString("select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\nfrom %s inner join %s using (%s, %s) \n" +
                "where %s = ? and (%s < %s or %s < %s)",
                TempHabitColumn.ID.qualifiedName, TempHabitColumn.NAME.qualifiedName,
                TempHabitColumn.PURPOSE.qualifiedName, TempHabitColumn.OUTCOME.qualifiedName,
                TempHabitColumn.AID.qualifiedName, TempHabitColumn.ACT_ID.qualifiedName,
                TempHabitColumn.TRIGGER_ID.qualifiedName, TempHabitColumn.TRIGGER_ORD.qualifiedName,
                TempHabitColumn.STAT.qualifiedName, TempHabitColumn.SCORE.qualifiedName,
                TempHabitColumn.PEND_REWARD.qualifiedName, TempHabitColumn.UPD_DTTM.qualifiedName,
                TempHabitColumn.ACTIVE_DTTM.qualifiedName, TempHabitColumn.END_DTTM.qualifiedName,
                TempHabitColumn.SCORE_DTTM.qualifiedName, TempHabitColumn.END_REASON.qualifiedName,
                TempHabitColumn.tableName, HabitColumn.tableName, HabitColumn.ID.columnName,
                HabitColumn.UID.columnName, TempHabitColumn.UID.qualifiedName,
                HabitColumn.UPD_DTTM.qualifiedName, TempHabitColumn.UPD_DTTM.qualifiedName,
                HabitColumn.ACTIVE_DTTM.qualifiedName, TempHabitColumn.ACTIVE_DTTM.qualifiedName)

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
            // HabitColumn.updateSql sets fifteen columns and matches on id and user id, its last
            // two placeholders.
            stmt = database!!.compileStatement(HabitColumn.updateSql)
            for(th in tempHabits) {
                var boundIdx = 1
                stmt.bindString(boundIdx++, th.name)
                stmt.bindString(boundIdx++, th.purpose)
                stmt.bindString(boundIdx++, th.outcome)
                stmt.bindLong(boundIdx++, th.aid.toLong())
                stmt.bindLong(boundIdx++, th.actId.toLong())
                stmt.bindLong(boundIdx++, th.tId.toLong())
                stmt.bindLong(boundIdx++, th.tOrd.toLong())
                stmt.bindLong(boundIdx++, th.stat.toLong())
                stmt.bindLong(boundIdx++, th.score.toLong())
                stmt.bindLong(boundIdx++, th.pr.toLong())
                stmt.bindLong(boundIdx++, th.udttm)
                stmt.bindLong(boundIdx++, th.adttm)
                stmt.bindLong(boundIdx++, th.edttm)
                stmt.bindLong(boundIdx++, th.sdttm)
                stmt.bindString(boundIdx++, th.er)
                // Stat and user id are bound last, after all SET values, in the order
                // HabitColumn.updateSql expects.
                stmt.bindLong(boundIdx++, th.id.toLong())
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
    /**
     * Updates a note of a type for user day, but only when its upd_dttm lies within today's
     * bounds, whatever day the caller meant. Returns the changed row count or -1 on failure.
     */
    fun updateDNote(day: Int, noteType: Int, noteText: String, endDttm: Long): Long {
        var upCount = -1L
        try {
            val bounds = TimeRange.TODAY.getRange(0)
            updateDNoteStmt!!.bindString(1, noteText)
            updateDNoteStmt!!.bindLong(2, endDttm)
            updateDNoteStmt!!.bindLong(3, day.toLong())
            updateDNoteStmt!!.bindLong(4, noteType.toLong())
            updateDNoteStmt!!.bindLong(5, bounds[0])
            updateDNoteStmt!!.bindLong(6, bounds[1])
            upCount = updateDNoteStmt!!.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "updateDNote: ${e.message}")
        }
        return upCount
    }
    /**
     * Upserts a key: the update runs first and, when no row changed, the key is inserted. A null
     * value is stored as an empty string. Returns the changed row count or the new rowid. Failures
     * are logged and rethrown, so callers inside a transaction roll back.
     */
    fun updateKeyVal(playerId: Long, keyName: String, keyValue: String?, stamp: Long): Long {
        var rowsUpdated = 0L
        try {
            updateKeyValStmt!!.bindString(1, keyValue ?: "")
            updateKeyValStmt!!.bindLong(2, stamp)
            updateKeyValStmt!!.bindString(3, keyName)
            updateKeyValStmt!!.bindLong(4, playerId)
            rowsUpdated = updateKeyValStmt!!.executeUpdateDelete().toLong()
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
    /**
     * Returns the newest wrap-up of user i written before the end of today.
     */
    fun getDayRecord(i: Int): WrapUp? {
        val t = TimeRange.TODAY
        val bounds = t.getRange(0)
        return getLastWrapupNote(i, bounds[1])
    }
    /**
     * Binds in the placeholder order of SyncTable.updateNamesSql: display name, global id, then
     * the id and player id conditions; those slots receive player_name, image_path, level and
     * lastUpdStr. Returns the changed row count or -1.
     */
    fun updatePlayerInfo(level: Int, image_path: String?, player_name: String?, lastUpdStr: String): Long {
        var updatedCount = -1L
        try {
            updatePlayerInfoStmt!!.bindString(1, player_name ?: "")
            updatePlayerInfoStmt!!.bindString(2, image_path ?: "")
            updatePlayerInfoStmt!!.bindLong(3, level.toLong())
            updatePlayerInfoStmt!!.bindString(4, lastUpdStr)
            updatedCount = updatePlayerInfoStmt!!.executeUpdateDelete().toLong()
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "updatePlayerInfo: ${e.message}")
        }
        return updatedCount
    }
    /**
     * Highest activity id in Activity_Temp across all users; stays 1000 when the query throws.
     */
    fun getMaxTempActId(): Long {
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
    /**
     * Highest habit id in Habit_Temp across all users; stays -1 when the query throws.
     */
    fun getMaxTempHabitId(): Long {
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
    /**
     * Highest activity id of the user, never below 1000. Example: 42 gives 1000 and 1500 stays
     * 1500. resolveConflictActs starts new ids above this value.
     */
    fun getMaxUserActId(playerId: Long): Long {
        var result: Long = -1
        try {
            maxUserActIdStmt.bindLong(1, playerId)
            result = maxUserActIdStmt.simpleQueryForLong()
        } catch(e: SQLiteDoneException) {
            // pass
        } catch (e: Exception) {
            Utils.logError("WLBalance.DB", "getMaxUserActId: ${e.message}")
        }
        if( result < 1000) {
            result = 1000
        }
        return result
    }
    /**
     * Highest habit id of the user, never below 0, so a user's first new habit gets id 1.
     */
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
        if( result < 1) {
            result = 0
        }
        return result
    }
    /**
     * Divides by 600: 600 gives 1.0, 1800 gives 3.0 and 90 gives 0.15.
     */
    fun toHourFraction(minutes: Int): Float {
        return minutes / 600.0f
    }
    /**
     * Appends one Act per cursor row to tList, using the column order of getAct's select list. The
     * cursor is not closed here and must not be null.
     */
    fun readHabits(tList: MutableList<Act>, cursor: Cursor?) {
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
    /**
     * Returns the stored value of a key for a user; any failure, including a missing row, gives an
     * empty string.
     */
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
    /**
     * After an activity is tracked, finds the user's active habit linked to it, evaluates the
     * habit and, when it is still active, records the activity's sessions of the day containing
     * stamp. A stamp of 0 or one inside today is passed on as 0, so evalActiveHabit uses its own
     * default bound.
     */
    fun checkLinkedAct(playerId: Int, actId: Int, stamp: Long) {
        try {
            val linkedHabits = findActiveLinkedHabit(playerId, actId).toInt()
            if (linkedHabits > 0) {
                val bounds1 = TimeRange.TODAY.getRange(0)

                val bounds = Utils.getDayBounds(stamp)
                val h: Habit? = getHabit(playerId, linkedHabits)
                var timeStamp = stamp
                // Only a past day's stamp is forwarded, so the habit's evaluation can be
                // recomputed from that day.
                if (timeStamp == 0L || timeStamp >= bounds1[0]) {
                    timeStamp = 0
                }
                val activeHabit = evalActiveHabit(h, timeStamp)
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


    /**
     * Key/value store per user. The primary key (key, u_id) allows one value per key and user, so
     * insertKeyVal fails for an existing key, which is why updateKeyVal tries an update first.
     * Values are text; numeric keys are cast in SQL by the increment statements.
     */
    enum class UserDataColumn(val columnName:String) {
        KEY("key"), VALUE("value"), UID("u_id"), UPD_DTTM("upd_dttm");

        /**
         * Fully qualified column name for joins with the temp table, which uses the same column
         * names.
         */
        val qualifiedName: String get() = "$tableName.$columnName"

        companion object {
            val tableName:String = "UserData_t"
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${KEY.columnName} TEXT NOT NULL, ")
                append("${UID.columnName} INTEGER NOT NULL, ${VALUE.columnName} TEXT NOT NULL, ")
                append("${UPD_DTTM.columnName} INTEGER NOT NULL, PRIMARY KEY(")
                append("${KEY.columnName},")
                append("${UID.columnName}), FOREIGN KEY(${UID.columnName}) REFERENCES ")
                append("${SyncTable.tableName}(${SyncTable.ID.columnName} ));")
                toString()
            }
            // Selects the value associated with the given key and uid. The cursor has 0 or 1 entry
            val selectValueSql:String = StringUtil.formatString("select %s from %s where %s=? and %s=?;",
                    VALUE.columnName, tableName, KEY.columnName, UID.columnName)
            // Selects the key, value pairs whose key matches the given pattern
            val selectPairsSql:String = StringUtil.formatString("select %s, %s from %s where %s like ? and %s=?;",
                    KEY.columnName, VALUE.columnName, tableName, KEY.columnName, UID.columnName)
            /**
             * Same as selectPairsSql with an extra half-open upd_dttm range; placeholders in
             * order: key pattern, user id, range start, range end.
             */
            val selectRangeSql:String = StringUtil.formatString(
                    "select %s, %s from %s where %s like ? and %s=? and %s>=? and %s<?;",
                    KEY.columnName, VALUE.columnName, tableName, KEY.columnName, UID.columnName,
                    UPD_DTTM.columnName, UPD_DTTM.columnName)
            /**
             * Placeholders: key, value, user id, timestamp; insertKeyVal binds in this order.
             */
            val insertSql:String = StringUtil.formatString("insert into %s (%s, %s, %s, %s) values (?, ?, ?, ?);",
                    tableName, KEY.columnName, VALUE.columnName, UID.columnName, UPD_DTTM.columnName)
            /**
             * Placeholders: value, timestamp, key, user id; updateKeyVal binds in this order.
             */
            val updateSql:String = StringUtil.formatString("update %s set %s=?, %s=? where %s=? and %s=?;",
                    tableName, VALUE.columnName, UPD_DTTM.columnName, KEY.columnName, UID.columnName)
            // Deletes the pairs whose key matches the given pattern
            val deleteSql:String = StringUtil.formatString("delete from %s where %s like ? and %s=?;",
                    tableName, KEY.columnName, UID.columnName)
            // Increments the value field by a given amount. Expects arguments:
            // 1. increment amount, 2. modification time, 3. key, 4. user id.
            // The text value is cast to a number, incremented and stored back as text
            val floatUpdateSql:String = StringUtil.formatString(
                    "update %s set %s=cast((cast(%s AS float) + ?) as text), %s=? where %s=? and %s=?;",
                    tableName, VALUE.columnName, VALUE.columnName, UPD_DTTM.columnName, KEY.columnName,
                    UID.columnName)
            val intUpdateSql:String = StringUtil.formatString(
                    "update %s set %s=cast((cast(%s AS integer) + ?) as text), %s=? where %s=? and %s=?;",
                    tableName, VALUE.columnName, VALUE.columnName, UPD_DTTM.columnName, KEY.columnName,
                    UID.columnName)
            // Latest modification time of the user's data, leaving out the keys listed in AppSettings
            val maxSyncSql:String = StringUtil.formatString("select max(%s) from %s where %s=? and %s not in (%s)",
                    UPD_DTTM.columnName, tableName, UID.columnName, KEY.columnName,
                    Keys.pendingKeys.joinToString(",") { "'$it'" })
        }
    }

    // region Daily notes
    // Stores information about the user's daily notes, e.g. sleep, wrapup, reflection
    enum class DailyNoteColumn(val columnName:String) {
        /**
         * The table has no primary key, so several notes of one type can exist for one day;
         * readers pick the newest by upd_dttm.
         */
        TYPE("type"), TEXT("text"), UID("u_id"), UPD_DTTM("upd_dttm");

        val qualifiedName: String get() = "$tableName.$columnName"

        companion object {
            val tableName:String = "DailyNote_t"

            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${TYPE.columnName} INTEGER NOT NULL, ")
                append("${TEXT.columnName} TEXT NOT NULL, ${UID.columnName} INTEGER NOT NULL, ")
                append("${UPD_DTTM.columnName} INTEGER NOT NULL,FOREIGN KEY(${UID.columnName}) REFERENCES ")
                append("${SyncTable.tableName}(${SyncTable.ID.columnName} ));")
                toString()
            }

            /**
             * Positional insert without column names: values must follow the table definition
             * order type, text, u_id, upd_dttm, as insertDNote binds them.
             */
            val insertSql:String = StringUtil.formatString("insert into %s values(?,?,?,?)", tableName)
            // Columns: TEXT, UPD_DTTM, UID, TYPE, UPD_DTTM >= ?, UPD_DTTM < ?
            val updateSql:String = StringUtil.formatString("update %s set %s=?, %s=? " +
                    "where %s=? and %s=? and %s>=? and %s<?", tableName, TEXT.columnName, UPD_DTTM.columnName,
                    UID.columnName, TYPE.columnName, UPD_DTTM.columnName, UPD_DTTM.columnName)
            /**
             * Placeholders: type, user id, range start, range end; only the newest text is
             * returned.
             */
            val selectTextSql:String = StringUtil.formatString("select %s from %s " +
                    "where %s=? and %s=? and %s>=? and %s<? " +
                    "order by %s desc limit 1;", TEXT.columnName, tableName, TYPE.columnName, UID.columnName,
                    UPD_DTTM.columnName, UPD_DTTM.columnName, UPD_DTTM.columnName)
            val maxUpdSql:String = StringUtil.formatString("select max(%s) from %s where %s=?",
                    UPD_DTTM.columnName, tableName, UID.columnName)
        }
    }
    // endregion

    // region User data, habits

    // Stores information about the user's habits
    enum class HabitColumn(val columnName: String) {
        /**
         * Primary key (id, user_id) and unique (user_id, name): ids are per user, and a user
         * cannot hold two habits with the same name.
         */
        ID("id"), UID("user_id"), NAME("name"), PURPOSE("purpose"), OUTCOME("outcome"), AID("aid"),
        ACT_ID("act_id"), TRIGGER_ID("trigger_act_id"), TRIGGER_ORD("trigger_ord"), STAT("stat"),
        SCORE("score"), PEND_REWARD("pend_reward"), UPD_DTTM("upd_dttm"), ACTIVE_DTTM("active_dttm"),
        END_DTTM("end_dttm"), SCORE_DTTM("score_dttm"), END_REASON("end_reason")
        ;

        val qualifiedName: String get() = "$tableName.$columnName"

        companion object {
            val tableName:String = "Habit_t"
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${ID.columnName} INTEGER NOT NULL, ")
                append("${UID.columnName} INTEGER NOT NULL, ")
                append("${NAME.columnName} TEXT NOT NULL, ")
                append("${PURPOSE.columnName} TEXT NOT NULL DEFAULT(''), ")
                append("${OUTCOME.columnName} TEXT NOT NULL DEFAULT(''), ")
                append("${AID.columnName} INTEGER NOT NULL,")
                append("${ACT_ID.columnName} INTEGER NOT NULL DEFAULT(0), ")
                append("${TRIGGER_ID.columnName} INTEGER NOT NULL DEFAULT(0), " +
                        "${TRIGGER_ORD.columnName} INTEGER NOT NULL DEFAULT(0), ")
                append("${STAT.columnName} INTEGER NOT NULL DEFAULT(0), " +
                        "${SCORE.columnName} INTEGER NOT NULL DEFAULT(0), ")
                append("${PEND_REWARD.columnName} INTEGER NOT NULL DEFAULT(0), " +
                        "${UPD_DTTM.columnName} INTEGER NOT NULL, ")
                append("${ACTIVE_DTTM.columnName} INTEGER NOT NULL DEFAULT(0), " +
                        "${END_DTTM.columnName} INTEGER NOT NULL DEFAULT(0), ")
                append("${SCORE_DTTM.columnName} INTEGER NOT NULL DEFAULT(0), " +
                        "${END_REASON.columnName} TEXT NOT NULL DEFAULT(''), PRIMARY KEY(")
                append("${ID.columnName},${UID.columnName}")
                append("), UNIQUE (${UID.columnName},${NAME.columnName})")
                append(", FOREIGN KEY(${ACT_ID.columnName}) REFERENCES ")
                append("${ActivityColumn.tableName}(${ActivityColumn.ID.columnName}" +
                        " ),FOREIGN KEY(${UID.columnName}) REFERENCES ")
                append("${SyncTable.tableName}(${SyncTable.ID.columnName} ));")
                toString()
            }
            val maxIdByUserSql:String = StringUtil.formatString("select max(%s) from %s where %s=?;",
                    ID.columnName, tableName, UID.columnName)
            /**
             * ActivityState.ACTIVE.code is written into the SQL text once; the placeholders are
             * user id and activity id.
             */
            val maxIdByStatSql:String = StringUtil.formatString(
                    "select max(%s) from %s where %s=%d and %s=? and %s=?;", ID.columnName, tableName,
                    STAT.columnName, ActivityState.ACTIVE.code, UID.columnName, ACT_ID.columnName)

            /**
             * Uses the later of active_dttm and upd_dttm for each habit, then the newest over all;
             * a habit activated at 500 and updated at 300 counts as 500.
             */
            val maxActiveSql:String = StringUtil.formatString(
                    "select max(case when %s > %s then %s else %s end) from %s where %s=?",
                    ACTIVE_DTTM.columnName, UPD_DTTM.columnName, ACTIVE_DTTM.columnName, UPD_DTTM.columnName,
                    tableName, UID.columnName)
            // Selects the user's habits whose name differs from the one in the habit name table
            val joinTemplateSql:String = StringUtil.formatString(
                    "select %s from %s inner join %s using (%s,%s) where %s=? and (%s != %s );",
                    ID.qualifiedName, tableName, TempHabitColumn.tableName, UID.columnName, ID.columnName,
                    UID.qualifiedName, NAME.qualifiedName, TempHabitColumn.NAME.qualifiedName)
            /**
             * Inserts all seventeen columns in enum order; syncHabitsWithTemp binds its TempHabit
             * fields in this order.
             */
            val insertSql:String = StringUtil.formatString("insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                    "%s,%s,%s,%s,%s) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    tableName, ID.columnName, UID.columnName, NAME.columnName, PURPOSE.columnName,
                    OUTCOME.columnName, AID.columnName, ACT_ID.columnName, TRIGGER_ID.columnName,
                    TRIGGER_ORD.columnName, STAT.columnName, SCORE.columnName, PEND_REWARD.columnName,
                    UPD_DTTM.columnName, ACTIVE_DTTM.columnName, END_DTTM.columnName, SCORE_DTTM.columnName,
                    END_REASON.columnName)
            val updateSql:String = StringUtil.formatString("update %s set " +
                    "%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? " +
                    "where %s=? and %s=?",
                    tableName, NAME.columnName, PURPOSE.columnName, OUTCOME.columnName, AID.columnName,
                    ACT_ID.columnName, TRIGGER_ID.columnName, TRIGGER_ORD.columnName, STAT.columnName,
                    SCORE.columnName, PEND_REWARD.columnName, UPD_DTTM.columnName, ACTIVE_DTTM.columnName,
                    END_DTTM.columnName, SCORE_DTTM.columnName, END_REASON.columnName, ID.columnName,
                    UID.columnName)
            /**
             * Placeholders: new id, user id, old id; resolveConflictHabits moves a habit to a
             * fresh id with it.
             */
            val updateIdSql:String = StringUtil.formatString("update %s set %s=? where %s=? and %s=?",
                    tableName, ID.columnName, UID.columnName, ID.columnName)
        }
    }

    // Duration, target and score recorded for each habit
    enum class HabitTrackerColumn(val columnName: String) {
        /**
         * One row per tracked day of a habit: duration, target and score. A habit's total score is
         * 100 plus the sum of its rows' scores, computed by updateHabitScore.
         */
        HABIT_ID("habit_id"), UID("user_id"), DUR("dur_s"), TARGET("target_s"), UPD_DTTM("upd_dttm"),
        SCORE("score")
        ;

        companion object {
            val tableName:String = "Habit_Tracker_t"
            val createSql:String =
                with(StringBuilder()) {
                    append("CREATE TABLE $tableName (")
                    append("${HABIT_ID.columnName} INTEGER NOT NULL, ")
                    append("${UID.columnName} INTEGER NOT NULL, ${DUR.columnName} INTEGER NOT NULL,")
                    append("${TARGET.columnName} INTEGER NOT NULL,${UPD_DTTM.columnName} INTEGER NOT NULL, ")
                    append("${SCORE.columnName} INTEGER NOT NULL, FOREIGN KEY(${HABIT_ID.columnName}) REFERENCES ")
                    append("${HabitColumn.tableName}(")
                    append("${HabitColumn.ID.columnName} ),FOREIGN KEY(${UID.columnName}) REFERENCES ")
                    append("${SyncTable.tableName}(${SyncTable.ID.columnName} ));")
                    toString()
                }

            // Changes the habit id of a user's tracker rows
            val updateSql:String =
                    StringUtil.formatString("update %s set %s=? where %s=? and %s=?", tableName,
                            HABIT_ID.columnName, UID.columnName, HABIT_ID.columnName)

            /**
             * Placeholders: habit id, user id, duration, target, score, timestamp; insertHabitAct
             * binds in this order.
             */
            val insertSql:String = StringUtil.formatString("insert into %s (%s,%s,%s,%s,%s,%s) values(?,?,?,?,?,?);",
                    tableName, HABIT_ID.columnName, UID.columnName, DUR.columnName, TARGET.columnName,
                    SCORE.columnName, UPD_DTTM.columnName)
        }
    }

    // endregion

    // region Temp tables

    // Temporary table for determining which daily notes were created
    enum class DailyNoteTempColumn(val columnName:String) {
        /**
         * Same columns as DailyNote_t but without the foreign key; it holds downloaded notes until
         * syncDNotesWithTemp merges them.
         */
        TYPE("type"), TEXT("text"), UID("u_id"), UPD_DTTM("upd_dttm");

        val qualifiedName: String get() = "$tableName.$columnName"

        companion object {
            val tableName:String = "DailyNote_Temp"
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${TYPE.columnName} INTEGER NOT NULL, ")
                append("${TEXT.columnName} TEXT NOT NULL, ${UID.columnName} INTEGER NOT NULL, ")
                append("${UPD_DTTM.columnName} INTEGER NOT NULL);")
                toString()
            }
            val deleteSql:String = StringUtil.formatString("delete from %s;", tableName)
            /**
             * Counts the user's local note days from the start bound on that the temp table lacks
             * for that type or holds only with an older timestamp. The day offset is taken from
             * today's range once, when the companion is first initialised, and stays fixed
             * afterwards.
             */
            val countSql:String = StringUtil.formatString("with dn(%s,%s,%s,day_id) as (\n" +
                    "select %s,%s,max(%s) [%s], (%s - %d)/%d [day_id] \n" +
                    "from %s where %s = ? and %s >= ? group by %s,%s, day_id)\n" +
                    "select count(dn.%s) from dn\n" +
                    "left join %s on %s=dn.%s and %s=dn.%s and dn.day_id=(%s-%d)/%d\n" +
                    "where %s is null or %s < dn.%s",
                    DailyNoteColumn.UID.columnName, DailyNoteColumn.TYPE.columnName,
                    DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.UID.columnName,
                    DailyNoteColumn.TYPE.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                    DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                    TimeRange.TODAY.getRange(0)[0] % 86400, 86400,
                    DailyNoteColumn.tableName, DailyNoteColumn.UID.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                    DailyNoteColumn.UID.columnName, DailyNoteColumn.TYPE.columnName, DailyNoteColumn.UID.columnName,
                    tableName, UID.qualifiedName, "u_id", TYPE.qualifiedName, "type",
                    UPD_DTTM.qualifiedName, TimeRange.TODAY.getRange(0)[0] % 86400, 86400,
                    UID.qualifiedName, UPD_DTTM.qualifiedName, "upd_dttm")
            val insertSql:String = StringUtil.formatString("insert into %s(%s, %s, %s, %s) values(?,?,?,?);",
                    tableName, TYPE.columnName, TEXT.columnName, UID.columnName, UPD_DTTM.columnName)
        }
    }

    /**
     * Temp copy of tracked sessions; it uses the same column names as TrackedAct_t, so both can be
     * joined with using on user, start and end.
     */
    enum class TrackedActTempColumn(val columnName:String) {
        ACTID("act_id"), UID("user_id"), START_DTTM("start_dttm"), END_DTTM("end_dttm"),
        DUR("dur_s"), STAT("status");

        val qualifiedName: String get() = "${TrackedActTempColumn.tableName}.$columnName"

        companion object {
            val tableName:String = "TrackedAct_Temp"
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${ACTID.columnName} INTEGER NOT NULL, ")
                append("${UID.columnName} INTEGER NOT NULL, ${START_DTTM.columnName} INTEGER NOT NULL,")
                append("${END_DTTM.columnName} INTEGER NOT NULL,${DUR.columnName} INTEGER NOT NULL DEFAULT(0), ")
                append("${STAT.columnName} INTEGER NOT NULL DEFAULT(0));")
                toString()
            }

            val deleteSql:String = StringUtil.formatString("delete from %s;", tableName)
            /**
             * Counts the user's sessions with no temp row sharing user id, start and end.
             */
            val countSql:String = StringUtil.formatString("select count(%s) from %s\n" +
                    "left join %s using (%s, %s, %s) where %s=? and %s is null",
                    SessionColumn.UID.qualifiedName, SessionColumn.tableName, tableName,
                    UID.columnName, START_DTTM.columnName, END_DTTM.columnName, SessionColumn.UID.qualifiedName,
                    UID.qualifiedName)
            val insertSql:String = StringUtil.formatString("insert into %s(%s,%s,%s,%s,%s,%s) values(?,?,?,?,?,?);",
                    tableName, ACTID.columnName, UID.columnName, START_DTTM.columnName, END_DTTM.columnName,
                    DUR.columnName, STAT.columnName)
        }
    }

    /**
     * Temp copy of activities with primary key (id, u_id); it lacks the auto flag and unlocked
     * level columns of Activity_t.
     */
    enum class ActivityTempColumn(val columnName:String) {
        ID("id"), NAME("name"), AID("a_id"), UID("u_id"), EXP_DUR("exp_dur_s"),
        MAX_DUR("max_dur_s"), UPD_DTTM("upd_dttm");

        val qualifiedName: String get() = "$tableName.$columnName"

        companion object {
            val tableName:String = "Activity_Temp"
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${ID.columnName} INTEGER NOT NULL, ")
                append("${NAME.columnName} TEXT NOT NULL, ${AID.columnName} INTEGER NOT NULL, ")
                append("${UID.columnName} INTEGER NOT NULL, ${EXP_DUR.columnName} INTEGER NOT NULL, ")
                append("${MAX_DUR.columnName} INTEGER NOT NULL, ${UPD_DTTM.columnName} INTEGER NOT NULL, PRIMARY KEY(")
                append("${ID.columnName},${UID.columnName}));")
                toString()
            }
            val deleteSql:String = StringUtil.formatString("delete from %s;", tableName)
            /**
             * Counts the user's activities with no temp row of the same (u_id, id).
             */
            val countSql:String = StringUtil.formatString("select count(%s) from %s left join %s " +
                    "using (%s, %s) where  %s=? and  %s is null", ActivityColumn.ID.qualifiedName,
                    ActivityColumn.tableName, tableName, "u_id", "id", ActivityColumn.UID.columnName,
                    ID.qualifiedName)
            /**
             * Not restricted to a user: returns the highest id among all temp activities.
             */
            val maxIdSql:String = StringUtil.formatString("select max(%s) from %s;", ID.columnName, tableName)
            val insertSql:String = StringUtil.formatString("insert into %s(%s,%s,%s,%s,%s,%s,%s) " +
                    "values(?,?,?,?,?,?,?);", tableName, ID.columnName, NAME.columnName, AID.columnName,
                    UID.columnName, EXP_DUR.columnName, MAX_DUR.columnName, UPD_DTTM.columnName)
        }
    }

    // endregion


    enum class UserDataTempColumn(val columnName: String) {
        KEY("key"),
        VALUE("value"),
        UID("u_id"),
        UPD_DTTM("upd_dttm");
        /**
         * Stored per constant rather than computed, with the table name written out, so it must
         * stay equal to tableName below.
         */
        val qualifiedName = "UserData_Temp.$columnName"

        companion object {
            /**
             * Unlike UserData_t this table has no primary key, so a download may hold the same key
             * twice.
             */
            fun getCreateTableSql() =
                StringBuilder().apply {
                    append("CREATE TABLE ").append(UserDataTempColumn.tableName).append(" (")
                        .append(UserDataTempColumn.KEY.columnName).append(" TEXT NOT NULL, ")
                    append(UserDataTempColumn.UID.columnName).append(" INTEGER NOT NULL, ")
                    append(UserDataTempColumn.VALUE.columnName).append(" TEXT NOT NULL, ")
                        .apply {
                            append(UserDataTempColumn.UPD_DTTM.columnName).append(" INTEGER NOT NULL").append(");")
                        }
                }.toString()
            /**
             * Placeholders: key, value, user id, timestamp; importTempUData binds in this order.
             */
            fun getInsertTempSql() = formatString(
                (("insert into %s(%s,%s,%s,%s) values" + " (?,?,?,?);")),
                UserDataTempColumn.tableName,
                UserDataTempColumn.KEY.columnName,
                UserDataTempColumn.VALUE.columnName,
                UserDataTempColumn.UID.columnName,
                UserDataTempColumn.UPD_DTTM.columnName)

            fun getDeleteTempSql() = formatString((("delete from " + "%s;")), UserDataTempColumn.tableName)

            // Counts user rows that are missing from the temp table or newer there, skipping the listed keys.
            fun getCountSql() =
                formatString(("select count(%s) from %s\n"
                        +
                        "left join %s using (%s, %s) " +
                        "where %s = ? and (%s is null or %s >= %s) and %s not in (%s);"),
                    UserDataColumn.UID.qualifiedName,
                    UserDataColumn.tableName,
                    UserDataTempColumn.tableName,
                    UserDataColumn.UID.columnName,
                    KEY.columnName,
                    UserDataColumn.UID.columnName,
                    KEY.qualifiedName,
                    UserDataColumn.UPD_DTTM.qualifiedName,
                    UserDataTempColumn.UPD_DTTM.qualifiedName,
                    UserDataColumn.KEY.qualifiedName,
                    Keys.pendingKeys.joinToString(
                        separator = ",",
                        transform = { "'$it'" }))

            val tableName = "UserData_Temp"
        }
    }

    /**
     * Temp copy of Habit_t without defaults, keys or constraints, filled by importTempHabits, so
     * every column must be supplied.
     */
    enum class TempHabitColumn(val columnName: String) {
        ID("id"),
        UID("user_id"),
        NAME("name"),
        PURPOSE("purpose"),
        OUTCOME("outcome"),
        AID("aid"),
        ACT_ID("act_id"),
        TRIGGER_ID("trigger_act_id"),
        TRIGGER_ORD("trigger_ord"),
        STAT("stat"),
        SCORE("score"),
        PEND_REWARD("pend_reward"),
        UPD_DTTM("upd_dttm"),
        ACTIVE_DTTM("active_dttm"),
        END_DTTM("end_dttm"),
        SCORE_DTTM("score_dttm"),
        END_REASON("end_reason");

        val qualifiedName get() = "$TABLE_NAME.$columnName"

        companion object {
            private const val TABLE_NAME = "Habit_Temp"

            val createTableSql = buildString {
                append("CREATE TABLE ").append(TABLE_NAME).append(" (")

                append(ID.columnName).append(" INTEGER NOT NULL, ")
                append(UID.columnName).append(" INTEGER NOT NULL, ")
                append(NAME.columnName).append(" TEXT NOT NULL, ")
                append(PURPOSE.columnName).append(" TEXT NOT NULL, ")
                append(OUTCOME.columnName).append(" TEXT NOT NULL, ")
                append(AID.columnName).append(" INTEGER NOT NULL,")
                append(ACT_ID.columnName).append(" INTEGER NOT NULL, ")
                append(TRIGGER_ID.columnName).append(" INTEGER NOT NULL, ")
                append(TRIGGER_ORD.columnName).append(" INTEGER NOT NULL, ")
                append(STAT.columnName).append(" INTEGER NOT NULL, ")
                append(SCORE.columnName).append(" INTEGER NOT NULL, ")
                append(PEND_REWARD.columnName).append(" INTEGER NOT NULL, ")
                append(UPD_DTTM.columnName).append(" INTEGER NOT NULL, ")
                append(ACTIVE_DTTM.columnName).append(" INTEGER NOT NULL, ")
                append(END_DTTM.columnName).append(" INTEGER NOT NULL, ")
                append(SCORE_DTTM.columnName).append(" INTEGER NOT NULL, ")
                append(END_REASON.columnName).append(" TEXT NOT NULL").append(" );")
            }

            /**
             * Counts the user's habits with no temp row of the same (user_id, id).
             */
            val countSql = formatString(("select count(%s) from %s " +
                    "left join %s using " +
                    "(%s, %s) where  %s=? " +
                    "and  %s is null"),
                HabitColumn.ID.qualifiedName,
                HabitColumn.tableName,
                TABLE_NAME,
                UID.columnName,
                ID.columnName,
                HabitColumn.UID.columnName,
                ID.qualifiedName)

            val deleteSql = formatString((("delete from " + "%s;")), TABLE_NAME)

            val insertSql = formatString(("insert into %s(%s,%s,%s,%s," +
                    "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) values" +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);"),
                TABLE_NAME,
                ID.columnName,
                UID.columnName,
                NAME.columnName,
                PURPOSE.columnName,
                OUTCOME.columnName,
                AID.columnName,
                ACT_ID.columnName,
                TRIGGER_ID.columnName,
                TRIGGER_ORD.columnName,
                STAT.columnName,
                SCORE.columnName,
                PEND_REWARD.columnName,
                UPD_DTTM.columnName,
                ACTIVE_DTTM.columnName,
                END_DTTM.columnName,
                SCORE_DTTM.columnName,
                END_REASON.columnName)

            /**
             * Across all users; getMaxTempHabitId reads it.
             */
            val maxIdSql = formatString(("select max(%s) from %s;"), ID.columnName, TABLE_NAME)

            val tableName = TABLE_NAME
        }
    }

    /**
     * Temp copy of Habit_Tracker_t filled by importTempTrHabits; same columns, no foreign keys.
     */
    enum class TempHabitTrackerColumn(val columnName: String) {
        HABIT_ID("habit_id"),
        UID("user_id"),
        DUR("dur_s"),
        TARGET("target_s"),
        UPD_DTTM("upd_dttm"),
        SCORE("score");

        val qualifiedName get() = "$TABLE_NAME.${columnName}"

        companion object {
            private const val TABLE_NAME = "Habit_Tracker_Temp"

            val createTableSql = buildString {
                append("CREATE TABLE ").append(TABLE_NAME).append(" (")
                append(HABIT_ID.columnName).append(" INTEGER NOT NULL, ")
                append(UID.columnName).append(" INTEGER NOT NULL, ")
                append(DUR.columnName).append(" INTEGER NOT NULL,")
                append(TARGET.columnName).append(" INTEGER NOT NULL,")
                append(UPD_DTTM.columnName).append(" INTEGER NOT NULL, ")
                append(SCORE.columnName).append(" INTEGER NOT NULL")
                append(");")
            }

            val insertSql = formatString(("insert into %s(%s,%s,%s,%s,%s,%s) values (?," +
                    "?,?,?,?,?);"),
                TABLE_NAME,
                HABIT_ID.columnName,
                UID.columnName,
                DUR.columnName,
                TARGET.columnName,
                UPD_DTTM.columnName,
                SCORE.columnName)

            val deleteSql = formatString((("delete from " + "%s;")), TABLE_NAME)

            // Groups tracker rows per day (86400 s) and counts days the temp table lacks or holds older.
            val dayStreakSql = formatString(
                ("with dn(%s,%s,%s,day_id) as (\n" +
                        "select %s,%s,max(%s) [%s], (%s - %d)/%d [day_id] \n" +
                        "from %s where %s = ? and %s >= ? " +
                        "group by %s,%s, day_id)\n" +
                        "select count(dn.%s) from dn\n" +
                        "left join %s on %s=dn.%s and %s=dn.%s and " +
                        "dn.day_id=(%s-%d)/%d\n" +
                        "where %s is null or %s < dn.%s"),
                HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                TimeRange.TODAY.getRange(0)[0] % 86400,
                86400,
                HabitTrackerColumn.tableName,
                HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UID.columnName,
                TABLE_NAME,
                UID.qualifiedName,
                UID.columnName,
                HABIT_ID.qualifiedName,
                HABIT_ID.columnName,
                UPD_DTTM.qualifiedName,
                TimeRange.TODAY.getRange(0)[0] % 86400,
                86400,
                UID.qualifiedName,
                UPD_DTTM.qualifiedName,
                UPD_DTTM.columnName)

            val tableName = TABLE_NAME
        }
    }


    /**
     * Holds one Habit_Temp row as read by syncHabitsWithTemp; the constructor parameters follow
     * the sixteen selected columns in order, and the user id comes from the method argument
     * instead.
     */
    data class TempHabit(val id: Int,
                                             val name: String,
                                             val purpose: String,
                                             val outcome: String,
                                             val aid: Int,
                                             val actId: Int,
                                             val tId: Int,
                                             val tOrd: Int,
                                             val stat: Int,
                                             val score: Int,
                                             val pr: Int,
                                             val udttm: Long,
                                             val adttm: Long,
                                             val edttm: Long,
                                             val sdttm: Long,
                                             val er: String)

    /**
     * Holds one Activity_Temp row as read by syncActsWithTemp, in the selected column order.
     */
    data class TempAct(val id: Int,
                                         val name: String,
                                         val aid: Int,
                                         val uid: Int,
                                         val expDur: Long,
                                         val maxDur: Long,
                                         val udttm: Long)


    /**
     * Merges Activity_Temp into Activity_t for one user: temp activities with no local (u_id, id)
     * row are inserted, then local rows whose upd_dttm is older than the temp one receive the temp
     * expected and maximum durations and timestamp. Names and area ids of existing rows are not
     * changed here. Failures are logged and rethrown.
     */
    fun syncActsWithTemp(userId: Long) {
        var cursor: Cursor? = null
        try {
            val sqlQuery = formatString("select %s, %s, %s, %s, %s, %s, %s\n" +
                    "from %s left join %s using (%s, %s) where %s = ? and %s is null",
                ActivityTempColumn.ID.qualifiedName,
                ActivityTempColumn.NAME.qualifiedName,
                ActivityTempColumn.AID.qualifiedName,
                ActivityTempColumn.UID.qualifiedName,
                ActivityTempColumn.EXP_DUR.qualifiedName,
                ActivityTempColumn.MAX_DUR.qualifiedName,
                ActivityTempColumn.UPD_DTTM.qualifiedName,
                ActivityTempColumn.tableName,
                ActivityColumn.tableName, ActivityColumn.UID.columnName,
                ActivityColumn.ID.columnName,
                ActivityTempColumn.UID.qualifiedName,
                ActivityColumn.ID.qualifiedName)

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
            closeCursor(cursor)
            var numInserted = 0
            for (act in txActs) {
                // Inserted rows get the table defaults for auto flag and unlocked level, since
                // insertSql does not list them.
                insertStatement!!.bindLong(1, act.id.toLong())
                insertStatement!!.bindString(2, act.name)
                insertStatement!!.bindLong(3, act.aid.toLong())
                insertStatement!!.bindLong(4, act.uid.toLong())
                insertStatement!!.bindLong(5, act.expDur)
                insertStatement!!.bindLong(6, act.maxDur)
                insertStatement!!.bindLong(7, act.udttm)
                if (insertStatement!!.executeInsert() > 0)
                    numInserted += 1
            }
            // Selects the temp values of activities present in both tables whose local copy is
            // older.
            val querySql2 = formatString("select %s, %s, %s, %s\n" +
                    "from %s inner join %s using (%s, %s) where %s = ? and %s < %s",
                ActivityTempColumn.ID.qualifiedName,
                ActivityTempColumn.EXP_DUR.qualifiedName,
                ActivityTempColumn.MAX_DUR.qualifiedName,
                ActivityTempColumn.UPD_DTTM.qualifiedName,
                ActivityColumn.tableName,
                ActivityTempColumn.tableName,
                ActivityTempColumn.UID.columnName,
                ActivityTempColumn.ID.columnName,
                ActivityColumn.UID.qualifiedName,
                ActivityColumn.UPD_DTTM.qualifiedName,
                ActivityTempColumn.UPD_DTTM.qualifiedName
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
                // Bound in the order of ActivityColumn.updateSql: expected duration, maximum
                // duration, timestamp, id, user id.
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
     * Returns ids of the user's habits present in both Habit_t and Habit_Temp whose names differ,
     * or null when there are none or the query fails.
     */
    fun findHabitIds(userId: Long) : List<Int>? {
        var ret: ArrayList<Int>? = null
        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(HabitColumn.joinTemplateSql, arrayOf(userId.toString()))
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

    /**
     * Inserts into DailyNote_t the temp notes from the last 365 days that are the newest of their
     * day, type and user and have no local note that day or only an older one. dn and dnt bucket
     * local and temp notes by day from the same start, and the join back to DailyNote_Temp on the
     * newest timestamp recovers the text. Failures are logged and rethrown.
     */
    fun syncDNotesWithTemp(userId: Long) {
        try {
            val from = TimeRange.TODAY.getRange(-365)[0]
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
                DailyNoteColumn.UPD_DTTM.columnName, from, 86400,
                DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.TYPE.columnName,
                DailyNoteColumn.UID.columnName,
                DailyNoteColumn.tableName, DailyNoteColumn.UID.columnName,
                DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.TYPE.columnName,
                DailyNoteColumn.UID.columnName,
                DailyNoteTempColumn.UPD_DTTM.columnName, from,
                    86400,
                DailyNoteTempColumn.UPD_DTTM.columnName, DailyNoteTempColumn.UPD_DTTM.columnName,
                DailyNoteTempColumn.TYPE.columnName,
                DailyNoteTempColumn.UID.columnName,
                DailyNoteTempColumn.tableName, DailyNoteTempColumn.UID.columnName,
                DailyNoteTempColumn.UPD_DTTM.columnName, DailyNoteTempColumn.TYPE.columnName,
                DailyNoteTempColumn.UID.columnName,
                DailyNoteColumn.tableName,
                DailyNoteColumn.UID.columnName, DailyNoteColumn.TYPE.columnName,
                DailyNoteColumn.TEXT.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteTempColumn.UID.columnName, DailyNoteTempColumn.TYPE.columnName,
                DailyNoteTempColumn.TEXT.qualifiedName, DailyNoteTempColumn.UPD_DTTM.columnName,
                DailyNoteTempColumn.tableName,
                DailyNoteTempColumn.UID.columnName, DailyNoteTempColumn.TYPE.columnName,
                DailyNoteTempColumn.UPD_DTTM.columnName,
                DailyNoteColumn.UID.columnName, DailyNoteColumn.TYPE.columnName,
                DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.UPD_DTTM.columnName)
            // Four placeholders: user id and start bound for the local group, then the same two
            // for the temp group.
            database!!.execSQL(querySql1, arrayOf(userId.toString(), from.toString(), userId.toString(),
                from.toString()))
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "syncDNoteswithTemp: ${ex.message}")
            throw ex
        }
    }

    /**
     * Returns [text, upd_dttm] pairs of one note type for a user in [from, to), newest first;
     * empty on failure.
     */
    fun getDailyNotes(activityId: Int?, typeId: Int?, from: Long?, to: Long?) : List<Array<Any?>> {
        val ret = ArrayList<Array<Any?>>()
        var cursor: Cursor? = null
        try {
            val querySql = formatString("select %s, %s from %s \n" +
                    "where %s=? and %s=? and %s >=? and %s <?\n" +
                    "order by %s desc;",
                DailyNoteColumn.TEXT.columnName,
                DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.tableName,
                DailyNoteColumn.UID.columnName, DailyNoteColumn.TYPE.columnName,
                DailyNoteColumn.UPD_DTTM.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.UPD_DTTM.columnName)
            cursor = database!!.rawQuery(querySql, arrayOf(
                activityId.toString(),
                typeId.toString(),
                from.toString(),
                to.toString()))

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

    /**
     * Same merge as syncDNotesWithTemp for habit tracker rows: per day, habit and user, the newest
     * temp row is inserted when the local table has none that day or only an older one. Failures
     * are logged and rethrown.
     */
    fun syncTrHabitsWithTemp(userId: Long) {
        try {
            val from = TimeRange.TODAY.getRange(-365)[0]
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
                HabitTrackerColumn.UPD_DTTM.columnName, from, 86400,
                HabitTrackerColumn.UPD_DTTM.columnName, HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.tableName, HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName, HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UID.columnName,
                TempHabitTrackerColumn.UPD_DTTM.columnName, from,
                86400,
                TempHabitTrackerColumn.UPD_DTTM.columnName, TempHabitTrackerColumn.UPD_DTTM.columnName,
                TempHabitTrackerColumn.HABIT_ID.columnName,
                TempHabitTrackerColumn.UID.columnName,
                TempHabitTrackerColumn.tableName, TempHabitTrackerColumn.UID.columnName,
                TempHabitTrackerColumn.UPD_DTTM.columnName, TempHabitTrackerColumn.HABIT_ID.columnName,
                TempHabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.tableName,
                HabitTrackerColumn.UID.columnName, HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.DUR.columnName, HabitTrackerColumn.TARGET.columnName,
                HabitTrackerColumn.SCORE.columnName, HabitTrackerColumn.UPD_DTTM.columnName,
                TempHabitTrackerColumn.UID.columnName, TempHabitTrackerColumn.HABIT_ID.columnName,
                TempHabitTrackerColumn.DUR.qualifiedName, TempHabitTrackerColumn.TARGET.qualifiedName,
                    TempHabitTrackerColumn.SCORE.qualifiedName, TempHabitTrackerColumn.UPD_DTTM.columnName,
                TempHabitTrackerColumn.tableName,
                TempHabitTrackerColumn.UID.columnName, TempHabitTrackerColumn.HABIT_ID.columnName,
                TempHabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UID.columnName, HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName, HabitTrackerColumn.UPD_DTTM.columnName)
            database!!.execSQL(querySql1, arrayOf(userId.toString(), from.toString(), userId.toString(),
                from.toString()))
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "syncTrHabitswithTemp: ${ex.message}")
            throw ex
        }
    }

    /**
     * Returns the first group loadTrackedActs yields for ActivityKind.REST_SLEEP in the range, the
     * one with the latest end, paired with the sleep quality note of the range parsed as a number,
     * 0 when missing or not numeric. Null when nothing was tracked or on failure.
     */
    fun getDailySleep(userId: Int, startTimeFrom: Long, startTimeTo: Long) : DailySleep? {

        var ret: DailySleep? = null
        try {
            val loadedActs = loadTrackedActs(userId,
                ActivityKind.REST_SLEEP.id, 19,
                startTimeFrom, startTimeTo)
            (if (loadedActs.isNotEmpty()) loadedActs[0] else null)?.let { sleepActBZ ->
                val sleepQual = getDNote(userId, NoteType.SLEEP_QUAL.index,
                    startTimeFrom, startTimeTo)
                ret = DailySleep(sleepActBZ, userId, parseIntOrDefault(sleepQual, 0))
            }
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "getDailySleep: ${ex.message}")
        }
        return ret
    }

    /**
     * Copies temp sessions with no local session sharing user, start and end into TrackedAct_t.
     * Returns the number copied, or -1 as soon as one insert fails, without undoing earlier
     * inserts. The unique index on (user_id, start_dttm, end_dttm) rejects duplicates.
     */
    fun syncTrackActsWithTemp(userId: Long): Long {
        var cursor: Cursor? = null
        try {
            val sqlQuery = formatString("select %s, %s, %s, %s, %s\n" +
                    "from %s left join %s using (%s, %s, %s)\n" +
                    "where %s = ? and %s is null",
                TrackedActTempColumn.ACTID.qualifiedName,
                TrackedActTempColumn.DUR.qualifiedName,
                TrackedActTempColumn.START_DTTM.qualifiedName,
                TrackedActTempColumn.END_DTTM.qualifiedName,
                TrackedActTempColumn.STAT.qualifiedName,
                TrackedActTempColumn.tableName,
                SessionColumn.tableName,
                TrackedActTempColumn.UID.columnName,
                TrackedActTempColumn.START_DTTM.columnName,
                TrackedActTempColumn.END_DTTM.columnName,
                TrackedActTempColumn.UID.qualifiedName,
                SessionColumn.END_DTTM.qualifiedName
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
            var numInserted: Long = txTrActs.size.toLong()
            if (numInserted > 0) {
                for (i in 0 until numInserted) {
                    val txAct = txTrActs[i.toInt()]
                    // Columns are passed as read: act id, duration, start, end and status.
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
            // Returns 0 when there is nothing to copy.
            return numInserted
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "syncTrackActswithTemp: ${ex.message}")
            throw ex
        } finally {
            closeCursor(cursor)
        }
    }

    /**
     * Wraps the user's TO_DO notes in [from, to) as WrapUp objects with duration 0 and the last
     * flag set; empty on failure.
     */
    fun getDailyTodos(activityId: Int?, from: Long?, to: Long?) : List<WrapUp> {
        val ret = ArrayList<WrapUp>()
        try {
            val noResults = getDailyNotes(activityId, NoteType.TO_DO.index, from, to)
            for (todo in noResults) {
                ret.add(WrapUp(todo[0] as String?, todo[1] as Long, 0, true))
            }
        } catch (ex: Exception) {
            logMessage("WLBalance.DB", "getDailyTodos: ${ex.message}")
        }
        return ret
    }


    /**
     * Updates every tracker row of the habit whose upd_dttm lies from range[0] up to range[1],
     * exclusive; the new updDttm may move the row within the day. Returns the changed row count, 0
     * on failure.
     */
    fun updateHabitAct(userId:Int, habitId:Int, dur:Int, target:Int, score:Int, updDttm:Long, range:Array<Long>?): Int {
        var result = 0
        var stmt: SQLiteStatement? = null
        try {
            val sql = AppLogger.formatString(
                "update %s set %s=?, %s=?, %s=?, %s=? where %s=? and %s=? and %s>=? and %s<?;",
                HabitTrackerColumn.tableName,
                HabitTrackerColumn.DUR.columnName,
                HabitTrackerColumn.TARGET.columnName,
                HabitTrackerColumn.SCORE.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UID.columnName,
                HabitTrackerColumn.HABIT_ID.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName,
                HabitTrackerColumn.UPD_DTTM.columnName
            )
            stmt = database!!.compileStatement(sql)
            stmt.bindLong(1, dur.toLong())
            stmt.bindLong(2, target.toLong())
            stmt.bindLong(3, score.toLong())
            stmt.bindLong(4, updDttm)
            stmt.bindLong(5, userId.toLong())
            stmt.bindLong(6, habitId.toLong())
            stmt.bindLong(7, range!![0])
            stmt.bindLong(8, range[1])
            result = stmt.executeUpdateDelete()
        }
        catch (ex: Exception)
        {
            AppLogger.logError( "WLBalance.DB", "updateHabitAct: " + ex.message)
        }
        finally
        {
            stmt?.close()
        }
        return result
    }

    /**
     * Exports the user's activities as [id, name, area id, user id, expected duration, maximum
     * duration, upd_dttm], the order importTempActs binds. Returns an empty JSON array for no rows
     * and null on failure.
     */
    fun getJsonUserActs(userId: Int?): String? {
        var result: String? = null
        var cursor : Cursor? = null
        try{
            val acts = JSONArray()
            val query = AppLogger.formatString(
                "select %s, %s, %s, %s, %s, %s, %s \nfrom %s where %s = ?",
                ActivityColumn.ID.columnName,
                ActivityColumn.NAME.columnName,
                ActivityColumn.AID.columnName,
                ActivityColumn.UID.columnName,
                ActivityColumn.EXP_DUR.columnName,
                ActivityColumn.MAX_DUR.columnName,
                ActivityColumn.UPD_DTTM.columnName,
                ActivityColumn.tableName,
                ActivityColumn.UID.columnName
            )
            cursor = database!!.rawQuery(query, arrayOf(userId.toString()))
            if (cursor.moveToFirst()) {
                do{
                    val ordArr = arrayOf<Any?>(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getLong(6)
                    )
                    acts?.put(JSONArray(ordArr))
                } while(cursor.moveToNext())
            }
            result = acts.toString()
            AppLogger.formatString("%s records", acts.length())
        }
        catch(ex: Exception){
            AppLogger.logError("WLBalance.DB", "getJsonUserActs: " + ex.message)
        }
        finally
        {
            closeCursor(cursor)
        }
        return result
    }

    /**
     * Writes a habit's state, score, end reason and pending reward, plus its active time when the
     * state is ACTIVE or its end time otherwise. States below ACTIVE are not written and return
     * -1. FORMED and COMPLETE set the pending reward to 1. Returns the changed row count, -1 on
     * failure.
     */
    fun updateHabitPhase(h: Habit?): Int {
        var result = -1
        var stmt: SQLiteStatement? = null
        try {
            // phases before ACTIVE are not written
            if(h!!.stat < ActivityState.ACTIVE.code){
                return result
            }
            var timestampColumn = HabitColumn.END_DTTM.columnName
            if(h.stat == ActivityState.ACTIVE.code){
                timestampColumn = HabitColumn.ACTIVE_DTTM.columnName
            }
            // The name of the time column is formatted in first, so the remaining %s markers line
            // up with the argument list that follows.
            var sql = "update %s set %s=?, %s=?, %s=?, %s=?, %s=?, " + AppLogger.formatString("%s=? ", timestampColumn)
            sql += "where %s=? and %s=?;"
            sql = AppLogger.formatString(sql,
                HabitColumn.tableName,
                HabitColumn.STAT.columnName,
                HabitColumn.UPD_DTTM.columnName,
                HabitColumn.PEND_REWARD.columnName,
                HabitColumn.SCORE.columnName,
                HabitColumn.END_REASON.columnName,
                HabitColumn.ID.columnName,
                HabitColumn.UID.columnName)
            var updDttm = h.updDttm
            val stat = h.stat
            var pendingReward = 0
            if(stat == ActivityState.FORMED.code || stat == ActivityState.COMPLETE.code){
                pendingReward = 1
            }
            if(stat == ActivityState.ACTIVE.code){
                // An active habit's upd_dttm is set one day before its activation; 200000 gives
                // 113600.
                updDttm = h.activeDttm - 86400
            }
            stmt = database!!.compileStatement(sql)
            stmt.bindLong(1, stat.toLong())
            stmt.bindLong(2, updDttm)
            stmt.bindLong(3, pendingReward.toLong())
            stmt.bindLong(4, h.score.toLong())
            stmt.bindString(5, h.endReason ?: "")
            // Placeholder 6 is the time column chosen above.
            stmt.bindLong(6, if (h.stat == ActivityState.ACTIVE.code) h.activeDttm else h.endDttm)
            stmt.bindLong(7, h.id.toLong())
            stmt.bindLong(8, h.uid.toLong())
            result = stmt.executeUpdateDelete()
        }
        catch (ex: Exception)
        {
            AppLogger.logError("WLBalance.DB", "updateHabitPhase: " + ex.message)
        }
        finally
        {
            stmt?.close()
        }
        return result
    }

    /**
     * Exports the user's key/value rows except the unsynced XP and pending activity keys, as [key,
     * value, user id, upd_dttm], the order importTempUData binds. Returns null on failure.
     */
    fun getJsonUserData(userId: Int?): String? {
        var result:String? = null
        var cursor : Cursor? = null
        val excludeValues = arrayOf(
            "UData_Unsync_XP",
            "PendAct_ActId",
            "PendAct_TotalPause",
            "PendAct_PauseDttm",
            "PendAct_StartDttm"
            )
        val notIn = excludeValues.joinToString(
            prefix = "",
            separator = ",",
            postfix = "",
            truncated = "..."
        ) { s -> "'"+s+"'" }
        try{
            val data = JSONArray()
            val query = AppLogger.formatString("select %s,%s,%s,%s from %s where %s=? and %s not in (%s);",
                UserDataColumn.KEY.columnName,
                UserDataColumn.VALUE.columnName,
                UserDataColumn.UID.columnName,
                UserDataColumn.UPD_DTTM.columnName,
                UserDataColumn.tableName,
                UserDataColumn.UID.columnName,
                UserDataColumn.KEY.columnName,
                notIn)
            cursor = database!!.rawQuery(query, arrayOf(userId.toString()))
            if (cursor.moveToFirst()) {
                do{
                    val ordArr = arrayOf<Any?>(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getLong(3)
                    )
                    data.put(JSONArray(ordArr))
                } while(cursor.moveToNext())
            }
            result = data.toString()
            try {
                AppLogger.formatString("%s records", data.length())
            }
            catch(ex: Exception){
                AppLogger.logError("WLBalance.DB", "getJsonUserData: " + ex.message)
            }
        }
        catch(ex: Exception){
            AppLogger.logError("WLBalance.DB", "getJsonUserData: " + ex.message)
            result = null
        }
        finally
        {
            closeCursor(cursor)
        }
        return result
    }


    /**
     * Sets a habit's score to 100 plus the sum of all its tracker row scores and stamps upd_dttm.
     * Example: rows scoring 2, 2 and -5 give 99. Returns the changed row count, -1 on failure.
     */
    fun updateHabitScore(userId:Int, habitId:Int, updDttm:Long): Long{
        var result = -1L
        var stmt: SQLiteStatement? = null
        try {
            var sql = "update %s set %s=%d+(select sum(t.%s) from %s t where" +
                    " t.%s=%s and t.%s=%s)"
            sql += "\n, %s=? where %s=? and %s=?;"
            sql = AppLogger.formatString(sql,
                HabitColumn.tableName,
                HabitColumn.SCORE.columnName,
                100,
                HabitTrackerColumn.SCORE.columnName,
                HabitTrackerColumn.tableName,
                HabitTrackerColumn.UID.columnName,
                HabitColumn.UID.qualifiedName,
                HabitTrackerColumn.HABIT_ID.columnName,
                HabitColumn.ID.qualifiedName,
                HabitColumn.UPD_DTTM.columnName,
                HabitColumn.ID.columnName,
                HabitColumn.UID.columnName)
            stmt = database!!.compileStatement(sql)
            // updDttm stamps the habit's upd_dttm; the habit is matched on id, then user id.
            stmt.bindLong(1, updDttm)
            stmt.bindLong(2, habitId.toLong())
            stmt.bindLong(3, userId.toLong())
            result = stmt.executeUpdateDelete().toLong()
            "updateHabitScore: " + AppLogger.formatDateUser(updDttm)
        }
        catch (ex: Exception)
        {
            AppLogger.logError("WLBalance.DB", "updateHabitScore: " + ex.message)
        }
        finally
        {
            stmt?.close()
        }
        return result
    }

    /**
     * Returns [type, text, upd_dttm] of the newest note of a type written before maxDttm; text is
     * null and the time 0 when none exists or the query fails.
     */
    fun getLastNote(userId: Int?, type: Int?, maxDttm: Long?): List<Any?> {
        var result = Array<Any?>(3) {_ ->  null }
        result[0] = type
        result[1] = null
        result[2] = 0L
        var cursor : Cursor? = null
        try{
            val query = AppLogger.formatString("select %s, %s from %s where %s=? and %s=? and %s<? order by %s desc limit 1;",
                DailyNoteColumn.TEXT.columnName,
                DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.tableName,
                DailyNoteColumn.UID.columnName,
                DailyNoteColumn.TYPE.columnName,
                DailyNoteColumn.UPD_DTTM.columnName,
                DailyNoteColumn.UPD_DTTM.columnName)
            cursor = database!!.rawQuery(query, arrayOf(userId.toString(), type.toString(), maxDttm.toString()) )

            if (cursor.moveToFirst()) {
                do{
                    result[1] = cursor.getString(0)
                    result[2] = cursor.getLong(1)
                } while(cursor.moveToNext())

            }
        }
        catch(ex: Exception){
            AppLogger.logError("WLBalance.DB", "getLastNote: " + ex.message)
        }
        finally
        {
            closeCursor(cursor)
        }
        return result.toList()
    }

    /**
     * Returns the newest wrap-up before maxDttm with duration 0.
     */
    fun getLastWrapupNote(userId: Int?, maxDttm: Long?): WrapUp? {
        "getLastWrapupNote: $maxDttm"
        return try {
            val note = getLastNote(userId, NoteType.WRAPUP.index, maxDttm)
            // No earlier note gives an empty WrapUp. null is returned only when an exception
            // occurs.
            if(note[1] != null) {
                WrapUp(note[1] as String?, note[2] as Long, 0, false)
            }
            else {
                WrapUp("", 0, 0, false)
            }
        }
        catch(e: Exception)
        {
            ExceptionLogger.logException(e, "getLastWrapupNote: ", AppLogger, "WLBalance.DB")
            null
        }
    }

    /**
     * Relies on minEndDttmStmt being compiled with a single user parameter. Returns -1 if it is
     * unset or the query fails.
     */
    fun getOldestDttm(userId: Int): Long {
        "getOldestDttm: $userId"
        var result = -1L
        try
        {
            // user 0 is queried as user 1
            minEndDttmStmt.bindLong(1, if (userId == 0)
                1
            else
                userId.toLong())
            result = minEndDttmStmt.simpleQueryForLong()
            // A result of 0 or less becomes the current time in seconds; -1 is kept only when the
            // query throws.
            if (result <= 0) {
                result = Date().time / 1000
            }
        }
        catch(e: Exception)
        {
            ExceptionLogger.logException(e, "getOldestDttm: ", AppLogger, "WLBalance.DB")
        }

        return result
    }

    /**
     * Returns the user's pending activity unless its time has run out. An expired one is finished
     * with the UNKNOWN end state and, when it had a name, a timeout alert is queued, and null is
     * returned. If finishing fails, the expired activity is returned.
     */
    fun getPendAct(userId: Int): PendingAction? {
        var result :PendingAction? = null
        result = try {
            queryPendAct(userId)
        }
        catch(e: Exception){
            ExceptionLogger.logException(e, "getPendAct: ", AppLogger, "WLBalance.DB")
            return result
        }
        try{
            // handle a pending act that has run out of time
            if(result == null)
                return result
            if(result.getRemainingTime() <= 0){
                val expiredAct = finishAct(userId, ActEndState.UNKNOWN.ordinalValue, null);
                if(expiredAct.size < 3){
                    // no expired act
                    return result
                }
                // finishAct puts -1 here when its transaction failed, so the pending activity is
                // still returned.
                val actUserId = expiredAct[2] as Int
                if(actUserId != userId){
                    return result
                }
                result = null
                val actName = expiredAct[0] as String
                // An empty name means finishAct did not reach its name assignment, so no alert is
                // queued.
                if (actName.isNotEmpty()) {
                    val timeout = NotificationJob.buildActTimeoutAlertIntent(
                        context!!,
                        userId,
                        actName,
                        0)
                    NotificationJob.enqueueWork(context!!, timeout!!)
                }
            }
            return result
        }
        catch(e: Exception){
            ExceptionLogger.logException(e, "getPendAct: ", AppLogger, "WLBalance.DB")
        }
        return result
    }


    /**
     * Inserts an activity with created as its id and activeDttm as its upd_dttm; auto flag and
     * unlocked level take their defaults. Returns the rowid; failures are logged and rethrown.
     */
    fun addNewAct(act: Act?, userId: Int, created: Long, activeDttm: Long): Long {
        try {
            insertStatement!!.bindLong(1, created)
            insertStatement!!.bindString(2, act!!.name)
            insertStatement!!.bindLong(3, act.aid.toLong())
            insertStatement!!.bindLong(4, userId.toLong())
            insertStatement!!.bindLong(5, act.expDur.toLong())
            insertStatement!!.bindLong(6, act.maxDur.toLong())
            insertStatement!!.bindLong(7, activeDttm)

            return insertStatement!!.executeInsert()
        }
        catch (e: Exception)
        {
            ExceptionLogger.logException(e, "addNewAct: ", AppLogger, "WLBalance.DB")
            throw e
        }
    }


    // Returns the last update time when newer than sinceDttm, 0 when uDataCheckStmt finds rows, else -1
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
            // A newer local change wins at once; otherwise the temp comparison decides between 0
            // and -1.
            if (lastUpdDttm > sinceDttm) return lastUpdDttm
            result = lastUpdDttm
            uDataCheckStmt.bindLong(1, userId!!.toLong())
            result = if (uDataCheckStmt.simpleQueryForLong() > 0) 0 else -1
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "checkUDataUpdated:", AppLogger, "WLBalance.DB")
        }
        return result
    }

    /**
     * Loads one account row with all its sync stamps; null when it does not exist or the query
     * fails.
     */
    fun loadAccountById(userId: Int?): UserAccount? {
        var account: UserAccount? = null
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
            cursor = database!!.rawQuery(sql, arrayOf(userId.toString()))
            account = readEntry(cursor)
        } catch (e: Exception) { 
            AppLogger.logError("WLBalance.DB", "loadAccountById: " + e.message) 
        } finally { 
            closeCursor(cursor) 
        }
        return account
    }

    /**
     * Loads the user's habits updated within the last 365 days, every state when status is 0 or
     * one state otherwise, active ones first. Each leading active habit is then evaluated, and
     * when more than one stays active only the highest score keeps running: the others are ended
     * and the winner is moved to the front.
     */
    fun loadHabits(userId: Int, status: Int): List<Habit> {
        val habits: MutableList<Habit> = ArrayList()
        var cursor: Cursor? = null
        try {
            val startDttm = TimeRange.TODAY.getRange(-365)[0]
            // status 0 turns into h.stat >= 0, so every state is returned.
            val condition = if (status == 0) "h.%s >= ?\n" else "h.%s = ?\n"
            // The sort key is 0 for ACTIVE habits, ACTIVE minus the state for earlier states and
            // 10 minus the state for later ones, then newest first; the loops below stop at the
            // first inactive habit, so they only reach habits sorted before it.
            val sql = AppLogger.formatString(
                ("\n    select h.%s,h.%s,h.%s,h.%s,h.%s,a.%s,h.%s,h.%s,h.%s,h.%s,h.%s,h.%s,h.%s \n    from %s as h\n    left join %s as a on h.%s=a.%s and (h.%s=a.%s or a.%s=0)\n    where h.%s=? and h.%s >= ? and " +
                    condition +
                    "order by case when h.%s > %d then 10-h.%s else %d-h.%s end, h.%s desc;\n    ").trimIndent(),
                HabitColumn.ID.columnName,
                HabitColumn.NAME.columnName,
                HabitColumn.STAT.columnName,
                HabitColumn.AID.columnName,
                HabitColumn.ACT_ID.columnName,
                ActivityColumn.NAME.columnName,
                HabitColumn.SCORE.columnName,
                HabitColumn.SCORE_DTTM.columnName,
                HabitColumn.ACTIVE_DTTM.columnName,
                HabitColumn.END_DTTM.columnName,
                HabitColumn.PEND_REWARD.columnName,
                HabitColumn.UPD_DTTM.columnName,
                HabitColumn.END_REASON.columnName,
                HabitColumn.tableName,
                ActivityColumn.tableName,
                HabitColumn.ACT_ID.columnName,
                ActivityColumn.ID.columnName,
                HabitColumn.UID.columnName,
                ActivityColumn.UID.columnName,
                ActivityColumn.UID.columnName,
                HabitColumn.UID.columnName,
                HabitColumn.UPD_DTTM.columnName,
                HabitColumn.STAT.columnName,
                HabitColumn.STAT.columnName,
                ActivityState.ACTIVE.value,
                HabitColumn.STAT.columnName,
                ActivityState.ACTIVE.value,
                HabitColumn.STAT.columnName,
                HabitColumn.UPD_DTTM.columnName
            )
            // Bound in the order: user id, start of the 365-day window, status.
            val params = arrayOf(userId.toString(), startDttm.toString(), status.toString())
            cursor = database!!.rawQuery(sql, params)
            if (cursor.moveToFirst()) {
                do {
                    // Purpose and outcome are not loaded here and stay null.
                    habits.add(Habit(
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
                if (!habit.isActive()) break
                habit.history = getHabitHistory(habit)
                // Each active habit is evaluated in its own transaction and replaced by the
                // reloaded copy.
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
                        // Losing habits get the selective end reason and are replaced by their
                        // ended copies when endHabit returns one.
                        habit.endReason = context!!.getString(R.string.hab_end_reason_selective)
                        endHabit(habit)?.let { habits[idx] = it }
                    }
                }
                // The winner is swapped with index 0 only when it is not already there.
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

    /**
     * Stamps score_dttm with the current time in seconds for one habit; returns the changed row
     * count, -1 on failure.
     */
    fun confirmHabitScoreSubmission(userId: Int, habitId: Int): Long {
        var result: Long = -1
        var stmt: SQLiteStatement? = null
        try {
            val sql = AppLogger.formatString("update %s set %s=? where %s=? and %s=?;",
                HabitColumn.tableName,
                HabitColumn.SCORE_DTTM.columnName,
                HabitColumn.ID.columnName,
                HabitColumn.UID.columnName)
            stmt = database!!.compileStatement(sql)
            stmt.bindLong(1, Date().time / 1000)
            stmt.bindLong(2, habitId.toLong())
            stmt.bindLong(3, userId.toLong())
            result = stmt.executeUpdateDelete().toLong()
        } catch (e: Exception) { 
            AppLogger.logError("WLBalance.DB", "confirmHabitScoreSubmission: " + e.message) 
        } finally { 
            stmt?.close() 
        }
        return result
    }

    /**
     * Groups the user's sessions per activity, with earliest start, latest end, total duration,
     * the auto flag and the session count, newest end first. A session counts when it starts in
     * [start, end), except for activity 19, which is matched on its end time instead. aid 0 turns
     * the area condition into greater than 0; any other value needs an exact match. Empty on
     * failure.
     */
    fun loadTrackedActs(userId: Int, aid: Int, autoFlag: Int, start: Long, end: Long): List<SleepInterval> {
        val records: MutableList<SleepInterval> = ArrayList<SleepInterval>()
        var cursor: Cursor? = null
        try {
            val statusCondition = if (aid == 0) ">?" else "=?"
            val autoCondition = if (autoFlag == 0) ">?" else "=?"
            val sql = AppLogger.formatString("select %s,%s,%s,min(%s),max(%s),sum(%s),max(%s),count(%s) from %s  inner join %s on %s=%s and %s=? and ((%s != %d and %s >= ? and %s < ?) or (%s = %d and %s >= ? and %s < ?))  where %s in (0,?) and %s " +
                    statusCondition + " and %s" + autoCondition +
                    " group by %s, %s, %s order by max(%s) desc;",
                ActivityColumn.ID.columnName,
                ActivityColumn.NAME.columnName,
                ActivityColumn.AID.columnName,
                SessionColumn.START_DTTM.columnName,
                SessionColumn.END_DTTM.columnName,
                SessionColumn.DUR.columnName,
                ActivityColumn.AUTO_FLAG,
                ActivityColumn.ID.columnName,
                ActivityColumn.tableName,
                SessionColumn.tableName,
                SessionColumn.ACTID.columnName,
                ActivityColumn.ID.columnName,
                SessionColumn.UID.columnName,
                ActivityColumn.ID.columnName,
                19,
                SessionColumn.START_DTTM.columnName,
                SessionColumn.START_DTTM.columnName,
                ActivityColumn.ID.columnName,
                19,
                SessionColumn.END_DTTM.columnName,
                SessionColumn.END_DTTM.columnName,
                ActivityColumn.UID.columnName,
                ActivityColumn.AID.columnName,
                ActivityColumn.ID.columnName,
                ActivityColumn.ID.columnName,
                ActivityColumn.NAME.columnName,
                ActivityColumn.AID.columnName,
                SessionColumn.END_DTTM.columnName)
            // Bound in placeholder order: user id, start and end for start times, start and end
            // for end times, user id for the activity owner, aid and autoFlag.
            val params = arrayOf(userId.toString(), start.toString(), end.toString(),
                start.toString(), end.toString(), userId.toString(), aid.toString(), autoFlag.toString())
            cursor = database!!.rawQuery(sql, params)
            if (cursor.moveToFirst()) {
                do {
                    val record = SleepInterval(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getLong(3),
                        cursor.getLong(4),
                        cursor.getInt(5),
                        ActEndState.UNKNOWN.ordinalValue,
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
    fun loadUpdatedUserData(account: UserAccount?): WLBalance? {
        val userId: Int
        val actUpd: Long
        val trActUpd: Long
        val dnoteUpd: Long
        val udataUpd: Long
        val habUpd: Long
        val trHabUpd: Long
        val saveRecord: WLBalance
        try {
            if (account!!.stale > 0) return null
            
            userId = account.id
            // All six checks run before truncateTemps, because their fallback counts compare
            // against the temp tables that still hold the last download.
            actUpd = checkActUpdated(userId, account.uactSyncDttm)
            trActUpd = checkTrackedActUpdated(userId, account.tractSyncDttm)
            dnoteUpd = checkDNoteUpdated(userId, account.dnoteSyncDttm)
            udataUpd = checkUDataUpdated(userId, account.udataSyncDttm)
            habUpd = checkHabitUpdated(userId, account.habSyncDttm)
            trHabUpd = checkTrackedHabitUpdated(userId, account.trhabSyncDttm)
            
            truncateTemps()
            
            // Every section returned -1: nothing newer locally and nothing missing from the last
            // download, so there is nothing to send.
            if (actUpd < 0 && trActUpd < 0 && dnoteUpd < 0 && udataUpd < 0 && habUpd < 0 && trHabUpd < 0) return null
            // No newer local change, and the last save is later than the account's update time, so
            // there is nothing to send.
            if (actUpd <= 0 && trActUpd <= 0 && dnoteUpd <= 0 && udataUpd <= 0 && habUpd <= 0 && trHabUpd <= 0 && account.wlbSavedDttm > account.updDttm) return null
            
            saveRecord = WLBalance()
        } catch (e: Exception) { 
            ExceptionLogger.logException(e, "loadUpdatedUserData: ", AppLogger, "WLBalance.DB") 
            return null
        }
        try {
            // A section without a newer local change keeps the account's previous sync stamp; a
            // positive result becomes the new stamp.
            saveRecord.acts = SavedUserData(getJsonUserActs(userId), if (actUpd <= 0) account!!.uactSyncDttm else actUpd)
            saveRecord.trackedActs = SavedUserData(getJsonTrackedActs(userId), if (trActUpd <= 0) account!!.tractSyncDttm else trActUpd)
            saveRecord.dailyNotes = SavedUserData(getJsonDailyNotes(userId), if (dnoteUpd <= 0) account!!.dnoteSyncDttm else dnoteUpd)
            saveRecord.userData = SavedUserData(getJsonUserData(userId), if (udataUpd <= 0) account!!.udataSyncDttm else udataUpd)
            saveRecord.habits = SavedUserData(getJsonHabits(userId), if (habUpd <= 0) account!!.habSyncDttm else habUpd)
            saveRecord.trackedHabits = SavedUserData(getJsonTrHabits(userId), if (trHabUpd <= 0) account!!.trhabSyncDttm else trHabUpd)
            return saveRecord
        } catch (e: Exception) { 
            ExceptionLogger.logException(e, "loadUpdatedUserData: ", AppLogger, "WLBalance.DB") 
        }
        return saveRecord
    }

    /**
     * Fills account fields from key/value data inside a transaction: total XP and gemstones, and
     * today's counters under UD_Data_ keys. Any counter key missing within [boundsId, now) is
     * written as 0 stamped at boundsId, so the next call with the same range finds it. Returns the
     * account, partly filled if a step throws, or null when it does not exist.
     */
    fun loadUAData(userId: Int, boundsId: Long, now: Long): UserAccount? {
        var account: UserAccount? = null
        try {
            database!!.beginTransaction()
            account = loadAccountById(userId)
            if (account != null) {
                var map = queryKvByKeyGroup("UData_", userId) as HashMap<String, String>
                // The !! throws when UData_XP or UData_Gemstones is missing; the exception is
                // logged, the transaction is not committed and the account is returned with only
                // its row fields.
                account.setXp(map["UData_XP"]!!.toFloat())
                account.gemstones = map["UData_Gemstones"]!!.toInt()
                map = queryKvGroupByDttm("UD_Data_", userId, boundsId, now) as HashMap<String, String>

                if (!map.containsKey("UD_Data_Claimed_Gems")) {
                    updateKeyVal(userId.toLong(), "UD_Data_Claimed_Gems", 0.toString(), boundsId)
                } else {
                    account.claimedGems = map["UD_Data_Claimed_Gems"]!!.toInt()
                }

                // Index 0 holds completed activities; indexes 1 up to the number of activity kinds
                // hold per-area counts, looked up in areaNamesByCode with the index used as area
                // code.
                val claimedActsByArea = IntArray(ClaimTable.activityKinds.size + 1)
                if (!map.containsKey("UD_Data_QB_Completed_Acts")) {
                    updateKeyVal(userId.toLong(), "UD_Data_QB_Completed_Acts", 0.toString(), boundsId)
                } else {
                    claimedActsByArea[0] = map["UD_Data_QB_Completed_Acts"]!!.toInt()
                }
                for (areaIndex in 1..ClaimTable.activityKinds.size) {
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
                        // Ranks that do not parse default to 1; missing ones are created as 0 and
                        // left at 0 in the array.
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


    /**
     * Closes a cursor if it is open; a null or already closed cursor is ignored and close errors
     * are only logged, so methods call it in finally even after closing the cursor themselves.
     */
    fun closeCursor(cursor: Cursor?) {

        try {

            if (cursor != null && !cursor.isClosed)
                cursor.close()

        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "closeCursor: ", AppLogger, "WLBalance.DB")
        }
    }

    /**
     * Inserts a key for a user; the (key, u_id) primary key makes the insert throw for an existing
     * key. Failures are logged and rethrown.
     */
    fun insertKeyVal(uid: Long, key: String, value: String?, stamp: Long): Long {
        try {
            val insertStmt: SQLiteStatement = keyValInsert!!

            insertStmt.bindString(1, key)
            // A null value is stored as an empty string, never as NULL.
            insertStmt.bindString(2, value ?: "")
            insertStmt.bindLong(3, uid)
            insertStmt.bindLong(4, stamp)

            val retValue =  insertStmt.executeInsert()
            return retValue

        } catch (e: Exception) {
            ExceptionLogger.log(e, "insertKeyVal: ", AppLogger, "WLBalance.DB")
            throw e
        }
    }

    /**
     * Inserts a note stamped dttm; returns the rowid, or -1 on failure.
     */
    fun insertDNote(uid: Int, type: Int, text: String, dttm: Long): Long {
        try {
            val insertStmt = dNoteInsert!!
            insertStmt.bindLong(1, type.toLong())
            insertStmt.bindString(2, text)
            insertStmt.bindLong(3, uid.toLong())
            insertStmt.bindLong(4, dttm)
            return insertStmt.executeInsert()

        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "insertDNote: ", AppLogger, "WLBalance.DB")
            return -1L
        }
    }

    /**
     * Inserts one session. Returns 1 when executeInsert returned a row id, and -1 when it reported
     * failure or threw, for example on the unique index over user, start and end.
     */
    fun insertTrackedAct(uid: Int, actId: Int, duration: Int, start: Long, end: Long, endState: Int): Long {
        try {
            val stmt = trackedActInsert!!

            stmt.bindLong(1, actId.toLong())
            stmt.bindLong(2, uid.toLong())
            stmt.bindLong(3, start)
            stmt.bindLong(4, end)
            stmt.bindLong(5, duration.toLong())
            stmt.bindLong(6, endState.toLong())

            val ret = stmt.executeInsert()
            if (ret >= 0L)
                return 1L
        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "insertTrackedAct: ", AppLogger, "WLBalance.DB")
        }

        return -1L
    }

    /**
     * Inserts one tracker row; returns the rowid, -1 on failure.
     */
    fun insertHabitAct(uid: Int, habitId: Int, duration: Int, target: Int, score: Int, dttm: Long): Long {
        var result = -1L
        try {
            val stmt = habitActInsertStmt

            stmt.bindLong(1, habitId.toLong())
            stmt.bindLong(2, uid.toLong())
            stmt.bindLong(3, duration.toLong())
            stmt.bindLong(4, target.toLong())
            stmt.bindLong(5, score.toLong())
            stmt.bindLong(6, dttm)

            result = stmt.executeInsert()
            AppLogger.debug("insertHabitAct: ret=%d, uid=%d, id=%d, score=%d, dttm=%d", result, uid, habitId, score, dttm)
        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "insertHabitAct: ", AppLogger, "WLBalance.DB")
        }
        return result
    }

    /**
     * Rebuilds the pending activity of user value from the PendAct_ keys. Returns null when none
     * are stored, when the activity id is 0 or less, as finishAct leaves it by writing -1, or on a
     * parse failure. Missing time keys default to 0.
     */
    fun queryPendAct(value: Int): PendingAction? {
        try {
            val fmap = queryKvByKeyGroup("PendAct_", value) as HashMap<String, String>
            if (fmap.isEmpty())
                return null

            var actId: Int
            var startDttm: Long
            var pauseDttm: Long
            var pauseTime: Int

            actId = if (fmap.containsKey("PendAct_ActId")) Integer.parseInt(fmap["PendAct_ActId"]) else 0
            if (actId <= 0)
                return null

            // getAct looks the id up without a user filter and may return null; the null is passed
            // on to PendingAction.
            val tr = getAct(actId)

            startDttm = if (fmap.containsKey("PendAct_StartDttm")) fmap["PendAct_StartDttm"]!!.toLong() else 0
            pauseDttm = if (fmap.containsKey("PendAct_PauseDttm")) fmap["PendAct_PauseDttm"]!!.toLong() else 0
            pauseTime = if (fmap.containsKey("PendAct_TotalPause")) Integer.parseInt(fmap["PendAct_TotalPause"]) else 0

            return PendingAction(value, tr, startDttm, pauseDttm, pauseTime)

        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "queryPendAct: ", AppLogger, "WLBalance.DB")
        }

        return null
    }

    /**
     * Each JSON row is [type, text, user id, upd_dttm]. A row of the wrong shape throws, which
     * stops the import and returns the count inserted so far.
     */
    fun importTempDNotes(downloaded: JSONArray): Long {
        var inserted: Long = 0
        try {
            val extraData = downloaded
            val len = extraData.length()
            "downloaded:$len"
            if (len > 0) {
                for (i in 0 until len) {
                    val arr = extraData.get(i) as JSONArray

                    val insertStmt = tempDNoteInsertStmt
                    insertStmt.bindLong(1, arr.getInt(0).toLong())
                    insertStmt.bindString(2, arr.getString(1))
                    insertStmt.bindLong(3, arr.getInt(2).toLong())
                    insertStmt.bindLong(4, arr.getLong(3))

                    val ret = insertStmt.executeInsert()
                    if (ret > 0)
                        inserted++
                }
            }
            "dumpTempDNotes:" + inserted

        } catch (ee: Exception) {
            ExceptionLogger.log(ee, "dumpTempDNotes: ", AppLogger, "WLBalance.DB")
        }
        return inserted
    }

    /**
     * Each JSON row is [id, name, area id, user id, expected duration, maximum duration,
     * upd_dttm]. A row breaking the (id, u_id) primary key throws and ends the import with the
     * count so far.
     */
    fun importTempActs(downloaded: JSONArray): Long {
        var inserted: Long = 0
        try {
            val extraData = downloaded
            val len = extraData.length()
            "downloaded:$len"
            if (len > 0) {
                for (i in 0 until len) {
                    val arr = extraData.get(i) as JSONArray

                    val insertStmt = tempActInsertStmt
                    insertStmt.bindLong(1, arr.getInt(0).toLong())
                    insertStmt.bindString(2, arr.getString(1))
                    insertStmt.bindLong(3, arr.getInt(2).toLong())
                    insertStmt.bindLong(4, arr.getInt(3).toLong())
                    insertStmt.bindLong(5, arr.getInt(4).toLong())
                    insertStmt.bindLong(6, arr.getInt(5).toLong())
                    insertStmt.bindLong(7, arr.getLong(6))

                    val ret = insertStmt.executeInsert()
                    if (ret > 0)
                        inserted++
                }
            }
            "dumpTempActs:" + inserted

        } catch (ee: Exception) {

            ExceptionLogger.log(ee, "dumpTempActs: ", AppLogger, "WLBalance.DB")
        }
        return inserted
    }

    /**
     * Each JSON row is [act id, user id, start, end, duration, status]; a malformed row ends the
     * import with the count so far.
     */
    fun importTempTrackedActs(downloaded: JSONArray): Long {
        var inserted: Long = 0
        try {
            val extraData = downloaded
            val len = extraData.length()
            "downloaded:$len"
            if (len > 0) {
                for (i in 0 until len) {
                    val arr = extraData.get(i) as JSONArray

                    val insertStmt = tempTrackedActInsertStmt
                    insertStmt.bindLong(1, arr.getInt(0).toLong())
                    insertStmt.bindLong(2, arr.getInt(1).toLong())
                    insertStmt.bindLong(3, arr.getLong(2))
                    insertStmt.bindLong(4, arr.getLong(3))
                    insertStmt.bindLong(5, arr.getInt(4).toLong())
                    insertStmt.bindLong(6, arr.getInt(5).toLong())

                    val ret = insertStmt.executeInsert()
                    if (ret > 0)
                        inserted++
                }
            }
            "dumpTempTrackedActs:" + inserted

        } catch (ee: Exception) {
            ExceptionLogger.log(ee, "dumpTempTrackedActs: ", AppLogger, "WLBalance.DB")
        }
        return inserted
    }

    /**
     * Each JSON row is [habit id, user id, duration, target, upd_dttm, score]; a malformed row
     * ends the import with the count so far.
     */
    fun importTempTrHabits(downloaded: JSONArray): Long {
        var inserted: Long = 0
        try {
            val extraData = downloaded
            val len = extraData.length()
            "downloaded:$len"
            if (len > 0) {

                for (i in 0 until len) {
                    val arr = extraData.get(i) as JSONArray

                    val insertStmt = tempTrHabits!!
                    insertStmt.bindLong(1, arr.getInt(0).toLong())
                    insertStmt.bindLong(2, arr.getInt(1).toLong())
                    insertStmt.bindLong(3, arr.getInt(2).toLong())
                    insertStmt.bindLong(4, arr.getInt(3).toLong())
                    insertStmt.bindLong(5, arr.getLong(4))
                    insertStmt.bindLong(6, arr.getInt(5).toLong())

                    val ret = insertStmt.executeInsert()
                    if (ret > 0)
                        inserted++
                }
            }
            "dumpTempTrHabits:" + inserted

        } catch (ee: Exception) {

            ExceptionLogger.log(ee, "dumpTempTrHabits: ", AppLogger, "WLBalance.DB")
        }
        return inserted
    }

    /**
     * Each JSON row carries the seventeen habit columns in HabitColumn order; a malformed row ends
     * the import with the count so far.
     */
    fun importTempHabits(downloaded: JSONArray): Long {
        var inserted: Long = 0
        try {
            val extraData = downloaded
            val len = extraData.length()
            "downloaded:$len"
            if (len > 0) {

                for (i in 0 until len) {
                    val arr = extraData.get(i) as JSONArray

                    val insertStmt = tempHabitInsertStmt
                    insertStmt.bindLong(1, arr.getInt(0).toLong())
                    insertStmt.bindLong(2, arr.getInt(1).toLong())
                    insertStmt.bindString(3, arr.getString(2))
                    insertStmt.bindString(4, arr.getString(3))
                    insertStmt.bindString(5, arr.getString(4))
                    insertStmt.bindLong(6, arr.getInt(5).toLong())
                    insertStmt.bindLong(7, arr.getInt(6).toLong())
                    insertStmt.bindLong(8, arr.getInt(7).toLong())
                    insertStmt.bindLong(9, arr.getInt(8).toLong())
                    insertStmt.bindLong(10, arr.getInt(9).toLong())
                    insertStmt.bindLong(11, arr.getInt(10).toLong())
                    insertStmt.bindLong(12, arr.getInt(11).toLong())
                    insertStmt.bindLong(13, arr.getLong(12))
                    insertStmt.bindLong(14, arr.getLong(13))
                    insertStmt.bindLong(15, arr.getLong(14))
                    insertStmt.bindLong(16, arr.getLong(15))
                    insertStmt.bindString(17, arr.getString(16))

                    val ret = insertStmt.executeInsert()
                    if (ret > 0)
                        inserted++
                }
            }
            "dumpTempHabits:" + inserted
        } catch (ee: Exception) {

            ExceptionLogger.log(ee, "dumpTempHabits: ", AppLogger, "WLBalance.DB")
        }
        return inserted
    }

    /**
     * Each JSON row is [key, value, user id, upd_dttm]; a malformed row ends the import with the
     * count so far.
     */
    fun importTempUData(dl: JSONArray): Long {
        var inserted: Long = 0
        try {
            val len = dl.length()
            "downloaded:$len"
            if (len > 0) {

                for (i in 0 until len) {
                    val arr = dl.get(i) as JSONArray

                    val insertStmt = tempUDataInsertStmt
                    insertStmt.bindString(1, arr.getString(0))
                    insertStmt.bindString(2, arr.getString(1))
                    insertStmt.bindLong(3, arr.getInt(2).toLong())
                    insertStmt.bindLong(4, arr.getLong(3))

                    val ret = insertStmt.executeInsert()
                    if (ret > 0)
                        inserted++
                }
            }
            "dumpTempUData:" + inserted
        } catch (ee: Exception) {

            ExceptionLogger.log(ee, "dumpTempUData: ", AppLogger, "WLBalance.DB")
        }
        return inserted
    }

    /**
     * Moves each listed activity id of a user, in Activity_t and in its tracked sessions, to a
     * fresh id above both the user's highest id and the highest temp id, so the downloaded
     * activity with the old id can be merged. Example: user maximum 1005 and temp maximum 1010
     * give 1011, then 1012. Returns the number handled, or -1, all in one transaction.
     */
    fun resolveConflictActs(uId: Long, actList: List<Int>): Long {
        var rv:Long = -1

        try {
            val db = database!!
            db.beginTransaction()

            // conflicting act ids are moved to fresh ids above the current maximum
            var lid: Long = maxOf(getMaxUserActId(uId), getMaxTempActId()) + 1

            val total = actList.size
            for (k in 0 until total) {

                val actId = actList[k].toLong()

                val actUpdt = actIdUpdateStmt

                // Placeholders of ActivityColumn.updateIdSql: new id, user id, old id.
                actUpdt.bindLong(1, lid)
                actUpdt.bindLong(2, uId)
                actUpdt.bindLong(3, actId)
                actUpdt.executeUpdateDelete()

                val actDel = trackedActIdUpdateStmt

                actDel.bindLong(1, lid)
                actDel.bindLong(2, uId)
                actDel.bindLong(3, actId)
                actDel.executeUpdateDelete()

                AppLogger.debug("resolved conficted act: %d -> %d", actId, lid)

                // Each conflicting id gets its own consecutive new id.
                lid++
            }
            rv = total.toLong()

            database!!.setTransactionSuccessful()

        } catch (v: Exception) {
            AppLogger.logError("WLBalance.DB", "resolveConflictActs: " + v.message)
        } finally {
            database?.endTransaction()
        }

        return rv
    }

    // Gives each conflicting habit id a new id above the current maximum.
    fun resolveConflictHabits(uid: Long, tempIds:List<Int>):Long {
        var totalCount = -1L

        try {
            database!!.beginTransaction()

            // Example: highest local id 4 and highest temp id 7 move ids 3 and 5 to 8 and 9; the
            // habit tracker rows follow the same change.
            val maxId = max(getMaxUserHabitId(uid), getMaxTempHabitId())
            var newId = maxId
            val tempSize = tempIds.size
            for(i in 0 until tempSize){
                val oldIdInt = tempIds[i]
                val oldId = oldIdInt.toLong()
                newId ++

                habitIdUpdateStmt.bindLong(1, newId)
                habitIdUpdateStmt.bindLong(2, uid)
                habitIdUpdateStmt.bindLong(3, oldId)
                habitIdUpdateStmt.executeUpdateDelete()

                trackerHabitIdUpdateStmt.bindLong(1, newId)
                trackerHabitIdUpdateStmt.bindLong(2, uid)
                trackerHabitIdUpdateStmt.bindLong(3, oldId)
                trackerHabitIdUpdateStmt.executeUpdateDelete()
                AppLogger.formatString("resolved conficted habit: %d -> %d", oldId, newId)
            }

            totalCount = tempSize.toLong()
            database!!.setTransactionSuccessful()
        } catch(ex:Exception){
            AppLogger.logError(TAG, "resolveConflictHabits: " + ex.message)
        } finally {
            database?.endTransaction()
        }

        return totalCount
    }

    /**
     * Binds id as the user id and areaId as the activity id of maxIdByStatSql; returns the highest
     * matching active habit id, and -1 when no row comes back or the query throws.
     */
    fun findActiveLinkedHabit(id:Int, areaId:Int):Long {
        var foundId = -1L

        try{
            activeHabitIdStmt.bindLong(1, id.toLong())
            activeHabitIdStmt.bindLong(2, areaId.toLong())
            foundId = activeHabitIdStmt.simpleQueryForLong()
        }catch(_:SQLiteDoneException){
            //do nothing
        }catch(e:Exception){
            AppLogger.logError(TAG, "findActiveLinkedHabit: " + e.message)
        }

        return foundId
    }

    /**
     * Creates the schema on first open and upgrades it step by step by running bundled SQL scripts
     * through SqlScriptRunner with the context it keeps.
     */
    class DbHelper(private val context: Context?) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        /**
         * Creates all main tables, the temp tables and the session index, then runs data_init.sql.
         * Errors are only logged, so tables created before a failing step remain and the later
         * ones are missing.
         */
        override fun onCreate(db: SQLiteDatabase) {
            try {
                db.execSQL(SyncTable.createSql)
                db.execSQL(LifeAreaColumns.CreateSql)
                db.execSQL(ActivityColumn.CreateSql)
                db.execSQL(SessionColumn.createSql)
                db.execSQL(DailyNoteColumn.createSql)

                db.execSQL(UserDataColumn.createSql)
                db.execSQL(HabitColumn.createSql)
                db.execSQL(HabitTrackerColumn.createSql)
                db.execSQL(ActivityTempColumn.createSql)

                db.execSQL(TrackedActTempColumn.createSql)
                db.execSQL(UserDataTempColumn.getCreateTableSql())
                db.execSQL(DailyNoteTempColumn.createSql)
                db.execSQL(TempHabitColumn.createTableSql)
                db.execSQL(TempHabitTrackerColumn.createTableSql)

                // The unique index on user, start and end is what makes a duplicate session insert
                // fail.
                db.execSQL(SessionColumn.createIndexSql)

                // A null context throws at the !! and is logged like any other creation error.
                SqlScriptRunner.runScript(db, context!!, "data_init.sql")
            } catch (ex: Exception) {
                AppLogger.logError(TAG, "onCreate: " + ex.message)
            }
        }

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            try {
                super.onDowngrade(db, oldVersion, newVersion)
            } catch (ex: Exception) {
                AppLogger.logError(TAG, "onDowngrade: " + ex.message)
            }
        }

        /**
         * Runs one script per version step in a single transaction. Example: going from 1 to 3
         * runs upgrade_from_1_to_2.sql, then upgrade_from_2_to_3.sql. If a script throws, the
         * error is logged and the transaction is not marked successful, so the steps run so far
         * are not committed.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            try {
                AppLogger.formatString("Upgrading DB from version %d to %d", oldVersion, newVersion)
                db.beginTransaction()

                var oldVer = oldVersion
                while(oldVer < newVersion) {
                    val newVer = oldVer + 1

                    val scriptName = AppLogger.formatString("upgrade_from_%d_to_%d.sql", oldVer, newVer)
                    SqlScriptRunner.runScript(db, context!!, scriptName)

                    oldVer = newVer
                }

                db.setTransactionSuccessful()
            } catch (ex: Exception) {
                AppLogger.logError(TAG, "onUpgrade: " + ex.message)
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * One row per user account with its identity and the per-section sync stamps. The stamps
     * default to -1, which the sync methods treat as never synced, and the stale flag defaults to
     * 0.
     */
    enum class SyncTable(val columnName: String) {
        ID("id"),
        DISPLAY_NAME("display_name"),
        GID("global_id"),
        PLID("player_id"),

        UPD_DTTM("upd_dttm"),
        WLB_SAVED_DTTM("wlb_saved_dttm"),
        UACT_SYNC_DTTM("uact_sync_dttm"),
        TRACT_SYNC_DTTM("tr_act_sync_dttm"),
        DNOTE_SYNC_DTTM("daily_note_sync_dttm"),
        UDATA_SYNC_DTTM("udata_sync_dttm"),
        STALE("stale_flag"),
        HAB_SYNC_DTTM("hab_sync_dttm"),
        TRHAB_SYNC_DTTM("tr_hab_sync_dttm")
        ;

        companion object{
            val tableName: String = SYNC_TABLE

            internal val createSql =
                    "CREATE TABLE $SYNC_TABLE (" +
                            "${ID.columnName} INTEGER NOT NULL PRIMARY KEY, " +

                            "${DISPLAY_NAME.columnName} TEXT NOT NULL, " +
                            "${GID.columnName} TEXT NOT NULL UNIQUE DEFAULT(''), " +
                            "${PLID.columnName} TEXT NOT NULL UNIQUE DEFAULT(''), " +
                            "${UPD_DTTM.columnName} INTEGER NOT NULL, " +
                            "${WLB_SAVED_DTTM.columnName} INTEGER NOT NULL DEFAULT(-1), " +
                            "${UACT_SYNC_DTTM.columnName} INTEGER NOT NULL DEFAULT(-1), " +

                            "${TRACT_SYNC_DTTM.columnName} INTEGER NOT NULL DEFAULT(-1), "+
                            "${DNOTE_SYNC_DTTM.columnName} INTEGER NOT NULL DEFAULT(-1), "+
                            "${UDATA_SYNC_DTTM.columnName} INTEGER NOT NULL DEFAULT(-1), "+
                            "${STALE.columnName} INTEGER NOT NULL DEFAULT(0), "+

                            "${HAB_SYNC_DTTM.columnName} INTEGER NOT NULL DEFAULT(-1), "+
                            "${TRHAB_SYNC_DTTM.columnName} INTEGER NOT NULL DEFAULT(-1));"

            /**
             * Placeholders: id, display name, global id, player id, upd_dttm.
             */
            internal val insertSql: String = AppLogger.formatString("insert into %s (%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?);",
                    SYNC_TABLE, ID.columnName, DISPLAY_NAME.columnName,
                    GID.columnName, PLID.columnName, UPD_DTTM.columnName)

            /**
             * Placeholders: global id, display name, player id, upd_dttm, then the account id.
             */
            internal val updateSql:String =
                AppLogger.formatString(
                        "update %s set %s=?, %s=?, %s=?, %s=? where %s=?",
                        SYNC_TABLE, GID.columnName,
                        DISPLAY_NAME.columnName,
                        PLID.columnName, UPD_DTTM.columnName,
                        ID.columnName)
            /**
             * Placeholders: display name, global id, then the id and player id conditions.
             */
            internal val updateNamesSql:String =
                    AppLogger.formatString(
                            "update %s set %s=?, %s=? where %s=? and %s=?",
                            SYNC_TABLE, DISPLAY_NAME.columnName,
                            GID.columnName,
                            ID.columnName, PLID.columnName)

            internal val updateStaleSql: String =
                    AppLogger.formatString(
                            "update %s set %s=? where %s=?",
                            SYNC_TABLE, STALE.columnName,
                            ID.columnName)
        }
    }

    /**
     * Area lookup table referenced by the area id column of activities.
     */
    enum class LifeAreaColumns(val columnName: String) {
        ID("id"),
        NAME("name"),
        DESC("desc"),
        ;

        companion object {
            val tableName: String = LA_TABLE

            internal val CreateSql: String =
                    "CREATE TABLE $LA_TABLE (" +
                            "${ID.columnName} INTEGER NOT NULL, " +
                            "${NAME.columnName} TEXT NOT NULL, " +
                            "${DESC.columnName} TEXT NOT NULL DEFAULT(''));"

        }
    }

    /**
     * Activities per user with primary key (id, u_id); rows of user 0 are accepted by several
     * joins next to the caller's own id.
     */
    enum class ActivityColumn(val columnName: String) {
        ID("id"),
        NAME("name"),
        AID("a_id"),
        UID("u_id"),
        AUTO_FLAG("auto_flag"),
        EXP_DUR("exp_dur_s"),
        MAX_DUR("max_dur_s"),
        UNLOCKED_LEVEL("unlocked_level"),
        UPD_DTTM("upd_dttm"),
        ;

        companion object {
            val tableName: String = ACT_TABLE

            internal val CreateSql: String =
                    "CREATE TABLE $ACT_TABLE (" +
                            "${ID.columnName} INTEGER NOT NULL, " +
                            "${NAME.columnName} TEXT NOT NULL, " +
                            "${AID.columnName} INTEGER NOT NULL, " +
                            "${UID.columnName} INTEGER NOT NULL, " +
                            "${AUTO_FLAG.columnName} INTEGER NOT NULL DEFAULT(0), " +
                            "${EXP_DUR.columnName} INTEGER NOT NULL, " +
                            "${MAX_DUR.columnName} INTEGER NOT NULL, " +
                            "${UNLOCKED_LEVEL.columnName} INTEGER NOT NULL DEFAULT(0), " +
                            "${UPD_DTTM.columnName} INTEGER NOT NULL," +
                            "PRIMARY KEY(${ID.columnName},${UID.columnName}), " +
                            "FOREIGN KEY(" +
                            AID.columnName +
                            ") REFERENCES " +
                            LifeAreaColumns.tableName +
                            '('+ LifeAreaColumns.ID.columnName+" ));"

            internal val insertSql: String =
                    AppLogger.formatString(
                            "insert into %s(%s,%s,%s,%s,%s,%s,%s) values(?,?,?,?,?,?,?);",
                            ACT_TABLE, ID.columnName, NAME.columnName, AID.columnName,
                            UID.columnName, EXP_DUR.columnName, MAX_DUR.columnName, UPD_DTTM.columnName)

            internal val updateSql: String =
                    AppLogger.formatString(
                            "update %s set %s=?, %s=?, %s=? where %s=? and %s=?",
                            ACT_TABLE, EXP_DUR.columnName, MAX_DUR.columnName, UPD_DTTM.columnName,
                            ID.columnName, UID.columnName)

            internal val maxIdSql: String =
                    AppLogger.formatString("select max(%s) from %s where %s=?;",
                            ID.columnName, ACT_TABLE, UID.columnName)

            internal val maxUpdSql:String=
                    AppLogger.formatString("select max(%s) from %s where %s=?",
                            UPD_DTTM.columnName, ACT_TABLE, UID.columnName)

            /**
             * Ids present in both Activity_t and Activity_Temp for a user whose name or area
             * differs; findActIds runs it.
             */
            internal val joinSql:String=
                AppLogger.formatString(
                    "select %s from %s\n"+
                            "inner join %s using (%s,%s) where %s=? and (%s != %s or %s != %s);",
                    ID.qualifiedName, ACT_TABLE, ActivityTempColumn.tableName, UID.columnName, ID.columnName,
                    UID.qualifiedName, NAME.qualifiedName, ActivityTempColumn.NAME.qualifiedName,
                    AID.qualifiedName, ActivityTempColumn.AID.qualifiedName)
            /**
             * Placeholders: new id, user id, old id.
             */
            internal val updateIdSql:String=
                AppLogger.formatString(
                    "update %s set %s=? where %s=? and %s=?", ACT_TABLE, ID.columnName,
                    UID.columnName, ID.columnName)
        }

        val qualifiedName: String get() = ACT_TABLE + '.' + columnName
    }

    /**
     * Tracked sessions, stored in the table named by PEND_ACT_TABLE: one row per finished activity
     * with start, end, duration and end state.
     */
    enum class SessionColumn(val columnName: String) {
        ACTID("act_id"),
        UID("user_id"),
        START_DTTM("start_dttm"),
        END_DTTM("end_dttm"),
        DUR("dur_s"),
        STAT("status"),
        ;

        companion object {
            val tableName: String = PEND_ACT_TABLE

            internal val createSql: String =
                    "CREATE TABLE $PEND_ACT_TABLE (" +
                            "${ACTID.columnName} INTEGER NOT NULL, " +
                            "${UID.columnName} INTEGER NOT NULL, " +
                            "${START_DTTM.columnName} INTEGER NOT NULL," +
                            "${END_DTTM.columnName} INTEGER NOT NULL," +
                            "${DUR.columnName} INTEGER NOT NULL DEFAULT(0), " +
                            "${STAT.columnName} INTEGER NOT NULL DEFAULT(0), " +
                            "FOREIGN KEY(" +
                            ACTID.columnName +
                            ") REFERENCES " +
                            "${ActivityColumn.tableName}(${ActivityColumn.ID.columnName}" +
                            " ),FOREIGN KEY(" +
                            UID.columnName + ") REFERENCES " +
                            SyncTable.tableName + '(' + SyncTable.ID.columnName + " ));"

            /**
             * Unique over user, start and end, so a session can be recorded only once; the sync
             * joins match sessions on the same three columns.
             */
            internal val createIndexSql: String =
                    "CREATE UNIQUE INDEX IDX_DTTM ON $PEND_ACT_TABLE" +
                            "(${UID.columnName}, ${START_DTTM.columnName}, ${END_DTTM.columnName});"

            /**
             * Positional insert: act id, user id, start, end, duration, status, the order
             * insertTrackedAct binds.
             */
            internal val insertSql:String  =
                    AppLogger.formatString("insert into %s values(?,?,?,?,?,?);",
                            PEND_ACT_TABLE)
            /**
             * Counts sessions ended as COMPLETED for a user whose start lies in a half-open range.
             */
            internal val countCompletedSql: String =
                    AppLogger.formatString(
                            "select count(%s) from %s where %s=? and %s=%d and %s >= ? and %s < ?;",
                            ACTID.columnName, PEND_ACT_TABLE,
                            UID.columnName, STAT.columnName, ActEndState.COMPLETED.ordinalValue,
                            START_DTTM.columnName, START_DTTM.columnName)

            /**
             * Earliest session end of a user; getOldestDttm reads it.
             */
            internal val minEndSql: String =
                    AppLogger.formatString("select min(%s) from %s where %s=?",
                            END_DTTM.columnName, PEND_ACT_TABLE, UID.columnName)
            internal val maxEndSql: String =
                    AppLogger.formatString("select max(%s) from %s where %s=?",
                            END_DTTM.columnName, PEND_ACT_TABLE, UID.columnName)
            /**
             * Placeholders: new act id, user id, old act id; resolveConflictActs moves sessions
             * along with their activity.
             */
            internal val updateActSql: String =
                AppLogger.formatString("update %s set %s=? where %s=? and %s=?",
                    PEND_ACT_TABLE, ACTID.columnName, UID.columnName, ACTID.columnName)
        }

        val qualifiedName: String get() = PEND_ACT_TABLE + '.' + columnName
    }


//endregion

    object Keys {
        /**
         * The constants below are stored row keys, so renaming one leaves the rows already written
         * under the old text unread.
         */
        internal const val VAL_DELIM = "|"
        internal const val VAL_DELIM_PATTERN = "\\|"
        internal const val KEY_PATTERN = "%"

        internal const val UDATA_PREFIX = "UData_"
        internal const val USER_UNSYNC_XP = "UData_Unsync_XP"
        internal const val USER_XP = UDATA_PREFIX + "XP"
        internal const val USER_GEMSTONES = UDATA_PREFIX + "Gemstones"

        internal const val UDATA_DAILY_PREFIX = "UD_Data_"
        internal const val USER_DAILY_CLAIMED_RANK_BALANCE = UDATA_DAILY_PREFIX + "Rank_Balance"
        internal const val USER_DAILY_CLAIMED_RANK_HABIT = UDATA_DAILY_PREFIX + "Rank_Habit"
        internal const val USER_DAILY_CLAIMED_GEMS = UDATA_DAILY_PREFIX + "Claimed_Gems"

        internal const val USER_DAILY_CLAIMED_QB_COMPL_ACTS = UDATA_DAILY_PREFIX + "QB_Completed_Acts"

        internal const val USER_DAILY_CLAIMED_QB_AREA_HEALTH = UDATA_DAILY_PREFIX + "QB_Area_Health"
        internal const val USER_DAILY_CLAIMED_QB_AREA_SLEEP = UDATA_DAILY_PREFIX + "QB_Area_Sleep"
        internal const val USER_DAILY_CLAIMED_QB_AREA_CAREER = UDATA_DAILY_PREFIX + "QB_Area_Career"
        internal const val USER_DAILY_CLAIMED_QB_AREA_GROWTH = UDATA_DAILY_PREFIX + "QB_Area_Growth"
        /**
         * The key text must stay identical to the matching DATA_KEYS entry, since rows are found
         * by exact key.
         */
        internal const val USER_DAILY_CLAIMED_QB_AREA_FRIENDS = UDATA_DAILY_PREFIX + "QB_Area_Fiends"
        internal const val USER_DAILY_CLAIMED_QB_AREA_FAMILY = UDATA_DAILY_PREFIX + "QB_Area_Family"
        internal const val USER_DAILY_CLAIMED_QB_AREA_HOBBY = UDATA_DAILY_PREFIX + "QB_Area_Hobby"
        internal const val USER_DAILY_CLAIMED_QB_AREA_CONTRIBUTION = UDATA_DAILY_PREFIX + "QB_Area_Contribution"

        internal const val PACT_PREFIX = "PendAct_"
        internal const val PACT_ACT_ID = PACT_PREFIX + "ActId"
        internal const val PACT_START_DTTM = PACT_PREFIX + "StartDttm"
        internal const val PACT_PAUSE_DTTM = PACT_PREFIX + "PauseDttm"
        internal const val PACT_PAUSE = PACT_PREFIX + "TotalPause"

        internal const val APP_PACKAGE_DTTM = "App_Pack_Install_Dttm"

        /**
         * Keys that are left out of UserDataColumn.maxSyncSql and UserDataTempColumn.getCountSql;
         * getJsonUserData and syncUData spell out their own lists containing them.
         */
        internal val pendingKeys: Array<String> = arrayOf(
            USER_UNSYNC_XP, PACT_ACT_ID, PACT_PAUSE, PACT_PAUSE_DTTM, PACT_START_DTTM
        )
    }


    // The operations LBService runs on the store. Their bodies are the actions and jobs in
    // com.beltevan.worklifebalance.service.
    fun activateHabit(habit: Habit, count: Int, useGemstones: Boolean) = ActivateHabitAction(this, habit, count, useGemstones)()

    /**
     * Like the other action delegates here, builds the action with this database and invokes it at
     * once.
     */
    fun createDefaultAccount(deviceId: String?, deviceName: String?, deviceToken: String?) =
        CreateDefaultAccountAction(this, deviceId, deviceName, deviceToken)()

    fun linkAccount(accountId: Int, deviceId: String?, deviceName: String?, deviceToken: String?) =
        LinkAccountAction(this, accountId, deviceId, deviceName, deviceToken)()

    fun getTodoNote(accountId: Int) = GetTodoNoteAction(this, accountId)()

    fun loadDailyLifeWheels(accountId: Int, from: Long, to: Long) = LoadDailyLifeWheelsAction(this, accountId, from, to)()

    /**
     * These delegates call the job functions directly with this database.
     */
    fun loadDesignedActs(accountId: Int, areaId: Int, userLevel: Int) = loadDesignedActsJob(this, accountId, areaId, userLevel)

    fun loadTrackedAreas(accountId: Int, from: Long, to: Long) = loadTrackedAreasJob(this, accountId, from, to)

    /**
     * Overload taking the bounds as an array; the three-argument loadUAData above reads the
     * account itself.
     */
    fun loadUAData(accountId: Int, range: Array<Long>) = loadUADataJob(this, accountId, range)

    fun logPastAct(accountId: Int, actId: Int, duration: Int, endDttm: Long, price: Int) =
        logPastActJob(this, accountId, actId, duration, endDttm, price)

    fun startAct(accountId: Int, actId: Int) = startActJob(this, accountId, actId)

    companion object {
        // Positions matter: areaNamesByCode and dataKeys pick entries by index, so reordering the
        // array changes which key a code maps to.
        @JvmField
        val DATA_KEYS = arrayOf("UD_Data_Claimed_Gems", "UD_Data_QB_Completed_Acts",
            "UD_Data_QB_Area_Contribution", "UD_Data_QB_Area_Family", "UD_Data_QB_Area_Fiends",
            "UD_Data_QB_Area_Growth", "UD_Data_QB_Area_Hobby", "UD_Data_QB_Area_Sleep",
            "UD_Data_QB_Area_Health", "UD_Data_QB_Area_Career", "UD_Data_Rank_Balance",
            "UD_Data_Rank_Habit")

        /**
         * Maps a ActivityKind code to its key by index into DATA_KEYS. ALL uses the completed-acts
         * key, and PERSONAL_GROWTH uses index 5, out of sequence with the others. If two codes
         * were equal, mapOf keeps the later pair.
         */
        @JvmField
        val areaNamesByCode = mapOf(ActivityKind.ALL.code to DATA_KEYS[1],
            ActivityKind.CONTRIBUTION_TO_SOCIETY.code to DATA_KEYS[2],
            ActivityKind.FAMILY_RELATIONSHIPS.code to DATA_KEYS[3],
            ActivityKind.FRIENDS_SOCIAL_LIFE.code to DATA_KEYS[4],
            ActivityKind.FUN_HOBBIES.code to DATA_KEYS[6],
            ActivityKind.REST_SLEEP.code to DATA_KEYS[7],
            ActivityKind.HEALTH.code to DATA_KEYS[8],
            ActivityKind.CAREER.code to DATA_KEYS[9],
            ActivityKind.PERSONAL_GROWTH.code to DATA_KEYS[5])

        // Maps a leaderboard mode code to its rank key; loadUAData looks it up with each mode's
        // index in LeaderboardMode.modes used as the code.
        @JvmField
        val dataKeys = mapOf(
            LeaderboardMode.BALANCE.code to DATA_KEYS[10],
            LeaderboardMode.HABIT.code to DATA_KEYS[11])

        // File name of the database opened by DbHelper.
        const val DB_NAME: String = "db.xwlbalance"

        private const val TAG = "WLBalance.DB"

        internal const val SYNC_TABLE = "UserAccount_t"
        internal const val LA_TABLE = "LifeArea_t"
        internal const val ACT_TABLE = "Activity_t"
        internal const val PEND_ACT_TABLE = "TrackedAct_t"

        // Raising this makes DbHelper.onUpgrade run one upgrade_from_N_to_N+1.sql script for each
        // step from the stored version.
        private const val DB_VERSION = 3
    }
}
