package unnamed

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.beltevan.worklifebalance.service.NotificationJob
import org.json.JSONArray
import java.util.Date

class LbDatabase(var context: Context?) {

    /**
     * Each index is its ordinal and is stored and queried as the note TYPE, so reordering or
     * inserting entries changes what existing rows mean.
     */
    enum class NoteType {
        UNKNOWN,
        SLEEP_QUAL,
        WRAPUP,
        REFLECTION,
        TO_DO;

        val index = ordinal
    }

    /**
     * The ordinal is what finishAct receives, so the declaration order must stay fixed.
     */
    enum class ActEndState
    {
        UNKNOWN,
        ENDED,
        COMPLETED,
        PAST;

        val ordinalValue = ordinal
    }

    var insertStatement: SQLiteStatement? = null

    var insertStatement2: SQLiteStatement? = null

    var database: SQLiteDatabase? = null

    var queryLinkStmt: SQLiteStatement? = null

    var countStatement2: SQLiteStatement? = null

    var deleteStatement2: SQLiteStatement? = null

    var deleteTempStatement: SQLiteStatement? = null

    var updateStatement: SQLiteStatement? = null

    var actLastUpdStatement: SQLiteStatement? = null

    var trackedActLastUpdStatement: SQLiteStatement? = null

    var dNoteLastUpdStatement: SQLiteStatement? = null

    var actUpdatedStatement: SQLiteStatement? = null

    /**
     * range must hold at least two values: rows match when UPD_DTTM is at least range[0] and below
     * range[1]. Returns 0 on any failure, including a null range.
     */
    fun updateHabitAct(userId:Int, activityId:Int, dur:Int, target:Int, score:Int, updDttm:Long, range:Array<Long>?): Int {
        var result = 0
        var stmt: SQLiteStatement? = null
        try {
            val sql = AppLogger.formatString(
                "update %s set %s=?, %s=?, %s=?, %s=? where %s=? and %s=? and %s>=? and %s<?;",
                HabitLogTable.tableName,
                HabitLogTable.DUR.columnName,
                HabitLogTable.TARGET.columnName,
                HabitLogTable.SCORE.columnName,
                HabitLogTable.UPD_DTTM.columnName,
                HabitLogTable.UID.columnName,
                HabitLogTable.HABIT_ID.columnName,
                HabitLogTable.UPD_DTTM.columnName,
                HabitLogTable.UPD_DTTM.columnName
            )
            stmt = database!!.compileStatement(sql)
            stmt.bindLong(1, dur.toLong())
            stmt.bindLong(2, target.toLong())
            stmt.bindLong(3, score.toLong())
            stmt.bindLong(4, updDttm)
            stmt.bindLong(5, userId.toLong())
            stmt.bindLong(6, activityId.toLong())
            // A null range throws here. The exception is logged and nothing is written.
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

    fun getJsonUserActs(userId: Int?): String? {
        var result: String? = null
        var cursor : Cursor? = null
        try{
            val acts = JSONArray()
            val query = AppLogger.formatString(
                "select %s, %s, %s, %s, %s, %s, %s \nfrom %s where %s = ?",
                HabitTable.ID.columnName,
                HabitTable.NAME.columnName,
                HabitTable.AID.columnName,
                HabitTable.UID.columnName,
                HabitTable.EXP_DUR.columnName,
                HabitTable.MAX_DUR.columnName,
                HabitTable.UPD_DTTM.columnName,
                HabitTable.tableName,
                HabitTable.UID.columnName
            )
            cursor = database!!.rawQuery(query, arrayOf(userId.toString()))
            if (cursor.moveToFirst()) {
                do{
                    // Positional row layout: [id, name, aid, uid, expDur, maxDur, updDttm]. No
                    // rows gives "[]", and an error gives null.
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

    fun updateHabitPhase(h: HabitRecord?): Int {
        // -1 means the phase was below ACTIVE or the update failed. Otherwise this is the number
        // of rows changed.
        var result = -1
        var stmt: SQLiteStatement? = null
        try {
            // phases before ACTIVE are not written
            if(h!!.stat < ActivityState.ACTIVE.code){
                return result
            }
            // ACTIVE stamps ACTIVE_DTTM. Every later state stamps END_DTTM.
            var timestampColumn = ActivityTable.END_DTTM.columnName
            if(h.stat == ActivityState.ACTIVE.code){
                timestampColumn = ActivityTable.ACTIVE_DTTM.columnName
            }
            // The column name is formatted in first, so the outer format call fills exactly eight
            // %s slots in order.
            var sql = "update %s set %s=?, %s=?, %s=?, %s=?, %s=?, " + AppLogger.formatString("%s=? ", timestampColumn)
            sql += "where %s=? and %s=?;"
            sql = AppLogger.formatString(sql,
                ActivityTable.tableName,
                ActivityTable.STAT.columnName,
                ActivityTable.UPD_DTTM.columnName,
                ActivityTable.PEND_REWARD.columnName,
                ActivityTable.SCORE.columnName,
                ActivityTable.END_REASON.columnName,
                ActivityTable.ID.columnName,
                ActivityTable.UID.columnName)
            var updDttm = h.updDttm
            val stat = h.stat
            var pendingReward = 0
            // Only FORMED and COMPLETE leave a reward pending. Any other state clears it to 0.
            if(stat == ActivityState.FORMED.code || stat == ActivityState.COMPLETE.code){
                pendingReward = 1
            }
            if(stat == ActivityState.ACTIVE.code){
                // Moves UPD_DTTM one day earlier than the activation time, counted in seconds.
                // Example: activeDttm 1000000 gives 913600.
                updDttm = h.activeDttm - 86400
            }
            stmt = database!!.compileStatement(sql)
            stmt.bindLong(1, stat.toLong())
            stmt.bindLong(2, updDttm)
            stmt.bindLong(3, pendingReward.toLong())
            stmt.bindLong(4, h.score)
            // A null end reason is written as an empty string.
            stmt.bindString(5, h.endReason ?: "")
            stmt.bindLong(6, if (h.stat == ActivityState.ACTIVE.code) h.activeDttm else h.updDttm)
            stmt.bindLong(7, h.id)
            stmt.bindLong(8, h.uid)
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

    fun getJsonUserData(userId: Int?): String? {
        var result:String? = null
        var cursor : Cursor? = null
        // These keys are constants, so they are inlined as quoted literals rather than bound.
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
                TempUDataTable.KEY.columnName,
                TempUDataTable.VALUE.columnName,
                TempUDataTable.UID.columnName,
                TempUDataTable.UPD_DTTM.columnName,
                TempUDataTable.tableName,
                TempUDataTable.UID.columnName,
                TempUDataTable.KEY.columnName,
                notIn)
            cursor = database!!.rawQuery(query, arrayOf(userId.toString()))
            if (cursor.moveToFirst()) {
                do{
                    // Each row becomes a positional array [key, value, uid, updDttm], and readers
                    // depend on this order.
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
            // null means failure. No matching rows still gives "[]".
            result = null
        }
        finally
        {
            closeCursor(cursor)
        }
        return result
    }


    fun updateHabitScore(activityId:Int, userId:Int, updDttm:Long): Long{
        // -1 on failure. Otherwise this is the number of rows changed.
        var result = -1L
        var stmt: SQLiteStatement? = null
        try {
            // The new score is 100 plus the sum of this habit's log scores. The qualified names
            // tie the subquery to the row being updated. With no log rows SUM yields NULL, so
            // 100+NULL stores NULL.
            var sql = "update %s set %s=%d+(select sum(t.%s) from %s t where" +
                    " t.%s=%s and t.%s=%s)"
            sql += "\n, %s=? where %s=? and %s=?;"
            sql = AppLogger.formatString(sql,
                ActivityTable.tableName,
                ActivityTable.SCORE.columnName,
                100,
                HabitLogTable.SCORE.columnName,
                HabitLogTable.tableName,
                HabitLogTable.UID.columnName,
                ActivityTable.UID.getQualifiedName(),
                HabitLogTable.HABIT_ID.columnName,
                ActivityTable.ID.getQualifiedName(),
                ActivityTable.UPD_DTTM.columnName,
                ActivityTable.ID.columnName,
                ActivityTable.UID.columnName)
            stmt = database!!.compileStatement(sql)
            stmt.bindLong(1, updDttm)
            stmt.bindLong(2, userId.toLong())
            stmt.bindLong(3, activityId.toLong())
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

    fun getLastNote(userId: Int?, type: Int?, maxDttm: Long?): List<Any?> {
        // The result is always [type, text or null, updDttm or 0L], even when the query fails.
        var result = Array<Any?>(3) {_ ->  null }
        result[0] = type
        result[1] = null
        result[2] = 0L
        var cursor : Cursor? = null
        try{
            // Only notes strictly older than maxDttm count, and only the newest one is kept, so
            // the loop runs at most once.
            val query = AppLogger.formatString("select %s, %s from %s where %s=? and %s=? and %s<? order by %s desc limit 1;",
                UDataTable.TEXT.columnName,
                UDataTable.UPD_DTTM.columnName,
                UDataTable.tableName,
                UDataTable.UID.columnName,
                UDataTable.TYPE.columnName,
                UDataTable.UPD_DTTM.columnName,
                UDataTable.UPD_DTTM.columnName)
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

    fun getLastWrapupNote(userId: Int?, maxDttm: Long?): Balance? {
        "getLastWrapupNote: $maxDttm"
        return try {
            val note = getLastNote(userId, NoteType.WRAPUP.index, maxDttm)
            // No earlier note gives an empty Balance. null is returned only when an exception
            // occurs.
            if(note[1] != null) {
                Balance(note[1] as String?, note[2] as Long, 0, false)
            }
            else {
                Balance("", 0, 0, false)
            }
        }
        catch(e: Exception)
        {
            ExceptionLogger.logException(e, "getLastWrapupNote: ", AppLogger, "WLBalance.DB")
            null
        }
    }

    /**
     * Relies on insertStatement2 being compiled with a single user parameter. Returns -1 if it is
     * unset or the query fails.
     */
    fun getOldestDttm(userId: Int): Long {
        "getOldestDttm: $userId"
        var result = -1L
        try
        {
            // user 0 is queried as user 1
            insertStatement2!!.bindLong(1, if (userId == 0)
                1
            else
                userId.toLong())
            result = insertStatement2!!.simpleQueryForLong()
            // With no positive timestamp stored, the current time in seconds is returned instead.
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

    fun getPendAct(userId: Int): PendingAction? {
        var result :PendingAction? = null
        result = try {
            queryPendAct(userId)
        }
        catch(e: Exception){
            ExceptionLogger.logException(e, "getPendAct: ", AppLogger, "WLBalance.DB")
            // A failed lookup is reported as no pending action.
            return result
        }
        try{
            // обрабатываем просроченное состояние
            if(result == null)
                return result
            if(result.getRemainingTime() <= 0){
                // Expected shape of the result is [name, ?, userId]. Fewer than three elements
                // means nothing was finished.
                val expiredAct = finishAct(userId, ActEndState.UNKNOWN.ordinalValue, null);
                if(expiredAct.size < 3){
                    // no expired act
                    return result
                }
                val actUserId = expiredAct[2] as Int
                // An expired act that belongs to another user leaves this user's pending action
                // unchanged.
                if(actUserId != userId){
                    return result
                }
                result = null
                val actName = expiredAct[0] as String
                // The timeout notification is sent only for a named act, and context must be
                // non-null here.
                if (actName.isNotEmpty()) {
                    val timeout = NotificationJob.buildActTimeoutIntent(
                        context,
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
     * Reuses the shared insertStatement and overwrites all seven parameters on every call. Returns
     * the new row id.
     */
    fun addNewAct(act: ActivityEntry?, userId: Int, created: Long, activeDttm: Long): Long {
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
            // Unlike the other methods, failures are rethrown after logging.
            throw e
        }
    }

}
