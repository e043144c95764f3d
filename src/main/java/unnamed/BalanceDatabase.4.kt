package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteStatement
import java.util.Date
import java.util.HashMap

class BalanceDatabase {
    var context: Context? = null
    var database: SQLiteDatabase? = null
    /**
     * These statements are compiled once and reused. They must be set before the check and
     * increment methods run. Otherwise the first `!!` throws, and the method logs and returns -1.
     */
    var incFloatStatement: SQLiteStatement? = null
    var incLongStatement: SQLiteStatement? = null
    var actLastUpdStatement: SQLiteStatement? = null
    var trackedActLastUpdStatement: SQLiteStatement? = null
    var dNoteLastUpdStatement: SQLiteStatement? = null
    var habitLastUpdStatement: SQLiteStatement? = null
    var actUpdatedStatement: SQLiteStatement? = null
    var deleteStatement2: SQLiteStatement? = null
    var dNoteCheckStatement: SQLiteStatement? = null
    var countStatement2: SQLiteStatement? = null
    var tempTrHabits: SQLiteStatement? = null

    enum class LifeAreaColumns private constructor(val columnName: String) {

        ID("id"),
        NAME("name"),
        DESC("desc") ;

        companion object {
            const val tableName = "LifeArea_t"

            val createSql = "CREATE TABLE " + tableName + " (" +
                    ID.columnName + " INTEGER NOT NULL, " +
                    NAME.columnName + " TEXT NOT NULL, " +
                    DESC.columnName + " TEXT NOT NULL DEFAULT('')" +
                    ");"
        }
    }
    /**
     * Returns the new row id. Errors are logged and rethrown rather than swallowed. The statement
     * is compiled for each call and always closed.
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
            // Bind indexes 1 to 10 follow the column order in the insert list above.
            action!!.bindLong(1, id)
            action.bindLong(2,habit!!.getUid().toLong())
            action.bindString(3,habit.getName())
            action.bindLong(4,habit.getLifeAreaId().toLong())
            action.bindString(5,habit.getPurpose())
            action.bindString(6,habit.getOutcome())
            action.bindLong(7,habit.getActId().toLong())
            action.bindLong(8, habit.getstat().toLong())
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
     * Returns -1 when there are no rows or on any error; this method never throws.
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
            // simpleQueryForLong throws SQLiteDoneException when the query returns no rows.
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
            // The first uid fills "a.uid in (0, ?)" in the join and the second fills the session's
            // uid, so the array order must follow the placeholder order: uid, uid, actId, start
            // bound, end bound.
            var params: Array<String> = arrayOf(uid.toString(), uid.toString(), actId.toString(),
                    daysBack.toString(), dTo.toString())
            cursor = database!!.rawQuery(sql, params)
            // An aggregate query with no GROUP BY always yields exactly one row, so this branch
            // also runs when no session matches.
            if (cursor.moveToFirst()) {
                var end: Long = cursor.getLong(3)
                // A latest end at or past dTo is pulled back by 86400 seconds (one day). For
                // example, with dTo = 1000000 and a max end of 1003600, end becomes 917200.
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
     * Every row is read, but each one replaces the last, so only the final row is returned. It
     * returns null when the cursor is empty. Columns 0 to 12 must come in this fixed order.
     */
    fun readEntry(cursor: Cursor?): UserAccount? {
        var account: UserAccount? = null
        if (cursor!!.moveToFirst()) {
            do {
                account = UserAccount(cursor.getInt(0),
                    cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4))
                account.column5 = cursor.getInt(5)
                account.column6 = cursor.getInt(6)
                account.column7 = cursor.getInt(7)
                account.column8 = cursor.getInt(8)
                account.column9 = cursor.getInt(9)
                account.column10 = cursor.getInt(10)
                account.column11 = cursor.getInt(11)
                account.column12 = cursor.getInt(12)
            } while (cursor.moveToNext())
        }
        return account
    }
    fun getUserData(uid: Int?, tempWhereIsLifeCond: Boolean) : Map<String, Array<Any>> {
        val result = HashMap<String, Array<Any>>()
        var cursor: Cursor? = null
        try {
            // Only the table name changes with the flag; the column names always come from
            // UserDataColumn, so both tables must use the same column names. In LIKE, '_' matches
            // any single character and '%' any run of characters.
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
                    // If a key appears twice, the later row overwrites the earlier one in the map.
                    // On an error, the rows read so far are still returned.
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
            // A result of 0 means no update newer than lastCheckedDttm, but the follow-up query
            // found rows. A result of -1 means it found none or the lookup failed. Any other value
            // is the newer update time.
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
                // DateRange.TODAY.getRange(-365).
                dNoteCheckStatement!!.bindLong(2, DateRange.TODAY.getRange(-365)[0])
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
     * Reuses a statement compiled once and rebinds all four parameters each call: increment, time
     * in seconds, key, uid. It returns the number of rows changed, which is 0 when no row has this
     * key and uid, or -1 on error.
     */
    fun incUserDataFloat(uid: Int, key: String, incval: Float): Long {
        try {
            incFloatStatement!!.bindDouble(1,incval.toDouble())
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
                countStatement2!!.bindLong(1, uid!!.toLong())
                return if(countStatement2!!.simpleQueryForLong()>0) {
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
     * Same as incUserDataFloat, but with an integer increment.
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
    fun checkNewInstall() {
        var lastUpdateTime: Long = 0L
        var lastInstallDttm = 0L
        val dttmStr: String
        try {
            val pm = context!!.getPackageManager()
            val info = pm.getPackageInfo(context!!.getPackageName(), 0)
            lastUpdateTime = info.lastUpdateTime
            dttmStr = getUDataByKey(0,"App_Pack_Install_Dttm")
        }
        catch (e: PackageManager.NameNotFoundException) {
            Utils.logError("WLBalance.DB", "checkNewInstall: " + e.message)
            return
        }
        // A missing or non-numeric stored value leaves lastInstallDttm at 0, which takes the
        // first-install branch below.
        try { lastInstallDttm = dttmStr.toLong() } catch (e: Exception){ }
        try {
            var newInstall: Boolean
            if(lastInstallDttm==0L) {
                newInstall = true
                // The stored value is the package's lastUpdateTime in milliseconds, kept under uid
                // 0. The row's own update time is in seconds.
                insertKeyVal(0,"App_Pack_Install_Dttm", lastUpdateTime.toString(), Date().time/1000)
            }
            else {
                // A package lastUpdateTime later than the stored one means the app was installed
                // again or updated since the last check. The stored value is moved forward so this
                // triggers only once per install.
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
                // Runs after the stored install time has been written, on a first install and on
                // each later install or update.
                recoverAppState()
            }
        }
        catch (e: PackageManager.NameNotFoundException) {
            Utils.logError("WLBalance.DB", "checkNewInstall: " + e.message)
        }
    }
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
                deleteStatement2!!.bindLong(1, uid!!.toLong())
                return if(deleteStatement2!!.simpleQueryForLong()>0) {
                    0
                } else -1
            }
        }
        catch (e: Exception) {
            Utils.logError("WLBalance.DB", "checkTrackedActUpdated: " + e.message)
        }
        return lastUpdDttm
    }
    fun checkTrackedHabitUpdated(uid: Int?, lastCheckedDttm: Long): Long {
        // The statement is compiled only when needed, and the finally block closes it on every
        // return path.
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
                    statement!!.bindLong(1, uid!!.toLong())
                    statement.bindLong(2, DateRange.TODAY.getRange(-365)[0])
                    return if (statement.simpleQueryForLong()>0) {
                        0
                    } else -1
                }
            }
            catch (e: Exception) {
                Utils.logError("WLBalance.DB", "checkTrackedHabitUpdated: " + e.message)
                // If the follow-up query fails, the caller gets the last update time instead of 0
                // or -1.
                return lastUpdDttm
            }
            return lastUpdDttm
        }
        finally {
            if(statement != null) statement!!.close()
        }
    }
}
