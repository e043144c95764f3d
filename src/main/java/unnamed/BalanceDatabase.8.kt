package unnamed

import android.database.sqlite.SQLiteStatement

class BalanceDatabase {
  @JvmField
  var insertTrackedStmt: SQLiteStatement? = null
  @JvmField
  var insertStatement: SQLiteStatement? = null
  @JvmField
  var countStatement2: SQLiteStatement? = null

  /**
   * The stored value is the ordinal, so reordering or inserting entries changes what existing rows
   * mean; append new states only at the end.
   */
  enum class Status {
    UNKNOWN,
    ENDED,
    COMPLETED,
    PAST;

    val value = ordinal
  }

  enum class UserDataTempColumn(val columnName: String) {
    KEY("key"),
    VALUE("value"),
    UID("u_id"),
    UPD_DTTM("upd_dttm");
    /**
     * The table name is written out here rather than read from tableName. That property is not a
     * const and is assigned after the entries are built, so reading it here would give null. Keep
     * both spellings equal.
     */
    val qualifiedName = "UserData_Temp.$columnName"

    companion object {
      /**
       * The columns are created in the order key, u_id, value, upd_dttm, not in enum order. That
       * is harmless, because the insert names its columns.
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
       * Bind positions follow this column list: 1 key, 2 value, 3 u_id, 4 upd_dttm.
       */
      fun getInsertTempSql() = formatString(
        (("insert into %s(%s,%s,%s,%s) values" + " (?,?,?,?);")),
        UserDataTempColumn.tableName,
        UserDataTempColumn.KEY.columnName,
        UserDataTempColumn.VALUE.columnName,
        UserDataTempColumn.UID.columnName,
        UserDataTempColumn.UPD_DTTM.columnName)

      /**
       * There is no where clause, so this empties the whole temp table for every user.
       */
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
          UserData.Keys.values.joinToString(
            separator = ",",
            transform = { "'$it'" }))

      val tableName = "UserData_Temp"
    }
  }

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

    /**
     * TABLE_NAME is a const and is inlined, so it is already available while the entries are
     * constructed.
     */
    val qualifiedName = "$TABLE_NAME.$columnName"

    companion object {
      private const val TABLE_NAME = "Habit_Temp"

      /**
       * The column order here matches insertSql and the enum order. Keep all three aligned when
       * adding a column.
       */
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
       * This counts the Habit rows of the bound user that have no temp row with the same (user_id,
       * id). The USING join requires both tables to name these columns user_id and id.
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

      /**
       * There are 17 placeholders in enum order, so the bind index of a column is its ordinal + 1;
       * for example, STAT binds at 10.
       */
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
       * This yields NULL, not 0, when the temp table is empty.
       */
      val maxIdSql = formatString(("select max(%s) from %s;"), ID.columnName, TABLE_NAME)

      val tableName = TABLE_NAME
    }
  }

  enum class TempHabitTrackerColumn(val columnName: String) {
    HABIT_ID("habit_id"),
    UID("user_id"),
    DUR("dur_s"),
    TARGET("target_s"),
    UPD_DTTM("upd_dttm"),
    SCORE("score");

    val qualifiedName = "$TABLE_NAME.${columnName}"

    /**
     * These values are built once, when the companion is first loaded. dayStreakSql therefore
     * keeps the day offset from that moment. For example, with bounds()[0] = 90000 the offset is
     * 3600, so a day runs from 90000 to 176399: (90000-3600)/86400 = 1 and (89999-3600)/86400 = 0.
     */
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

      /**
       * The bind order is habit_id, user_id, dur_s, target_s, upd_dttm, score, matching the enum
       * ordinals + 1.
       */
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
        TimeRange.TODAY.bounds()[0] % 86400,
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
        TimeRange.TODAY.bounds()[0] % 86400,
        86400,
        UID.qualifiedName,
        UPD_DTTM.qualifiedName,
        UPD_DTTM.columnName)

      val tableName = TABLE_NAME
    }
  }

  companion object


  /**
   * The fields follow TempHabitColumn order with UID left out.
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

  data class TempAct(val id: Int,
                     val name: String,
                     val aid: Int,
                     val uid: Int,
                     val expDur: Long,
                     val maxDur: Long,
                     val udttm: Long)


}
