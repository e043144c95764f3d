/*
 * Totals session durations per area for a user over a time window and returns them in a LifeWheel
 * whose period is the window length in days. One joined, grouped query yields one (area, sum) row
 * per area, and each row is written into the wheel's scores map. Errors are logged, and the wheel
 * is returned with whatever it holds by then.
 */
package com.beltevan.worklifebalance.service

import android.database.Cursor
import unnamed.BalanceDatabase
import unnamed.BalanceDatabase.ActivityColumn
import unnamed.BalanceDatabase.SessionColumn
import unnamed.LifeWheel
import unnamed.TimeRange
import unnamed.WorkLifeUtils

fun loadTrackedAreasJob(balanceDatabase:BalanceDatabase, userId: Int, from:Long, to:Long): LifeWheel
{
    // period in days, capped at the end of today
    val res =
    LifeWheel(0, 0.1f,
     Math.round((minOf(to, TimeRange.TODAY.getRange(0)[1]) - from) * 1.0f / 86400))
    var cr:Cursor?=null
    try
    {
       // sessions of activity 19 are matched by end time, all others by start time
       cr = balanceDatabase.database.rawQuery(
               WorkLifeUtils.formatString("select %s, sum(%s) from %s  inner join %s on %s=%s and %s=? and " +
                "((%s != %d and %s >= ? and %s < ?) or (%s = %d and %s >= ? and %s < ?)) "+
                " where %s in (0,?)  group by %s;",
            ActivityColumn.AID.columnName,
            SessionColumn.DUR.columnName,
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
            ActivityColumn.AID.columnName),
       arrayOf(userId.toString(), from.toString(), to.toString(), from.toString(), to.toString(), userId.toString()))


        // Arguments fill the placeholders in order: session user, from/to for each of the two time
        // tests, then activity user. With no rows, scores stays as constructed.
        if (cr.moveToFirst())
        {
            do
            {
              val areaId = cr.getInt( 0)
              val score = cr.getInt( 1)
              // If scores is null, the resulting exception is caught and logged.
              res.scores!![areaId] = score.toFloat()
            } while (cr.moveToNext())
        }
    } catch (e:Exception){
        WorkLifeUtils.logError("WLBalance.DB", "loadTrackedAreas: " + e.message)
    } finally {
       balanceDatabase.closeCursor(cr)
    }
    return res
}
