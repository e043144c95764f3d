/*
 * Claims a habit's pending reward in one database transaction and reports the user's new gemstone
 * balance, or -1, to a callback. The coroutine launched in the given scope resolves the service's
 * store, then moves to the IO dispatcher. There it clears the habit's pending reward and credits
 * gemstones, XP and unsynced XP. The transaction is marked successful only after every step
 * succeeds, so a failure anywhere leaves the habit and the balances unchanged. The callback then
 * runs on the scope's context with the result.
 */
package unnamed

import android.database.sqlite.SQLiteStatement
import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BalanceDatabase.HabitColumn

fun LBService.claimHabitReward(scope: CoroutineScope, callback: HabitCallback?, claim: Habit) {
    scope.launch {
        try {
            val store = this@claimHabitReward.store?.let { WeakReference(it) } ?: return@launch
            val dbHelper = store.get() ?: return@launch
            val habitCallback = callback
            val claimedHabit = claim
            val intValue = withContext(Dispatchers.IO) {
                var statement: SQLiteStatement? = null
                var gemstones = -1

                try {
                    val db = dbHelper.database
                    checkNotNull(db)
                    db.beginTransaction()
                    val userId = claimedHabit.userId
                    val amounts = claimedHabit.rewardAmounts()
                    val xpReward = amounts[0].toFloat()
                    val gemReward = amounts[1]
                    val args = arrayOf<Any>(
                        HabitColumn.tableName,
                        HabitColumn.PEND_REWARD.columnName,
                        HabitColumn.UPD_DTTM.columnName,
                        HabitColumn.UID.columnName,
                        HabitColumn.ID.columnName,
                        HabitColumn.PEND_REWARD.columnName
                    )
                    // The final %s>0 guard makes the update match no row once the reward has been
                    // claimed, so a repeated claim yields -1 and credits nothing.
                    val sql = WorkLifeUtils.formatString(
                        "update %s set %s=0, %s=? where %s=? and %s=? and %s>0;",
                        *args
                    )
                    val db2 = dbHelper.database
                    checkNotNull(db2)
                    statement = db2.compileStatement(sql)
                    statement.bindLong(1, Date().time / 1000)
                    statement.bindLong(2, userId.toLong())
                    statement.bindLong(3, claimedHabit.habitId.toLong())
                    // The pending reward is only granted when every balance update succeeds
                    if (statement.executeUpdateDelete() > 0 && (gemReward <= 0 || dbHelper.incUserDataLong(userId, "UData_Gemstones", gemReward.toLong()) > 0L) && dbHelper.incUserDataFloat(
                            userId,
                            "UData_XP",
                            xpReward
                        ) > 0L && dbHelper.incUserDataFloat(userId, "UData_Unsync_XP", xpReward) > 0L
                    ) {
                        // Reads the balance after the increments inside the same transaction, so
                        // the callback sees the credited total; for example, a balance of 10
                        // gemstones plus a reward of 3 reports 13.
                        gemstones = dbHelper.getUDataByKey(userId, "UData_Gemstones")
                            .toInt()
                        val db3 = dbHelper.database
                        checkNotNull(db3)
                        db3.setTransactionSuccessful()
                        gemstones
                    } else {
                        gemstones = -1
                        gemstones
                    }
                } catch (e: Exception) {
                    WorkLifeUtils.logError("WLBalance.DB", "claimHabitReward: " + e.message)
                    // Yields whatever gemstones holds, which is -1 unless the failure came after
                    // the balance was read.
                    gemstones
                } finally {
                    statement?.close()
                    // Ending a transaction that was not marked successful rolls back every write
                    // made since beginTransaction, including the cleared pending reward.
                    dbHelper.database?.endTransaction()
                }
            }
            habitCallback?.onRewardClaimed(intValue)
        } catch (e: Exception) {
            ErrorLogger.report(e, "claimHabitReward: ", WorkLifeUtils, "WLBalance.LBService")
        }
    }
}
