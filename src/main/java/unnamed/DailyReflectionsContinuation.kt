/*
 * Loads one reflection entry per day for a user and hands the list to a callback. The store is
 * looked up first, and nothing is reported if it is missing. A query on the IO dispatcher joins
 * the user's sessions of act 9 in [lowerDttm, upperDttm) with reflection notes and buckets them
 * into 24-hour groups counted from lowerDttm. Each row becomes a ReflectionNotes. The listener
 * then receives the list back on the calling coroutine's dispatcher.
 */
package unnamed

import android.database.Cursor
import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun dailyReflectionsContinuation(service: LBService, listener: DttmCallback?, id: Int, lowerDttm: Long, upperDttm: Long) {
    try {
// Yields the store, or null when the service has none, in which case the function returns without
// calling the listener.
val dab = service.store?.let { WeakReference(it) }?.get()
        if (dab == null) {
            return
        }
        val res = withContext(Dispatchers.IO) {
val ret = mutableListOf<ReflectionNotes>()
            var cursor : Cursor? = null

            try {
                val secondsInDay = 24 * 3600
// The 19 values fill the 19 %s/%d placeholders of the template strictly in order, so adding or
// moving a column here means editing the template in step.
val cols = arrayOf<Any>(
                    BalanceDatabase.SessionColumn.START_DTTM.columnName, // max(session.START_DTTM)
                    BalanceDatabase.SessionColumn.DUR.columnName,  // max(session.DUR)
                    BalanceDatabase.DailyNoteColumn.TEXT.columnName, //daily_note.TEXT
                    BalanceDatabase.SessionColumn.tableName, //session
                    BalanceDatabase.DailyNoteColumn.tableName, //daily_note
                    BalanceDatabase.DailyNoteColumn.UID.columnName, //daily_note.UID
                    BalanceDatabase.SessionColumn.UID.columnName,   //session.UID
                    BalanceDatabase.DailyNoteColumn.UPD_DTTM.columnName, //daily_note.UPD_DTTM
                    BalanceDatabase.SessionColumn.END_DTTM.columnName,   //session.END_DTTM
                    BalanceDatabase.DailyNoteColumn.TYPE.columnName,     //daily_note.TYPE
                    BalanceDatabase.NoteType.REFLECTION.index,     //daily_note.TYPE :: REFLECTION
                    BalanceDatabase.SessionColumn.UID.columnName ,   //session.UID
                    BalanceDatabase.SessionColumn.ACTID.columnName,      //session.ACT_ID
                    9,                    // session.ACT_ID value
                    BalanceDatabase.SessionColumn.START_DTTM.columnName,    //session.START_DTTM lower bound
                    BalanceDatabase.SessionColumn.START_DTTM.columnName ,  //session.START_DTTM upper bound

                    // group by
                    BalanceDatabase.SessionColumn.START_DTTM.columnName,  //session.START_DTTM

                    lowerDttm, // interval start
                    secondsInDay // in a day
                )

// The join matches a note to a session by equal UID and by UPD_DTTM equal to the session's
// END_DTTM, limited to reflection notes. The grouping key is (START_DTTM - lowerDttm) / 86400.
// With lowerDttm 1000, a session at 91400 falls in bucket (90400)/86400 = 1, the second day.
val sqlStat = WorkLifeUtils.formatString(
                    """select max(%s),max(%s),%s from %s  left join %s on %s=%s and %s=%s and %s=%d  where %s=? and %s=%d and %s>=? and %s<?  group by (%s-%d)/%d""",
                   *cols
                )
                // Binds the three ? markers in order: session UID, lower bound inclusive, upper
                // bound exclusive.
                val sel = mutableListOf<String>()
                sel.add(id.toString())
                sel.add(lowerDttm.toString())
                sel.add(upperDttm.toString())

                // A null database makes !! throw; the catch below logs it and an empty list is
                // reported.
                cursor = dab.database!!.rawQuery(sqlStat, sel.toTypedArray() )

                if ( cursor.moveToFirst() ) {
                    do {
val rv = ReflectionNotes(dab.context!! )
                        // Column 2 is the joined note text; columns 0 and 1 are the latest start
                        // time and the longest duration in the day bucket.
                        rv.parse( cursor.getString(2) )

                        rv.startTime = cursor.getLong(0)
                        rv.extra = cursor.getInt(1)
                        ret.add(rv)
                   } while ( cursor.moveToNext() )
                }

            } catch (ex: Exception) {
                // An error while reading keeps the rows already collected, so the listener may get
                // a partial list.
                WorkLifeUtils.logError("WLBalance.DB","getDailyReflections: ${ex.message}")
            } finally {
                // Runs on success and on failure, so the cursor is handed back to the store even
                // when the query throws.
                dab.closeCursor(cursor)
            }
            ret
        }
        if (listener != null) {
            listener.onReflections(res)
        }
    } catch (ex: Exception) {
        // This outer catch also covers exceptions thrown by the listener itself.
        WorkLifeUtils.logError("WLBalance.LBService", "getDailyReflections: ${ex.message}")
    }
}

/** Loads the reflections of user [id] day by day in [from, to) in the service's scope. */
fun LBService.loadDailyReflections(listener: DttmCallback?, id: Int, from: Long, to: Long) =
    scope.launch { dailyReflectionsContinuation(this@loadDailyReflections, listener, id, from, to) }
