/*
 * Runs the claim on the service scope, does the database work on the IO dispatcher, and hands the
 * result back in the scope's context. A read before the writes decides whether the claim is new.
 * The writes share one transaction, so a failure leaves none of them behind.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Claims a balance quest of today for [accountId] in one transaction: counts it under its area and
 * the day's completed quests, adds its gems to the account and to the day's claimed gems, then
 * answers the reloaded account. A quest already claimed today adds nothing.
 */
fun LBService.claimQuest(accountId: Int, quest: BalanceQuest, callback: ReflectionCallback?) = scope.launch {
    // Without a store the callback is never called.
    val db = store ?: return@launch
    val account = withContext(Dispatchers.IO) {
        val day = TimeRange.TODAY.getRange(0)
        // An account with no data for the day gives the callback null.
        val before = db.loadUAData(accountId, day) ?: return@withContext null
        val areaKey = BalanceDatabase.areaNamesByCode[quest.category.id]
        // An area code with no key in areaNamesByCode is skipped, and the account comes back
        // unchanged.
        if (areaKey != null && before.claims[quest.category.id] == 0) {
            // Stamped with the claim's own time, so that a cloud restore takes it over the new
            // install's keys, seeded at the start of the day.
            val now = System.currentTimeMillis() / 1000
            db.database.beginTransaction()
            try {
                db.updateKeyVal(accountId.toLong(), areaKey, "1", now)
                // The day's completed-quest count is written as claims[0] plus one, so 2 before
                // gives 3.
                db.updateKeyVal(accountId.toLong(), BalanceDatabase.DATA_KEYS[1], (before.claims[0] + 1).toString(), now)
                db.updateKeyVal(accountId.toLong(), BalanceDatabase.DATA_KEYS[0], (before.claimedGems + quest.bonus).toString(), now)
                db.incUserDataLong(accountId, "UData_Gemstones", quest.bonus.toLong())
                db.database.setTransactionSuccessful()
            } finally {
                db.database.endTransaction()
            }
        }
        // The account is reloaded after the writes, so the callback sees the new gems and claims.
        db.loadUAData(accountId, day)
    }
    callback?.onUADataLoaded(account)
}
