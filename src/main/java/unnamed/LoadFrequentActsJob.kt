/*
 * Finds one user's most frequent activities within a time window and returns, for each of them,
 * one row per date bucket. The bucket size comes from a TrackingPeriod resolved from patternType.
 * A coroutine runs one query on the IO dispatcher, turns each row into a SleepInterval and passes
 * the list to the listener. Query errors are logged and the rows read so far are still delivered.
 * The cursor is closed on every path.
 */
package unnamed

import android.database.Cursor
import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import unnamed.BalanceDatabase.ActEndState
import unnamed.BalanceDatabase.ActivityColumn
import unnamed.BalanceDatabase.SessionColumn
import unnamed.BalanceMonCallback as FrequentActsCallback

/**
 * Loads frequent activities from the DB.
 */
fun LBService.loadFrequentActs(listener: FrequentActsCallback?, acId: Int,
                               patternType: Int, intervalX: Long, intervalY: Long, limit: Int) {
    scope.launch {
        try {
            val c = store?.let { WeakReference(it) }?.get() ?: return@launch
            val v = acId
            val activitiesList = withContext(Dispatchers.IO) {
                val activitiesList = ArrayList<SleepInterval>()
                // This runs outside the inner try, so a bad patternType reaches the outer catch
                // and the listener is not called.
                val period: TrackingPeriod = TrackingPeriod.resolver.fromIndex(patternType)

                var cursor: Cursor? = null
                try {
                    // fa sums durations per activity and date bucket. The bucket is the local time
                    // shifted by period.dayOffset and formatted with period.dateFormat. The target
                    // is EXP_DUR times periodDays, so 3600 over 7 days gives 25200. Only sessions
                    // inside [intervalX, intervalY) are counted: activity 19 is tested by end time
                    // and all others by start time. ff counts buckets per activity and keeps the
                    // top limit. The final join returns every bucket of those activities, ordered
                    // by bucket, then by frequency and id descending.
                    val sSql = WorkLifeUtils.formatString("with fa as (\n" +
                            "select %s, %s, a_id, sum(%s) as dur_s , strftime('%s',case when %s != %d then %s else %s end, 'unixepoch', 'localtime', '%s') as date_id,\n" +
                            "min(case when %s != %d then %s else %s end) as start_dttm,\n" +
                            "max(case when %s != %d then %s else %s end) as end_dttm,\n" +
                            "%s * %d as target\n" +
                            "from %s  inner join %s \n" +
                            "on %s=%s and %s=? and ((%s != %d and %s >= ? and %s < ?) or (%s = %d and %s >= ? and %s < ?))  \n" +
                            "where %s in (0,?)\n" +
                            "group by %s, %s, %s, date_id ),\n" +
                            "ff as (\n" +
                            "select fa.id, count(fa.date_id) as freq from fa\n" +
                            "group by fa.id order by freq desc limit %d)\n" +
                            "select fa.id, fa.name, fa.a_id, fa.start_dttm, fa.end_dttm, fa.dur_s, fa.date_id, ff.freq, fa.target from fa\n" +
                            "inner join ff on ff.id = fa.id\n" +
                            "order by fa.date_id, ff.freq desc, fa.id desc;",
                        ActivityColumn.ID.columnName, ActivityColumn.NAME.columnName, SessionColumn.DUR.columnName, period.dateFormat, ActivityColumn.ID.columnName, 19, SessionColumn.START_DTTM.columnName, SessionColumn.END_DTTM.columnName, period.dayOffset, 
                        ActivityColumn.ID.columnName, 19, SessionColumn.START_DTTM.columnName, SessionColumn.END_DTTM.columnName, 
                        ActivityColumn.ID.columnName, 19, SessionColumn.START_DTTM.columnName, SessionColumn.END_DTTM.columnName, 
                        ActivityColumn.EXP_DUR.columnName, period.periodDays,
                        ActivityColumn.tableName, SessionColumn.tableName, 
                        SessionColumn.ACTID.columnName, ActivityColumn.ID.columnName, SessionColumn.UID.columnName, SessionColumn.ACTID.columnName, 19, SessionColumn.START_DTTM.columnName, SessionColumn.START_DTTM.columnName, SessionColumn.ACTID.columnName, 19, SessionColumn.END_DTTM.columnName, SessionColumn.END_DTTM.columnName, 
                        ActivityColumn.UID.columnName, ActivityColumn.UID.columnName, ActivityColumn.NAME.columnName, ActivityColumn.AID.columnName, 
                        limit)

                    // The six arguments follow the ? order: the user id, the two bounds for the
                    // start-time test, the two bounds for the end-time test, and the user id again
                    // for the activity owner, which also matches 0.
                    cursor = c.database.rawQuery(sSql, arrayOf(v.toString(), intervalX.toString(), intervalY.toString(), intervalX.toString(), intervalY.toString(), v.toString()))        
                                
                    if (cursor.moveToFirst()) {
                        do {
                            // Columns 0 to 5 are the id, name, a_id, start, end and duration.
                            // Columns 6 and 7, the bucket and the frequency, are not read.
                            val r = SleepInterval(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getLong(4), cursor.getInt(5), ActEndState.UNKNOWN.ordinalValue, 0)
                            // Column 8 holds the period target, not the raw EXP_DUR.
                            r.expectedDuration = cursor.getInt(8)
                            activitiesList.add(r)
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    WorkLifeUtils.logError("WLBalance.DB", "loadFrequentActs: " + e.message)
                } finally {
                    c.closeCursor(cursor)
                }

                return@withContext activitiesList
            }

            // The listener can get an empty list, either when no rows match or after an early
            // failure.
            listener?.onBalanceUpdate(activitiesList)
        }
        catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.LBService", "loadFrequentActs: " + e.message)
        }
    }
}
