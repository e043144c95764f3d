/*
 * Reads one user's achievement data from the database and hands it to a callback. A coroutine in
 * the service's scope runs one query on the IO dispatcher and packs each result row into an
 * ActivityRecord inside a single AchievementParcel. It then returns to the scope and calls the
 * listener. Query errors are logged and not rethrown, and the cursor is closed on every path.
 */
package unnamed

import android.database.Cursor
import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import unnamed.BalanceDatabase.ActivityColumn
import unnamed.BalanceDatabase.SessionColumn

/**
 * Loads achievement info from the DB.
 */
fun LBService.loadAchievements(listener: IAchievementCallback?, acId: Int) {
    scope.launch {
        try {
            // If the service has no store, the coroutine ends without calling the listener.
            val c = store?.let { WeakReference(it) }?.get() ?: return@launch
            val v = acId
            val ap = withContext(Dispatchers.IO) {
                var ap: AchievementParcel? = null
                var cursor: Cursor? = null

                try {
                    // The inner query sums session durations per activity and local day, and keeps
                    // only days whose sum reaches EXP_DUR. For example, 1200 plus 900 gives 2100,
                    // which passes an EXP_DUR of 1800, while a day with only 1200 is dropped. The
                    // outer query turns each activity's kept days into a day count, a total, the
                    // earliest start and the latest end. The strftime pattern is passed as an
                    // argument, outside the % placeholders, and for activity id 19 the end time is
                    // used in place of the start.
                    val sSql = WorkLifeUtils.formatString("with a as (\n" +
                            "select %s, %s, %s, sum(%s) as total_dur_s , \n" +
                            "strftime('%s',case when %s != %d then %s else %s end, 'unixepoch', 'localtime') as date_id,\n" +
                            "min(case when %s != %d then %s else %s end) as start_dttm,\n" +
                            "max(case when %s != %d then %s else %s end) as end_dttm\n" +
                            "from %s inner join %s \n" +
                            "on %s=%s and %s=?\n" +
                            "where %s in (0, ?)\n" +
                            "group by %s, %s, date_id\n" +
                            "having total_dur_s >= %s)\n" +
                            "select %s, %s, %s, count(date_id) ndays, sum(total_dur_s) as total_dur_s, min(start_dttm) start_dttm, max(end_dttm) end_dttm\n" +
                            "from a\n" +
                            "group by %s, %s, %s\n" +
                            "order by date_id;",
                        ActivityColumn.AID.columnName, SessionColumn.ACTID.columnName,
                        ActivityColumn.NAME.columnName, SessionColumn.DUR.columnName, "%Y-%m-%d",

                        ActivityColumn.ID.columnName, 19,
                        SessionColumn.START_DTTM.columnName,
                        SessionColumn.END_DTTM.columnName, ActivityColumn.ID.columnName,
                        19, SessionColumn.START_DTTM.columnName,
                        SessionColumn.END_DTTM.columnName, ActivityColumn.ID.columnName,
                        19, SessionColumn.START_DTTM.columnName,
                        SessionColumn.END_DTTM.columnName,

                        ActivityColumn.tableName, SessionColumn.tableName,
                        SessionColumn.ACTID.columnName, ActivityColumn.ID.columnName,
                        SessionColumn.UID.columnName, ActivityColumn.UID.columnName,
                        ActivityColumn.AID.columnName, SessionColumn.ACTID.columnName,
                        ActivityColumn.EXP_DUR.columnName,
                        ActivityColumn.AID.columnName, SessionColumn.ACTID.columnName,
                        ActivityColumn.NAME.columnName, ActivityColumn.AID.columnName,
                        SessionColumn.ACTID.columnName, ActivityColumn.NAME.columnName)


                    // acId is bound to the session UID and to the activity UID, which also matches
                    // 0. So for acId 3, sessions of user 3 are matched with activities owned by
                    // user 0 or 3.
                    cursor = c.database.rawQuery(sSql, arrayOf(v.toString(), v.toString()))

                    if (!cursor.moveToFirst()) {
                        // With no qualifying rows, the listener gets an empty parcel that starts
                        // at 0.
                        ap = AchievementParcel(acId, 0L)
                    } else {
                        var rec: ActivityRecord
                        do {
                            // Columns are read by position: 0 AID, 1 ACTID, 2 NAME, 3 day count, 4
                            // total, 5 start, 6 end.
                            rec = ActivityRecord(cursor.getInt(1), cursor.getString(2), cursor.getInt(0), cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getLong(6))
                            if (ap == null) {
                                ap = AchievementParcel(acId, rec.startDttm)
                            }
                            ap!!.addRecord(rec)
                        } while (cursor.moveToNext())
                        // the parcel ends where the last record ends
                        ap!!.endDttm = rec.endDttm
                    }
                } catch (e: Exception) {
                    // After a failure, ap is null or partly filled without endDttm, and it is
                    // still returned.
                    WorkLifeUtils.logError("WLBalance.DB", "loadAchievements: " + e.message)
                } finally {
                    c.closeCursor(cursor)
                }
                ap
            }
            listener?.onUnlocked(ap)
        }
        catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.LBService", "loadAchievements: " + e.message)
        }
    }
}
