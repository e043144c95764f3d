/*
 * Reads the activity rows a user may see, in one area or in all areas, into a list of Act. It
 * builds one SQL query and hands the cursor to readHabits. Failures are logged rather than thrown,
 * so callers get whatever was read, which may be an empty list.
 */
package com.beltevan.worklifebalance.service

import android.database.Cursor
import unnamed.Act
import unnamed.BalanceDatabase
import unnamed.BalanceDatabase.ActivityColumn
import unnamed.WorkLifeUtils

fun loadDesignedActsJob(balanceDatabase:BalanceDatabase, curUserId: Int, areaId: Int, userLevel: Int): ArrayList<Act>
{
    val res = ArrayList<Act>()
    // Nullable and declared outside the try so the finally block can close it even when rawQuery
    // throws.
    var cr: Cursor? = null
    // Ordering by the boolean (UNLOCKED_LEVEL > userLevel) puts rows the user has unlocked (0)
    // first: with userLevel 3, a level 2 row comes before a level 5 row, and each group is sorted
    // by name.
    try {
        // Rows with UID 0 are shared by all users. Area id 0 takes every AID above 0; any
        // other area takes only its own AID. The arguments follow the order of the three
        // placeholders.
        cr = balanceDatabase.database.rawQuery(
                WorkLifeUtils.formatString(
                        "select %s,%s,%s,%s,%s,%s,%s,%s,%s \n" +
                           "from %s where %s in (0,?) and %s " +
                           (if (areaId == 0) ">?" else "=?") +
                           " order by (%s > ?), %s;",
                 ActivityColumn.ID.columnName,
                 ActivityColumn.NAME.columnName,
                 ActivityColumn.AID.columnName,
                 ActivityColumn.UID.columnName,
                 ActivityColumn.AUTO_FLAG.columnName,
                 ActivityColumn.EXP_DUR.columnName,
                 ActivityColumn.MAX_DUR.columnName,
                 ActivityColumn.UNLOCKED_LEVEL.columnName,
                 ActivityColumn.UPD_DTTM.columnName,
                 ActivityColumn.tableName,
                 ActivityColumn.UID.columnName,
                 ActivityColumn.AID.columnName,
                 ActivityColumn.UNLOCKED_LEVEL.columnName,
                 ActivityColumn.NAME.columnName),
                arrayOf(curUserId.toString(), areaId.toString(), userLevel.toString())
        )

        balanceDatabase.readHabits(res, cr)
     } catch (e:Exception){
       WorkLifeUtils.logError("WLBalance.DB", "loadActivities: " + e.message)
     } finally {
        balanceDatabase.closeCursor(cr)
    }

    return res
}
