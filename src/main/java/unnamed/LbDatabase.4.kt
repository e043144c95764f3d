package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import java.util.HashMap
import org.json.JSONArray

/**
 * Wraps one SQLite connection and its reusable insert, update and delete statements. Each method
 * below expects its statement to be set already, and otherwise fails on the `!!` and takes its
 * method's error path.
 */
internal class LbDatabase {

    private var database: SQLiteDatabase? = null

    private var keyValInsert: SQLiteStatement? = null
    private var trackedActInsert : SQLiteStatement? = null
    private var dNoteInsert : SQLiteStatement? = null

    private var insertTrackedStmt : SQLiteStatement? = null
    private var insertStatement: SQLiteStatement? = null

    private var udataLastUpdStatement: SQLiteStatement? = null

    private var actUpdate: SQLiteStatement? = null
    private var actDelete: SQLiteStatement? = null
    private var deleteStatement: SQLiteStatement? = null
    private var queryMaxTempActIdStmt : SQLiteStatement? = null
    private var queryTempHabitStmt : SQLiteStatement? = null
    private var queryTempActStmt : SQLiteStatement? = null
    private var queryLinkStmt : SQLiteStatement? = null
    private var insertHabitStatement : SQLiteStatement? = null
    private var queryHabitStmt : SQLiteStatement? = null

    private var tempTrHabits: SQLiteStatement? = null

    /**
     * Accepts null or already closed cursors. A failure while closing is only logged.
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
     * Unlike the other inserts, a failure here is logged and then rethrown to the caller.
     */
    fun insertKeyVal(value: Long, text: String, tag: String?, extNumber: Long): Long {
        "insertKeyVal: $text"
        try {
            val insertStmt: SQLiteStatement = keyValInsert!!

            insertStmt.bindString(1, text)
            // A null tag is stored as an empty string, never as NULL.
            insertStmt.bindString(2, tag ?: "")
            insertStmt.bindLong(3, value)
            insertStmt.bindLong(4, extNumber)

            val retValue =  insertStmt.executeInsert()
            return retValue

        } catch (e: Exception) {
            ExceptionLogger.log(e, "insertKeyVal: ", AppLogger, "WLBalance.DB")
            throw e
        }
    }

    /**
     * Returns the new row id, or -1 after logging any exception.
     */
    fun insertDNote(duration: Int, day: Int, year: String, dttm: Long): Long {
        try {
            val insertStmt = dNoteInsert!!
            insertStmt.bindLong(1, day.toLong())
            insertStmt.bindString(2, year)
            insertStmt.bindLong(3, duration.toLong())
            insertStmt.bindLong(4, dttm)
            return insertStmt.executeInsert()

        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "insertDNote: ", AppLogger, "WLBalance.DB")
            return -1L
        }
    }

    /**
     * Returns 1 on success, not the new row id, and -1 on any failure.
     */
    fun insertTrackedAct(dNote: Int, actId: Int, max: Int, cur: Long, dttm: Long, flag: Int): Long {
        try {
            val stmt = trackedActInsert!!

            stmt.bindLong(1, actId.toLong())
            stmt.bindLong(2, dNote.toLong())
            stmt.bindLong(3, cur)
            stmt.bindLong(4, dttm)
            stmt.bindLong(5, max.toLong())
            stmt.bindLong(6, flag.toLong())

            val ret = stmt.executeInsert()
            // `executeInsert` reports failure as -1, so any non-negative id counts as inserted.
            if (ret >= 0L)
                return 1L
        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "insertTrackedAct: ", AppLogger, "WLBalance.DB")
        }

        return -1L
    }

    /**
     * Returns the row id from `executeInsert`, or -1 if an exception was logged.
     */
    fun insertHabitAct(dNote: Int, actId: Int, max: Int, cur: Int, score: Int, dttm: Long): Long {
        var result = -1L
        try {
            val stmt = deleteStatement!!

            stmt.bindLong(1, actId.toLong())
            stmt.bindLong(2, dNote.toLong())
            stmt.bindLong(3, max.toLong())
            stmt.bindLong(4, cur.toLong())
            stmt.bindLong(5, score.toLong())
            stmt.bindLong(6, dttm)

            result = stmt.executeInsert()
            AppLogger.debug("insertHabitAct: ret=%d, uid=%d, id=%d, score=%d, dttm=%d", result, dNote, actId, score, dttm)
        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "insertHabitAct: ", AppLogger, "WLBalance.DB")
        }
        return result
    }

    /**
     * Builds the pending action for `value` from its "PendAct_" key/value rows. Returns null when
     * there are no such rows, when the act id is missing or not positive, or when any value fails
     * to parse.
     */
    fun queryPendAct(value: Int): PendingAction? {
        try {
            val fmap = queryKeyValsByPrefix("PendAct_", value) as HashMap<String, String>
            if (fmap.isEmpty())
                return null

            var actId: Int
            var startDttm: Long
            var pauseDttm: Long
            var pauseTime: Int

            actId = if (fmap.containsKey("PendAct_ActId")) Integer.parseInt(fmap["PendAct_ActId"]) else 0
            if (actId <= 0)
                return null

            val tr = queryAct(actId)

            // Missing start, pause and total-pause entries default to 0, not to an error.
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
     * Every element must itself be a JSONArray, with fields in the same order as the bind
     * positions. Only inserts that return a positive row id are counted. A bad element stops the
     * import. Rows inserted before it stay, and their count is still returned.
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

                    // The statement is reused for every element. All of its parameters are rebound
                    // each time, so no value carries over from the previous element.
                    val insertStmt = queryLinkStmt!!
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
     * Same contract as importTempDNotes. Each element needs seven fields, at indices 0 to 6.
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

                    val insertStmt = queryTempHabitStmt!!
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
     * Same contract as importTempDNotes. Each element needs six fields, and fields 2 and 3 are
     * read as longs.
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

                    val insertStmt = queryTempActStmt!!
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
     * Same contract as importTempDNotes. Each element needs six fields, and field 4 is read as a
     * long.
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
     * Same contract as importTempDNotes. Each element needs 17 fields: index n binds to position n
     * + 1, so field 16 becomes parameter 17.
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

                    val insertStmt = queryHabitStmt!!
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
     * Same contract as importTempDNotes. Each element needs four fields, and the first two are
     * read as strings.
     */
    fun importTempUData(dl: JSONArray): Long {
        var inserted: Long = 0
        try {
            val len = dl.length()
            "downloaded:$len"
            if (len > 0) {

                for (i in 0 until len) {
                    val arr = dl.get(i) as JSONArray

                    val insertStmt = insertHabitStatement!!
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
     * Moves every listed act id of user `uId` to a new id above every existing id, in one
     * transaction. Either all moves are kept or none are. Returns the number of ids handled, or -1
     * if anything throws.
     */
    fun resolveConflictActs(uId: Long, actList: List<Int>): Long {
        var rv:Long = -1

        try {
            val db = database!!
            db.beginTransaction()

            // conflicting act ids are moved to fresh ids above the current maximum
            var lid: Long = maxOf(queryMaxActId(uId), queryGlobalMaxActId()) + 1

            val total = actList.size
            for (k in 0 until total) {

                val actId = actList[k].toLong()

                val actUpdt = actUpdate!!

                actUpdt.bindLong(1, lid)
                actUpdt.bindLong(2, uId)
                actUpdt.bindLong(3, actId)
                actUpdt.executeUpdateDelete()

                val actDel = actDelete!!

                // The same `lid` is bound here as in the update above, so both statements move a
                // given act to one shared new id.
                actDel.bindLong(1, lid)
                actDel.bindLong(2, uId)
                actDel.bindLong(3, actId)
                actDel.executeUpdateDelete()

                AppLogger.debug("resolved conficted act: %d -> %d", actId, lid)

                lid++
            }
            // An empty list returns 0 and commits a transaction that changed nothing.
            rv = total.toLong()

            database!!.setTransactionSuccessful()

        } catch (v: Exception) {
            AppLogger.error("WLBalance.DB", "resolveConflictActs: " + v.message)
        } finally {
            // Without `setTransactionSuccessful`, this rolls back every move made in the loop.
            database?.endTransaction()
        }

        return rv
    }
}
