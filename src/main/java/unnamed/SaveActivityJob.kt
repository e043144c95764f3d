/*
 * Runs the whole save on the IO dispatcher inside one SQLite transaction on the store's database,
 * then calls the callback back in the caller's context.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * Saves an act designed in ActDesignActivity: a new act (id 0) gets the next id of the user's acts,
 * a redesigned one gets its durations updated; either way [cost] gems are charged, in one
 * transaction. [callback] gets the gems left (-1 when the save failed), the act's id and its name.
 */
suspend fun saveActivity(service: LBService, callback: IDesignedActsCallback?, userId: Int, act: Act, cost: Int) {
  // With no store, the function returns without calling the callback.
  val db = service.store ?: return
  val result = withContext(Dispatchers.IO) {
    var gems = -1L
    val now = Date().time / 1000
    db.database.beginTransaction()
    try {
      if (act.id == 0) {
        // One past the user's highest act id: a highest id of 14 gives 15. act.id is changed in
        // place, so the callback reports the new id.
        act.id = (db.getMaxUserActId(userId.toLong()) + 1).toInt()
        db.addNewAct(act, userId, act.id.toLong(), now)
      } else db.updateActProgress(act, userId, now)
      // The save commits only when the charge call returns a positive value. Otherwise
      // endTransaction rolls back the act as well, and gems stays -1.
      if (db.incUserDataLong(userId, "UData_Gemstones", -cost.toLong()) > 0) {
        gems = WorkLifeUtils.parseIntOrDefault(db.getUDataByKey(userId, "UData_Gemstones"), -1).toLong()
        db.database.setTransactionSuccessful()
      }
    } catch (e: Exception) {
      WorkLifeUtils.logError("WLBalance.DB", "saveActivity: " + e.message)
    } finally {
      db.database.endTransaction()
    }
    gems
  }
  callback?.onActScheduled(result, act.id.toLong(), act.name ?: "")
}
