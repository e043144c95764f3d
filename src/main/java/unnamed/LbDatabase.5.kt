package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteStatement
import kotlin.math.max

class LbDatabase {
    private var database: SQLiteDatabase? = null
    private var insertStatement2: SQLiteStatement? = null
    private var insertTodoStmt: SQLiteStatement? = null
    private var insertTrHabitStmt: SQLiteStatement? = null
    private var insertTodoStmt2: SQLiteStatement? = null
    private var insertTrActStmt2: SQLiteStatement? = null
    private var updateStatement: SQLiteStatement? = null
    private var incLongStatement: SQLiteStatement? = null
    private var countStatement2: SQLiteStatement? = null
    private var insertTrActStmt: SQLiteStatement? = null
    private var queryMaxTempHabitIdStmt: SQLiteStatement? = null
    private var updateActStatement: SQLiteStatement? = null
    private var queryTempActStmt: SQLiteStatement? = null

    // Gives each conflicting habit id a new id above the current maximum.
    fun resolveConflictHabits(uid: Long, tempIds:List<Int>):Long {
        var totalCount = -1L

        try {
            database!!.beginTransaction()

            // New ids start above the higher of both maxima, so they can't collide with a user
            // habit or a temp habit. With maxima 7 and 5 and tempIds [3, 4], 3 becomes 8 and 4
            // becomes 9.
            val maxId = max(getMaxUserHabitId(uid), getMaxTempHabitId())
            var newId = maxId
            val tempSize = tempIds.size
            for(i in 0 until tempSize){
                val oldIdInt = tempIds[i]
                val oldId = oldIdInt.toLong()
                newId ++

                insertTrHabitStmt!!.bindLong(1, newId)
                insertTrHabitStmt!!.bindLong(2, uid)
                insertTrHabitStmt!!.bindLong(3, oldId)
                insertTrHabitStmt!!.executeUpdateDelete()

                insertTodoStmt!!.bindLong(1, newId)
                insertTodoStmt!!.bindLong(2, uid)
                insertTodoStmt!!.bindLong(3, oldId)
                insertTodoStmt!!.executeUpdateDelete()
                AppLogger.formatString("resolved conficted habit: %d -> %d", oldId, newId)
            }

            // Returns the number of ids remapped, 0 for an empty list, or -1 if any step threw. In
            // that case the transaction ends without being marked successful and every remap rolls
            // back.
            totalCount = tempSize.toLong()
            database!!.setTransactionSuccessful()
        } catch(ex:Exception){
            AppLogger.logError(TAG, "resolveConflictHabits: " + ex.message)
        } finally {
            // If database is null, beginTransaction has already thrown inside the try, so no
            // transaction was opened and none is ended here.
            database?.endTransaction()
        }

        return totalCount
    }

    fun findActiveLinkedHabit(id:Int, areaId:Int):Long {
        var foundId = -1L

        try{
            updateStatement!!.bindLong(1, id.toLong())
            updateStatement!!.bindLong(2, areaId.toLong())
            // simpleQueryForLong throws SQLiteDoneException when no row matches, so that case
            // returns -1 without logging.
            foundId = updateStatement!!.simpleQueryForLong()
        }catch(_:SQLiteDoneException){
            //do nothing
        }catch(e:Exception){
            AppLogger.logError(TAG, "findActiveLinkedHabit: " + e.message)
        }

        return foundId
    }

    class DbHelper(private val context: Context?) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            try {
                db.execSQL(SyncTable.createSql)
                db.execSQL(LifeAreaColumns.CreateSql)
                db.execSQL(HabitTable.CreateSql)
                db.execSQL(PendingActivityTable.createSql)
                db.execSQL(UDataTable.CreateSql)

                db.execSQL(TempUDataTable.CreateSql)
                db.execSQL(ActivityTable.createSql)
                db.execSQL(HabitLogTable.createSql)
                db.execSQL(HabitTrackerTable.createSql)

                db.execSQL(TrackedActTempColumn.createSql)
                db.execSQL(TempUDataColumns.createTableSql)
                db.execSQL(DailyNoteTempColumn.createSql)
                db.execSQL(TempHabitColumn.createTableSql)
                db.execSQL(TempHabitTrackerColumn.createTableSql)

                // The index needs its table, so it comes after all CREATE TABLE statements.
                db.execSQL(PendingActivityTable.createIndexSql)

                // Seed data runs last because it needs the tables above. Any exception stops the
                // remaining statements and is only logged.
                SqlScriptRunner.runScript(db, context!!, "data_init.sql")
            } catch (ex: Exception) {
                AppLogger.logError(TAG, "onCreate: " + ex.message)
            }
        }

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            try {
                // The base implementation throws on any downgrade. Catching it lets the open
                // continue with the existing schema.
                super.onDowngrade(db, oldVersion, newVersion)
            } catch (ex: Exception) {
                AppLogger.logError(TAG, "onDowngrade: " + ex.message)
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            try {
                AppLogger.formatString("Upgrading DB from version %d to %d", oldVersion, newVersion)
                db.beginTransaction()

                var oldVer = oldVersion
                // Runs one script per version step inside a single transaction, so going from 1 to
                // 3 runs upgrade_from_1_to_2.sql and then upgrade_from_2_to_3.sql, and a failure
                // in either rolls back both.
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

            /**
             * The global_id and player_id columns are UNIQUE, so two accounts can't share a value,
             * including the column default.
             */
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
             * Only these five columns are set, and every other column takes its default.
             */
            internal val insertSql: String = AppLogger.formatString("insert into %s (%s, %s, %s, %s, %s) values (?, ?, ?, ?, ?);",
                    SYNC_TABLE, ID.columnName, DISPLAY_NAME.columnName,
                    GID.columnName, PLID.columnName, UPD_DTTM.columnName)

            internal val updateSql:String =
                AppLogger.formatString(
                        "update %s set %s=?, %s=?, %s=?, %s=? where %s=?",
                        SYNC_TABLE, GID.columnName,
                        DISPLAY_NAME.columnName,
                        PLID.columnName, UPD_DTTM.columnName,
                        ID.columnName)
            /**
             * Bind order is display name, global id, id, player id. A row changes only when both
             * id and player id match.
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

    enum class HabitTable(val columnName: String) {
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

            /**
             * The key is (id, u_id), so the same habit id can exist for different users. This is
             * why maxIdSql filters by user.
             */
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

            /**
             * auto_flag and unlocked_level are left out and get their default of 0.
             */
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
             * name and a_id exist in both tables, so they must be qualified. Returns ids whose
             * tracker row, matched on (u_id, id), differs in name or area. Bind: uid.
             */
            internal val joinSql:String=
                AppLogger.formatString(
                    "select %s from %s\n"+
                            "inner join %s using (%s,%s) where %s=? and (%s != %s or %s != %s);",
                    ID.qualifiedName(), ACT_TABLE, HabitTrackerTable.tableName, UID.columnName, ID.columnName,
                    UID.qualifiedName(), NAME.qualifiedName(), HabitTrackerTable.NAME.qualifiedName(),
                    AID.qualifiedName(), HabitTrackerTable.AID.qualifiedName())
            /**
             * Bind order is new id, uid, old id.
             */
            internal val updateIdSql:String=
                AppLogger.formatString(
                    "update %s set %s=? where %s=? and %s=?", ACT_TABLE, ID.columnName,
                    UID.columnName, ID.columnName)
        }

        internal fun qualifiedName(): String {
            return ACT_TABLE + '.' + columnName
        }
    }

    enum class PendingActivityTable(val columnName: String) {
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
                            "${HabitTable.tableName}(${HabitTable.ID.columnName}" +
                            " ),FOREIGN KEY(" +
                            UID.columnName + ") REFERENCES " +
                            SyncTable.tableName + '(' + SyncTable.ID.columnName + " ));"

            /**
             * Rejects a second tracked period with the same user, start and end.
             */
            internal val createIndexSql: String =
                    "CREATE UNIQUE INDEX IDX_DTTM ON $PEND_ACT_TABLE" +
                            "(${UID.columnName}, ${START_DTTM.columnName}, ${END_DTTM.columnName});"

            /**
             * There is no column list, so the six values bind in declaration order: act_id,
             * user_id, start, end, duration, status.
             */
            internal val insertSql:String  =
                    AppLogger.formatString("insert into %s values(?,?,?,?,?,?);",
                            PEND_ACT_TABLE)
            /**
             * The COMPLETED ordinal is written into the SQL as a literal. The start range is
             * half-open: with bounds 100 and 200, a start at 100 counts and a start at 200 does
             * not.
             */
            internal val countCompletedSql: String =
                    AppLogger.formatString(
                            "select count(%s) from %s where %s=? and %s=%d and %s >= ? and %s < ?;",
                            ACTID.columnName, PEND_ACT_TABLE,
                            UID.columnName, STAT.columnName, ActivityCategory.COMPLETED.ordinalValue,
                            START_DTTM.columnName, START_DTTM.columnName)

            internal val minEndSql: String =
                    AppLogger.formatString("select min(%s) from %s where %s=?",
                            END_DTTM.columnName, PEND_ACT_TABLE, UID.columnName)
            internal val maxEndSql: String =
                    AppLogger.formatString("select max(%s) from %s where %s=?",
                            END_DTTM.columnName, PEND_ACT_TABLE, UID.columnName)
            /**
             * Bind order is new act id, user id, old act id.
             */
            internal val updateActSql: String =
                AppLogger.formatString("update %s set %s=? where %s=? and %s=?",
                    PEND_ACT_TABLE, ACTID.columnName, UID.columnName, ACTID.columnName)
        }

        internal fun qualifiedName():String {
            return PEND_ACT_TABLE + '.' + columnName
        }
    }

//region enum classes
    enum class ActivityCategory {
        UNKNOWN,
        ENDED,
        COMPLETED,
        PAST,
        ;

        /**
         * The ordinal is what the status column stores, so reordering or inserting constants
         * changes the meaning of existing rows.
         */
        internal val ordinalValue = ordinal
    }

    enum class NoteType{
        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO,
        ;

        /**
         * The ordinal serves as the stored index, so constants must keep their order.
         */
        val index = ordinal
    }
//endregion

    object Keys {
        internal const val VAL_DELIM = "|"
        /**
         * Escaped for regex splitting, because a bare pipe is alternation and would split between
         * every character.
         */
        internal const val VAL_DELIM_PATTERN = "\\|"
        internal const val KEY_PATTERN = "%"

        internal const val UDATA_PREFIX = "UData_"
        /**
         * Written out in full, but it still starts with UDATA_PREFIX.
         */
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

        internal val pendingKeys: Array<String> = arrayOf(
            USER_UNSYNC_XP, PACT_ACT_ID, PACT_PAUSE, PACT_PAUSE_DTTM, PACT_START_DTTM
        )
    }

    companion object {
        /**
         * Renaming this opens a different database file and leaves the old data behind.
         */
        const val DB_NAME: String = "db.xwlbalance"

        private const val TAG = "WLBalance.DB"

        internal const val SYNC_TABLE = "UserAccount_t"
        internal const val LA_TABLE = "LifeArea_t"
        internal const val ACT_TABLE = "Activity_t"
        internal const val PEND_ACT_TABLE = "TrackedAct_t"

        /**
         * Raising this needs an upgrade_from_N_to_N+1.sql script for every new step, because
         * onUpgrade runs each step in turn.
         */
        private const val DB_VERSION = 3
    }
}
