/*
 * Loads a user's sleep sessions for a time window, with the sleep quality note matched to each
 * one, and hands the list to a DttmCallback. loadDailySleeps launches the work in the service's
 * scope. getDailySleeps runs the query on the IO dispatcher and then calls the listener back in
 * the launching coroutine's context. If the service has no store, nothing is queried and the
 * listener is never called.
 */
package unnamed

import android.database.Cursor
import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BalanceDatabase.DailyNoteColumn
import unnamed.BalanceDatabase.NoteType
import unnamed.BalanceDatabase.SessionColumn
import java.lang.ref.WeakReference

suspend fun LBService.getDailySleeps(
  listener: DttmCallback?,
  uid: Int,
  start: Long,
  end: Long) {
  try {
    // The store is read once into a weak reference; a null store skips the whole load.
    val storeRef = store?.let { WeakReference(it) }
    storeRef?.get()?.run {
      val sleeps = withContext(Dispatchers.IO) {
        val result = mutableListOf<DailySleep>()
        var cursor: Cursor? = null
        try {
          val cols = arrayOf(
            SessionColumn.UID.columnName,
            SessionColumn.ACTID.columnName,
            SessionColumn.START_DTTM.columnName,
            SessionColumn.END_DTTM.columnName,
            SessionColumn.DUR.columnName,
            DailyNoteColumn.TEXT.columnName)
          // Selects sleep sessions of the user whose end time is in [start, end). Each is
          // left-joined to that user's SLEEP_QUAL note whose update time equals the session's end.
          // Sessions without a note still appear, with null text. A session with several matching
          // notes appears once per note.
          val sql = WorkLifeUtils.formatString(
            "select %s,%s,%s,%s,%s,%s from %s  left join %s on %s=%s and %s=%s and %s=%d  where %s=? and %s=%d and %s>=? and %s<? ",
            *cols,
            SessionColumn.tableName,
            DailyNoteColumn.tableName, DailyNoteColumn.UID.columnName, SessionColumn.UID.columnName,
            DailyNoteColumn.UPD_DTTM.columnName, SessionColumn.END_DTTM.columnName, DailyNoteColumn.TYPE.columnName,
            NoteType.SLEEP_QUAL.index,
            SessionColumn.UID.columnName, SessionColumn.ACTID.columnName, 19 /* sleep activity id */,
            SessionColumn.END_DTTM.columnName, SessionColumn.END_DTTM.columnName)
          // Bound in order to the three "?" placeholders: uid, start, end. The note type and
          // activity id are inlined through %d.
          val args = arrayOf(uid.toString(), start.toString(), end.toString())
          // Cursor columns 0 to 5 follow the order of cols, which the reads below rely on.
          cursor = database!!.rawQuery(sql, args)
          if (cursor.moveToFirst()) {
            do {
              val item = DailySleep(
                uid = cursor.getInt(0),
                actId = cursor.getInt(1),
                startDttm = cursor.getLong(2),
                endDttm = cursor.getLong(3),
                dur = cursor.getInt(4),
                qual = WorkLifeUtils.parseIntOrDefault(cursor.getString(5), 0))
              result.add(item)
            } while (cursor.moveToNext())
          }
        } catch (e: Exception) {
          // A query error still lets the rows read so far reach the listener.
          WorkLifeUtils.logError("WLBalance.DB", "getDailySleeps: ${e.message}")
        } finally {
          // Closed in finally so the cursor is released on success or failure.
          closeCursor(cursor)
        }
        result
      }
      listener?.onDailySleepsLoaded(sleeps)
    }
  } catch (e: Exception) {
    WorkLifeUtils.logError("WLBalance.LBService", "getDailySleeps: ${e.message}")
  }
}

/** Loads the sleeps of [uid] that ended in [start, end) in the service's scope. */
fun LBService.loadDailySleeps(listener: DttmCallback?, uid: Int, start: Long, end: Long) =
    scope.launch { getDailySleeps(listener, uid, start, end) }
