/*
 * Two coroutines on the service's scope that read the local store on the IO dispatcher. They then
 * hand the result to the callback back on the scope's dispatcher. Both end without any answer when
 * the service has no store, so a screen waiting on them hears nothing.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The lookups of the habit statement screen: the acts a habit can be linked to, and the names the
// account's habits already use (a name is unique per account).

/** The acts of every area, the ones above the user's [level] last. */
fun LBService.loadActs(uid: Int, level: Int, callback: HabitCallback?) = scope.launch {
    val db = store ?: return@launch
    val acts = withContext(Dispatchers.IO) { db.loadDesignedActs(uid, 0, level) }
    callback?.onActsLoaded(acts)
}

/** The names of the account's habits. */
fun LBService.listenTrialNames(uid: Int, callback: HabitCallback?) = scope.launch {
    val db = store ?: return@launch
    val names = withContext(Dispatchers.IO) {
        val names = ArrayList<String>()
        // The table and column names come from BalanceDatabase.HabitColumn, and the uid is a bound
        // argument. use closes the cursor even if reading throws.
        db.database.rawQuery(WorkLifeUtils.formatString("select %s from %s where %s=?;",
            BalanceDatabase.HabitColumn.NAME.columnName, BalanceDatabase.HabitColumn.tableName,
            BalanceDatabase.HabitColumn.UID.columnName), arrayOf(uid.toString())).use { c ->
            while (c.moveToNext()) names.add(c.getString(0))
        }
        names
    }
    callback?.onNamesLoaded(names)
}
