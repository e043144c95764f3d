/*
 * Works out the next retry name for a habit. It strips the habit to its root name and asks SQLite
 * for the greatest stored name for this user that equals the root or is the root followed by " —
 * #" and exactly three characters. If a positive trial number is read from that name, the next
 * number is appended, zero-padded to three digits. Otherwise the listener receives an empty
 * string, also after a query error.
 */
package unnamed

import android.database.sqlite.SQLiteStatement
import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.BalanceDatabase.HabitColumn

internal suspend fun LBService.loadHabitRetryName(listener: HabitCallback?, uid: Int, habit: String) {
    val sc = store ?: return
    val balanceDb = WeakReference<BalanceDatabase>(sc).get() ?: return
    try {
        withContext(Dispatchers.IO) {
            var name = ""
            var stmt: SQLiteStatement? = null
            try {
                val rootName = WorkLifeUtils.getRootName(habit)
                val SQL = WorkLifeUtils.formatString(
                    "select max(%s) from %s where %s=? and (%s=? or %s like ?)", HabitColumn.NAME.columnName,
                    HabitColumn.tableName, HabitColumn.UID.columnName,
                    HabitColumn.NAME.columnName, HabitColumn.NAME.columnName
                )
                stmt = balanceDb.database!!.compileStatement(SQL)
                stmt.bindLong(1, uid.toLong())
                stmt.bindString(2, rootName)
                // Each underscore in LIKE matches exactly one character, so only three-character
                // suffixes match.
                stmt.bindString(3, "$rootName — #___")
                // Returns null when no row matches, because max over no rows is SQL NULL.
                val found = stmt.simpleQueryForString()
                if (found != null) {
                    val trialNum = WorkLifeUtils.getTrialNum(found)
                    // Example: if getTrialNum gives 2 for the found name, the new name is rootName
                    // + " — #003".
                    if (trialNum > 0) name = "$rootName${WorkLifeUtils.formatString(" — #%03d", trialNum + 1)}"
                }
            } catch (e: Exception) {
                WorkLifeUtils.log("WLBalance.DB", "getHabitRetryName: ${e.message}")
            } finally {
                // Closed in finally so the compiled statement is released on both success and
                // error.
                stmt?.close()
            }
            return@withContext name
        }.also { listener?.onHabitName(it) }
    } catch (e: Exception) {
        WorkLifeUtils.log("WLBalance.LBService", "getHabitRetryName: ${e.message}")
    }
}
