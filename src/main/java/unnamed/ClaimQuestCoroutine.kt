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
    val db = store ?: return@launch
    val account = withContext(Dispatchers.IO) {
        val day = TimeRange.TODAY.getRange(0)
        val before = db.loadUAData(accountId, day) ?: return@withContext null
        val areaKey = BalanceDatabase.areaNamesByCode[quest.category.id]
        if (areaKey != null && before.claims[quest.category.id] == 0) {
            db.database.beginTransaction()
            try {
                db.updateKeyVal(accountId.toLong(), areaKey, "1", day[0])
                db.updateKeyVal(accountId.toLong(), BalanceDatabase.DATA_KEYS[1], (before.claims[0] + 1).toString(), day[0])
                db.updateKeyVal(accountId.toLong(), BalanceDatabase.DATA_KEYS[0], (before.claimedGems + quest.bonus).toString(), day[0])
                db.incUserDataLong(accountId, "UData_Gemstones", quest.bonus.toLong())
                db.database.setTransactionSuccessful()
            } finally {
                db.database.endTransaction()
            }
        }
        db.loadUAData(accountId, day)
    }
    callback?.onUADataLoaded(account)
}
