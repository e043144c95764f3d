package unnamed

import android.database.sqlite.SQLiteStatement

// Holds the statement fields and the nested column enums that build the table definitions and SQL strings
class BalanceDatabase {
    /**
     * Reading any of these before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var compiledStatement:SQLiteStatement
    lateinit var cachedStatement:SQLiteStatement
    lateinit var reusedStatement:SQLiteStatement

    enum class EndActState {
        UNKNOWN, ENDED, COMPLETED, PAST;

        /**
         * Stores the declaration position, so reordering or inserting constants changes the stored
         * values.
         */
        val ordinalValue:Int = ordinal
    }

    // Kinds of daily notes stored in the type column
    enum class DailyNoteType {
        UNKNOWN, SLEEP_QUAL, WRAPUP, REFLECTION, TO_DO;

        /**
         * The code is the declaration position, so new types must be added at the end to keep
         * stored codes valid.
         */
        val code:Int = ordinal
    }

    companion object {}

    enum class TrackerDataColumn(val columnName:String) {
        KEY("key"), VALUE("value"), UID("u_id"), UPD_DTTM("upd_dttm");

        /**
         * Prefixes the table name, e.g. "UserData_t.key", so the column is unambiguous in joins.
         */
        fun getQualifiedName():String = "$tableName.$columnName"

        companion object {
            val tableName:String = "UserData_t"
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${KEY.columnName} TEXT NOT NULL, ")
                append("${UID.columnName} INTEGER NOT NULL, ${VALUE.columnName} TEXT NOT NULL, ")
                // The primary key allows one value per key for each user.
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
             * Takes pattern, uid, from and to. upd_dttm must lie in [from, to).
             */
            val selectRangeSql:String = StringUtil.formatString(
                    "select %s, %s from %s where %s like ? and %s=? and %s>=? and %s<?;",
                    KEY.columnName, VALUE.columnName, tableName, KEY.columnName, UID.columnName,
                    UPD_DTTM.columnName, UPD_DTTM.columnName)
            /**
             * Takes key, value, uid and time in that order. Fails if the key already exists for
             * that uid.
             */
            val insertSql:String = StringUtil.formatString("insert into %s (%s, %s, %s, %s) values (?, ?, ?, ?);",
                    tableName, KEY.columnName, VALUE.columnName, UID.columnName, UPD_DTTM.columnName)
            /**
             * Changes nothing when the key and uid pair is absent. In that case the row needs
             * insertSql.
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
            /**
             * Takes the same arguments as floatUpdateSql. Casting to integer drops any fraction,
             * so a stored "2.7" plus 1 becomes "3". If no row has this key and uid, nothing is
             * changed.
             */
            val intUpdateSql:String = StringUtil.formatString(
                    "update %s set %s=cast((cast(%s AS integer) + ?) as text), %s=? where %s=? and %s=?;",
                    tableName, VALUE.columnName, VALUE.columnName, UPD_DTTM.columnName, KEY.columnName,
                    UID.columnName)
            // Latest modification time of the user's data, leaving out the keys listed in AppSettings
            val maxSyncSql:String = StringUtil.formatString("select max(%s) from %s where %s=? and %s not in (%s)",
                    UPD_DTTM.columnName, tableName, UID.columnName, KEY.columnName,
                    AppSettings.keys.joinToString(",") { "'$it'" })
        }
    }

    // region Daily notes
    // Stores information about the user's daily notes, e.g. sleep, wrapup, reflection
    enum class DailyNoteColumn(val columnName:String) {
        TYPE("type"), TEXT("text"), UID("u_id"), UPD_DTTM("upd_dttm");

        fun getQualifiedName():String = "$tableName.$columnName"

        companion object {
            val tableName:String = "DailyNote_t"

            /**
             * The table has no primary key, so one type can have several notes for a user.
             * updateSql then changes every note in the range.
             */
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${TYPE.columnName} INTEGER NOT NULL, ")
                append("${TEXT.columnName} TEXT NOT NULL, ${UID.columnName} INTEGER NOT NULL, ")
                append("${UPD_DTTM.columnName} INTEGER NOT NULL,FOREIGN KEY(${UID.columnName}) REFERENCES ")
                append("${SyncTable.tableName}(${SyncTable.ID.columnName} ));")
                toString()
            }

            /**
             * There is no column list, so values bind in table order: type, text, u_id, upd_dttm.
             * Adding a column to the table breaks this statement.
             */
            val insertSql:String = StringUtil.formatString("insert into %s values(?,?,?,?)", tableName)
            // Columns: TEXT, UPD_DTTM, UID, TYPE, UPD_DTTM >= ?, UPD_DTTM < ?
            val updateSql:String = StringUtil.formatString("update %s set %s=?, %s=? " +
                    "where %s=? and %s=? and %s>=? and %s<?", tableName, TEXT.columnName, UPD_DTTM.columnName,
                    UID.columnName, TYPE.columnName, UPD_DTTM.columnName, UPD_DTTM.columnName)
            /**
             * Takes type, uid, range start and range end. The range is half-open, and only the
             * most recent note in it is returned.
             */
            val selectTextSql:String = StringUtil.formatString("select %s from %s " +
                    "where %s=? and %s=? and %s>=? and %s<? " +
                    "order by %s desc limit 1;", TEXT.columnName, tableName, TYPE.columnName, UID.columnName,
                    UPD_DTTM.columnName, UPD_DTTM.columnName, UPD_DTTM.columnName)
            /**
             * The result is null when the user has no notes.
             */
            val maxUpdSql:String = StringUtil.formatString("select max(%s) from %s where %s=?",
                    UPD_DTTM.columnName, tableName, UID.columnName)
        }
    }
    // endregion

    // region User data, habits

    // Stores information about the user's habits
    enum class HabitColumn(val columnName: String) {
        ID("id"), UID("user_id"), NAME("name"), PURPOSE("purpose"), OUTCOME("outcome"), AID("aid"),
        ACT_ID("act_id"), TRIGGER_ID("trigger_act_id"), TRIGGER_ORD("trigger_ord"), STAT("stat"),
        SCORE("score"), PEND_REWARD("pend_reward"), UPD_DTTM("upd_dttm"), ACTIVE_DTTM("active_dttm"),
        END_DTTM("end_dttm"), SCORE_DTTM("score_dttm"), END_REASON("end_reason")
        ;

        fun getQualifiedName():String = "$tableName.$columnName"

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
                // Habit names must be unique for each user.
                append("), UNIQUE (${UID.columnName},${NAME.columnName})")
                append(", FOREIGN KEY(${ACT_ID.columnName}) REFERENCES ")
                append("${ActivityTable.tableName}(${ActivityTable.ID.columnName}" +
                        " ),FOREIGN KEY(${UID.columnName}) REFERENCES ")
                append("${SyncTable.tableName}(${SyncTable.ID.columnName} ));")
                toString()
            }
            val maxIdByUserSql:String = StringUtil.formatString("select max(%s) from %s where %s=?;",
                    ID.columnName, tableName, UID.columnName)
            /**
             * The ACTIVE code is written into the SQL as a literal when the companion is
             * initialised. The bound parameters are the user id and act_id. The result is null
             * when no row matches.
             */
            val maxIdByStatSql:String = StringUtil.formatString(
                    "select max(%s) from %s where %s=%d and %s=? and %s=?;", ID.columnName, tableName,
                    STAT.columnName, ActivityState.ACTIVE.code, UID.columnName, ACT_ID.columnName)

            /**
             * Each row contributes the later of active_dttm and upd_dttm. For example, active 200
             * and upd 150 give 200. The result is null when the user has no habits.
             */
            val maxActiveSql:String = StringUtil.formatString(
                    "select max(case when %s > %s then %s else %s end) from %s where %s=?",
                    ACTIVE_DTTM.columnName, UPD_DTTM.columnName, ACTIVE_DTTM.columnName, UPD_DTTM.columnName,
                    tableName, UID.columnName)
            // Selects the user's habits whose name differs from the one in the habit name table
            val joinTemplateSql:String = StringUtil.formatString(
                    "select %s from %s inner join %s using (%s,%s) where %s=? and (%s != %s );",
                    ID.getQualifiedName(), tableName, HabitNameTable.tableName, UID.columnName, ID.columnName,
                    UID.getQualifiedName(), NAME.getQualifiedName(), HabitNameTable.NAME.getQualifiedName())
            /**
             * There are 17 placeholders, bound in enum declaration order.
             */
            val insertSql:String = StringUtil.formatString("insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s," +
                    "%s,%s,%s,%s,%s) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    tableName, ID.columnName, UID.columnName, NAME.columnName, PURPOSE.columnName,
                    OUTCOME.columnName, AID.columnName, ACT_ID.columnName, TRIGGER_ID.columnName,
                    TRIGGER_ORD.columnName, STAT.columnName, SCORE.columnName, PEND_REWARD.columnName,
                    UPD_DTTM.columnName, ACTIVE_DTTM.columnName, END_DTTM.columnName, SCORE_DTTM.columnName,
                    END_REASON.columnName)
            /**
             * Sets the 15 columns other than id and user_id, then takes id and user_id in the
             * where clause, 17 bindings in all.
             */
            val updateSql:String = StringUtil.formatString("update %s set " +
                    "%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=?,%s=? " +
                    "where %s=? and %s=?",
                    tableName, NAME.columnName, PURPOSE.columnName, OUTCOME.columnName, AID.columnName,
                    ACT_ID.columnName, TRIGGER_ID.columnName, TRIGGER_ORD.columnName, STAT.columnName,
                    SCORE.columnName, PEND_REWARD.columnName, UPD_DTTM.columnName, ACTIVE_DTTM.columnName,
                    END_DTTM.columnName, SCORE_DTTM.columnName, END_REASON.columnName, ID.columnName,
                    UID.columnName)
            /**
             * Takes the new id, then the user id, then the old id. The new id must not already
             * exist for that user, because (id, user_id) is the primary key. Tracker rows that
             * point to the old id can be moved with HabitTrackerColumn.updateSql.
             */
            val updateIdSql:String = StringUtil.formatString("update %s set %s=? where %s=? and %s=?",
                    tableName, ID.columnName, UID.columnName, ID.columnName)
        }
    }

    // Duration, target and score recorded for each habit
    enum class HabitTrackerColumn(val columnName: String) {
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
             * SCORE is bound before UPD_DTTM, which is not the declaration order.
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
        TYPE("type"), TEXT("text"), UID("u_id"), UPD_DTTM("upd_dttm");

        fun getQualifiedName():String = "$tableName.$columnName"

        companion object {
            val tableName:String = "DailyNote_Temp"
            val createSql:String = with(StringBuilder()) {
                append("CREATE TABLE $tableName (")
                append("${TYPE.columnName} INTEGER NOT NULL, ")
                append("${TEXT.columnName} TEXT NOT NULL, ${UID.columnName} INTEGER NOT NULL, ")
                append("${UPD_DTTM.columnName} INTEGER NOT NULL);")
                toString()
            }
            /**
             * Clears the rows of every user, not just one.
             */
            val deleteSql:String = StringUtil.formatString("delete from %s;", tableName)
            /**
             * Counts the user's note groups, one per type and day, that have no row in this temp
             * table for the same type and day, or whose latest note is newer than the temp row.
             * The bound parameters are the user id and the lowest upd_dttm. Days are numbered as
             * (upd_dttm - offset) / 86400, where the offset is the start of today modulo 86400, so
             * day breaks fall at the local day start. For example, with an offset of 3600,
             * upd_dttm 90000 is in day (90000 - 3600) / 86400 = 1. The offset is read once, when
             * the companion is initialised. The literals "u_id", "type" and "upd_dttm" name
             * columns of the dn result and must match the DailyNoteColumn names.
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
                    DateRange.TODAY.bounds()[0] % 86400, 86400,
                    DailyNoteColumn.tableName, DailyNoteColumn.UID.columnName, DailyNoteColumn.UPD_DTTM.columnName,
                    DailyNoteColumn.UID.columnName, DailyNoteColumn.TYPE.columnName, DailyNoteColumn.UID.columnName,
                    tableName, UID.getQualifiedName(), "u_id", TYPE.getQualifiedName(), "type",
                    UPD_DTTM.getQualifiedName(), DateRange.TODAY.bounds()[0] % 86400, 86400,
                    UID.getQualifiedName(), UPD_DTTM.getQualifiedName(), "upd_dttm")
            val insertSql:String = StringUtil.formatString("insert into %s(%s, %s, %s, %s) values(?,?,?,?);",
                    tableName, TYPE.columnName, TEXT.columnName, UID.columnName, UPD_DTTM.columnName)
        }
    }

    enum class TrackedActTempColumn(val columnName:String) {
        ACTID("act_id"), UID("user_id"), START_DTTM("start_dttm"), END_DTTM("end_dttm"),
        DUR("dur_s"), STAT("status");

        fun getQualifiedName():String = "${TrackedActTempColumn.tableName}.$columnName"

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
             * Counts the user's session rows that have no temp row with the same user_id,
             * start_dttm and end_dttm. "using" needs both tables to give these columns the same
             * names.
             */
            val countSql:String = StringUtil.formatString("select count(%s) from %s\n" +
                    "left join %s using (%s, %s, %s) where %s=? and %s is null",
                    SessionColumn.UID.getQualifiedName(), SessionColumn.tableName, tableName,
                    UID.columnName, START_DTTM.columnName, END_DTTM.columnName, SessionColumn.UID.getQualifiedName(),
                    UID.getQualifiedName())
            val insertSql:String = StringUtil.formatString("insert into %s(%s,%s,%s,%s,%s,%s) values(?,?,?,?,?,?);",
                    tableName, ACTID.columnName, UID.columnName, START_DTTM.columnName, END_DTTM.columnName,
                    DUR.columnName, STAT.columnName)
        }
    }

    enum class ActivityTempColumn(val columnName:String) {
        ID("id"), NAME("name"), AID("a_id"), UID("u_id"), EXP_DUR("exp_dur_s"),
        MAX_DUR("max_dur_s"), UPD_DTTM("upd_dttm");

        fun getQualifiedName():String = "$tableName.$columnName"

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
             * Counts the user's activity rows that have no temp row with the same u_id and id. The
             * literal names in "using" must match the columns of both tables.
             */
            val countSql:String = StringUtil.formatString("select count(%s) from %s left join %s " +
                    "using (%s, %s) where  %s=? and  %s is null", ActivityTable.ID.getQualifiedName(),
                    ActivityTable.tableName, tableName, "u_id", "id", ActivityTable.UID.columnName,
                    ID.getQualifiedName())
            /**
             * Taken over all users, and null when the table is empty.
             */
            val maxIdSql:String = StringUtil.formatString("select max(%s) from %s;", ID.columnName, tableName)
            val insertSql:String = StringUtil.formatString("insert into %s(%s,%s,%s,%s,%s,%s,%s) " +
                    "values(?,?,?,?,?,?,?);", tableName, ID.columnName, NAME.columnName, AID.columnName,
                    UID.columnName, EXP_DUR.columnName, MAX_DUR.columnName, UPD_DTTM.columnName)
        }
    }

    // endregion
}
