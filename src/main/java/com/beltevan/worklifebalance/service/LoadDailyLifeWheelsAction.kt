/*
 * Builds per-day life wheels from summed session durations of one account over a time range. A
 * single grouped SQL query yields rows of activity id, total duration and day index, newest day
 * first. Consecutive rows sharing a day index fill one LifeWheel's scores, keyed by activity id.
 * Errors are logged and yield whatever wheels were built so far.
 */
package com.beltevan.worklifebalance.service

import android.database.Cursor
import unnamed.BalanceDatabase
import unnamed.LifeWheel
import unnamed.WorkLifeUtils

class LoadDailyLifeWheelsAction(private val db: BalanceDatabase, private val accountId: Int, private val rangeStart: Long, private val rangeEnd: Long) {

    operator fun invoke(): ArrayList<LifeWheel> {
        val result = ArrayList<LifeWheel>()
        var cursor: Cursor? = null
        try {
            // The day index is (time - rangeStart) / 86400. It uses the session end time for
            // activity id 19 and the start time otherwise. Example: rangeStart 1000 and a start of
            // 173805 give 172805 / 86400 = 2. Sessions of activity 19 are filtered by end time,
            // and all others by start time, within [rangeStart, rangeEnd). Only activities whose
            // owner is 0 or the account are included.
            val query: String = WorkLifeUtils.formatString(
                    "select %s, sum(%s), ((case %s when %d then %s else %s end) - %d)/%d [a_day]\n" +
                            "from %s inner join %s \n" +
                            "on %s=%s and %s=? and ((%s != %d and %s >= ? and %s < ?) or (%s = %d and %s >= ? and %s < ?)) \n" +
                            "where %s in (0,?)  group by a_day, %s  order by a_day desc, %s;",
                    BalanceDatabase.ActivityColumn.AID.columnName, BalanceDatabase.SessionColumn.DUR.columnName, BalanceDatabase.ActivityColumn.ID.columnName, 19, BalanceDatabase.SessionColumn.END_DTTM.columnName, BalanceDatabase.SessionColumn.START_DTTM.columnName, rangeStart, 24*60*60, BalanceDatabase.ActivityColumn.tableName, BalanceDatabase.SessionColumn.tableName,
                    BalanceDatabase.SessionColumn.ACTID.columnName, BalanceDatabase.ActivityColumn.ID.columnName, BalanceDatabase.SessionColumn.UID.columnName, BalanceDatabase.ActivityColumn.ID.columnName, 19, BalanceDatabase.SessionColumn.START_DTTM.columnName, BalanceDatabase.SessionColumn.START_DTTM.columnName, BalanceDatabase.ActivityColumn.ID.columnName, 19, BalanceDatabase.SessionColumn.END_DTTM.columnName, BalanceDatabase.SessionColumn.END_DTTM.columnName, BalanceDatabase.ActivityColumn.UID.columnName, BalanceDatabase.ActivityColumn.AID.columnName, BalanceDatabase.ActivityColumn.AID.columnName)
            // Order must match the placeholders: session owner, the two range pairs, then activity
            // owner.
            val args = arrayOf(accountId.toString(), rangeStart.toString(), rangeEnd.toString(), rangeStart.toString(), rangeEnd.toString(), accountId.toString())

            cursor = db.database!!.rawQuery(query, args)
            if (cursor.moveToFirst()) {
                var wheel: LifeWheel? = null
                do { // activity id, total duration, day index
                    val dayIndex = cursor.getFloat(2)
                    // Rows arrive sorted by day, so a change in day index starts a new wheel.
                    if (wheel == null || dayIndex.toInt() != wheel.level) {
                        wheel = LifeWheel(dayIndex.toInt(), 0f, 1)
                        result.add(wheel)
                    }
                    // The summed duration is read as an Int and stored under the activity's AID.
                    wheel.scores!![cursor.getInt(0)] = cursor.getInt(1).toFloat()
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "loadDailyLifeWheels: " + e.message)
        } finally {
            // Closes the cursor on every path, including after an exception.
            db.closeCursor(cursor)
        }
        return result
    }
}
