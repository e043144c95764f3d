package unnamed

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

/**
 * SQLite storage for habits, activities and user data, with its prepared statements.
 */
class BalanceDatabase(val context: Context) {
    /**
     * Stays uninitialized if opening the helper throws in init. Any later access then throws
     * UninitializedPropertyAccessException, and getAct and findActIds catch it as a plain
     * Exception.
     */
    lateinit var database: SQLiteDatabase
    lateinit var syncInsertStmt: SQLiteStatement
    lateinit var syncUpdateStmt: SQLiteStatement
    lateinit var syncDeleteStmt: SQLiteStatement
    lateinit var syncClearStmt: SQLiteStatement
    lateinit var tempUDataUpdateStmt: SQLiteStatement
    lateinit var tempUDataDeleteStmt: SQLiteStatement
    lateinit var pendingActUpdateStmt: SQLiteStatement
    lateinit var tempUDataCopyStmt: SQLiteStatement
    lateinit var tempUDataRestoreStmt: SQLiteStatement
    lateinit var tempUDataInsertStmt: SQLiteStatement
    lateinit var uDataInsertStmt: SQLiteStatement
    lateinit var uDataUpdateStmt: SQLiteStatement
    lateinit var uDataDeleteStmt: SQLiteStatement
    lateinit var habitInsertStmt: SQLiteStatement
    lateinit var habitUpdateStmt: SQLiteStatement
    lateinit var habitDeleteStmt: SQLiteStatement
    lateinit var pendingActClearStmt: SQLiteStatement
    lateinit var habitClearStmt: SQLiteStatement
    lateinit var pendingActSelectStmt: SQLiteStatement
    lateinit var uDataClearStmt: SQLiteStatement
    lateinit var tempUDataPurgeStmt: SQLiteStatement
    lateinit var actDeleteStmt: SQLiteStatement
    lateinit var habitReplaceStmt: SQLiteStatement
    lateinit var pendingActReplaceStmt: SQLiteStatement
    lateinit var actSelectStmt: SQLiteStatement
    lateinit var habitLogInsertStmt: SQLiteStatement
    lateinit var actInsertStmt: SQLiteStatement
    lateinit var actUpdateStmt: SQLiteStatement
    lateinit var habitLogUpdateStmt: SQLiteStatement
    lateinit var wrapupInsertStmt: SQLiteStatement
    lateinit var trackedActInsertStmt: SQLiteStatement
    lateinit var dailyNoteInsertStmt: SQLiteStatement
    lateinit var tempUDataColumnsInsertStmt: SQLiteStatement
    lateinit var tempHabitUpdateStmt: SQLiteStatement
    lateinit var tempHabitTrackerInsertStmt: SQLiteStatement
    lateinit var wrapupUpdateStmt: SQLiteStatement
    lateinit var trackedActUpdateStmt: SQLiteStatement
    lateinit var dailyNoteUpdateStmt: SQLiteStatement
    lateinit var tempUDataColumnsUpdateStmt: SQLiteStatement
    lateinit var tempHabitInsertStmt: SQLiteStatement
    lateinit var wrapupDeleteStmt: SQLiteStatement
    lateinit var tempHabitClearStmt: SQLiteStatement
    lateinit var wrapupClearStmt: SQLiteStatement
    lateinit var trackedActDeleteStmt: SQLiteStatement
    lateinit var dailyNoteDeleteStmt: SQLiteStatement
    lateinit var tempUDataColumnsDeleteStmt: SQLiteStatement
    lateinit var tempHabitDeleteStmt: SQLiteStatement
    lateinit var tempHabitTrackerUpdateStmt: SQLiteStatement

    /**
     * All statements are compiled once against the one writable connection. If any compile fails,
     * the catch only logs it, so that statement and every one assigned after it stay
     * uninitialized.
     */
    init {
        try {
            val helper: DbHelper = DbHelper(context)
            database = helper.writableDatabase
            syncInsertStmt = database.compileStatement(SyncTable.INSERT_SQL)
            syncUpdateStmt = database.compileStatement(SyncTable.UPDATE_SQL)
            syncDeleteStmt = database.compileStatement(SyncTable.DELETE_SQL)
            syncClearStmt = database.compileStatement(SyncTable.CLEAR_SQL)
            tempUDataUpdateStmt = database.compileStatement(TempUDataTable.CLEAR_SQL)
            tempUDataDeleteStmt = database.compileStatement(TempUDataTable.SELECT_SQL)
            database.compileStatement(TempUDataTable.REPLACE_SQL)
            pendingActUpdateStmt = database.compileStatement(PendingActivityTable.UPDATE_SQL)
            tempUDataCopyStmt = database.compileStatement(TempUDataTable.COPY_SQL)
            tempUDataRestoreStmt = database.compileStatement(TempUDataTable.RESTORE_SQL)
            tempUDataInsertStmt = database.compileStatement(TempUDataTable.INSERT_SQL)
            uDataInsertStmt = database.compileStatement(UDataTable.INSERT_SQL)
            uDataUpdateStmt = database.compileStatement(UDataTable.UPDATE_SQL)
            uDataDeleteStmt = database.compileStatement(UDataTable.DELETE_SQL)
            habitInsertStmt = database.compileStatement(HabitTable.INSERT_SQL)
            habitUpdateStmt = database.compileStatement(HabitTable.UPDATE_SQL)
            habitDeleteStmt = database.compileStatement(HabitTable.DELETE_SQL)
            pendingActClearStmt = database.compileStatement(PendingActivityTable.CLEAR_SQL)
            habitClearStmt = database.compileStatement(HabitTable.CLEAR_SQL)
            pendingActSelectStmt = database.compileStatement(PendingActivityTable.SELECT_SQL)
            uDataClearStmt = database.compileStatement(UDataTable.CLEAR_SQL)
            tempUDataPurgeStmt = database.compileStatement(TempUDataTable.PURGE_SQL)
            actDeleteStmt = database.compileStatement(ActivityTable.DELETE_SQL)
            habitReplaceStmt = database.compileStatement(HabitTable.REPLACE_SQL)
            pendingActReplaceStmt = database.compileStatement(PendingActivityTable.REPLACE_SQL)
            actSelectStmt = database.compileStatement(ActivityTable.SELECT_SQL)
            habitLogInsertStmt = database.compileStatement(HabitLogTable.INSERT_SQL)
            actInsertStmt = database.compileStatement(ActivityTable.INSERT_SQL)
            actUpdateStmt = database.compileStatement(ActivityTable.UPDATE_SQL)
            habitLogUpdateStmt = database.compileStatement(HabitLogTable.UPDATE_SQL)
            wrapupInsertStmt = database.compileStatement(WrapupTable.INSERT_SQL)
            trackedActInsertStmt = database.compileStatement(TrackedActTable.INSERT_SQL)
            dailyNoteInsertStmt = database.compileStatement(DailyNoteTable.INSERT_SQL)
            tempUDataColumnsInsertStmt = database.compileStatement(TempUDataColumns.INSERT_SQL)
            tempHabitUpdateStmt = database.compileStatement(TempHabitTable.UPDATE_SQL)
            tempHabitTrackerInsertStmt = database.compileStatement(TempHabitTrackerTable.INSERT_SQL)
            wrapupUpdateStmt = database.compileStatement(WrapupTable.UPDATE_SQL)
            trackedActUpdateStmt = database.compileStatement(TrackedActTable.UPDATE_SQL)
            dailyNoteUpdateStmt = database.compileStatement(DailyNoteTable.UPDATE_SQL)
            tempUDataColumnsUpdateStmt = database.compileStatement(TempUDataColumns.UPDATE_SQL)
            tempHabitInsertStmt = database.compileStatement(TempHabitTable.INSERT_SQL)
            wrapupDeleteStmt = database.compileStatement(WrapupTable.DELETE_SQL)
            tempHabitClearStmt = database.compileStatement(TempHabitTable.CLEAR_SQL)
            wrapupClearStmt = database.compileStatement(WrapupTable.CLEAR_SQL)
            trackedActDeleteStmt = database.compileStatement(TrackedActTable.DELETE_SQL)
            dailyNoteDeleteStmt = database.compileStatement(DailyNoteTable.DELETE_SQL)
            tempUDataColumnsDeleteStmt = database.compileStatement(TempUDataColumns.DELETE_SQL)
            tempHabitDeleteStmt = database.compileStatement(TempHabitTable.DELETE_SQL)
            tempHabitTrackerUpdateStmt = database.compileStatement(TempHabitTrackerTable.UPDATE_SQL)
        } catch (e: Exception) {
            AppLogger.log("WLBalance.DB", "DBWlb: " + e.message)
        }
    }

    /**
     * Returns null both when no habit row has this id and when the query fails, so callers cannot
     * tell the two apart.
     */
    fun getAct(id: Int): Act? {
        var act: Act? = null
        var cursor: Cursor? = null
        try {
            // The id is passed as a bound argument, not formatted into the SQL. Only column and
            // table names go through format.
            cursor = database.rawQuery(
                AppLogger.format("select %s,%s,%s,%s,%s,%s,%s,%s,%s from %s where %s=?",
                    HabitTable.ID.colName, HabitTable.NAME.colName, HabitTable.AID.colName, HabitTable.UID.colName,
                    HabitTable.AUTO_FLAG.colName, HabitTable.EXP_DUR.colName, HabitTable.MAX_DUR.colName,
                    HabitTable.UNLOCKED_LEVEL.colName, HabitTable.UPD_DTTM.colName, HabitTable.tableName, HabitTable.ID.colName),
                arrayOf(id.toString()))
            // Only the first matching row is read. Cursor indices 0 to 8 follow the column order
            // of the select list, so reordering either side without the other mixes up the Act
            // fields.
            if(cursor.moveToFirst()) {
                act = Act(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getInt(4),
                    cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getLong(8))
            }
        } catch(e: Exception) {
            AppLogger.log("WLBalance.DB", "getAct: ${e.message}")
        } finally {
            // Runs on success, empty result and failure alike, so the cursor is never left open by
            // this method.
            closeCursor(cursor)
        }
        return act
    }

    /**
     * Returns null rather than an empty list when nothing matches or the query fails. Callers must
     * handle null.
     */
    fun findActIds(areaCode: Long): List<Int>? {
        var ids: ArrayList<Int>? = null
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(HabitTable.SELECT_SQL,
                arrayOf(areaCode.toString()))
            // The list is created only once a first row exists, which is why an empty result
            // yields null.
            if (cursor.moveToFirst()) {
                ids = ArrayList()
                do {
                    // Only column 0 of HabitTable.SELECT_SQL is read, so the id must stay the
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


    enum class DailyNoteType {
        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO;

        /**
         * Equals the declaration position, so inserting or reordering constants changes every
         * index. Any index already saved would then map to a different type.
         */
        val index = ordinal
    }

    enum class ActEndState {
        UNKNOWN,
        ENDED,
        COMPLETED,
        PAST;

        /**
         * Tied to declaration order in the same way as DailyNoteType.index.
         */
        val ordinalValue = ordinal
    }

    companion object {
        /**
         * Other maps pick entries by position, so entries must not be reordered or removed. Entry
         * 0 is not referenced by any map here.
         */
        @JvmField
        val DATA_KEYS = arrayOf("UD_Data_Claimed_Gems", "UD_Data_QB_Completed_Acts",
            "UD_Data_QB_Area_Contribution", "UD_Data_QB_Area_Family", "UD_Data_QB_Area_Fiends",
            "UD_Data_QB_Area_Growth", "UD_Data_QB_Area_Hobby", "UD_Data_QB_Area_Sleep",
            "UD_Data_QB_Area_Health", "UD_Data_QB_Area_Career", "UD_Data_Rank_Balance",
            "UD_Data_Rank_Habit")

        /**
         * Maps a LifeArea code to its key by index into DATA_KEYS. ALL uses the completed-acts
         * key, and PERSONAL_GROWTH uses index 5, out of sequence with the others. If two codes
         * were equal, mapOf keeps the later pair.
         */
        @JvmField
        val areaNamesByCode = mapOf(LifeArea.ALL.code to DATA_KEYS[1],
            LifeArea.CONTRIBUTION_TO_SOCIETY.code to DATA_KEYS[2],
            LifeArea.FAMILY_RELATIONSHIPS.code to DATA_KEYS[3],
            LifeArea.FRIENDS_SOCIAL_LIFE.code to DATA_KEYS[4],
            LifeArea.FUN_HOBBIES.code to DATA_KEYS[6],
            LifeArea.REST_SLEEP.code to DATA_KEYS[7],
            LifeArea.HEALTH.code to DATA_KEYS[8],
            LifeArea.CAREER.code to DATA_KEYS[9],
            LifeArea.PERSONAL_GROWTH.code to DATA_KEYS[5])

        /**
         * Maps each LeaderboardMode code to the last two DATA_KEYS entries, BALANCE to index 10
         * and HABIT to index 11.
         */
        @JvmField
        val dataKeys = mapOf(
            LeaderboardMode.BALANCE.code to DATA_KEYS[10],
            LeaderboardMode.HABIT.code to DATA_KEYS[11])
    }
}
