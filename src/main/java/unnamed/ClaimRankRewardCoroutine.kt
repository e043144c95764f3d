/*
 * Splits the rank-reward claim into two parts. The service part picks the board's key and moves
 * the work to the IO dispatcher. The database part checks and writes in one transaction. Any
 * exception in the service part is logged, and then the callback is not called.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Claims the day's ranking reward of the board [mode] for [accountId]: once a day per board, the
 * board's daily key (UD_Data_Rank_*) keeps the [rank] claimed and [gems] go to the account.
 * [cb] gets the rank kept and the new gem balance (0 when the reward was already claimed today).
 */
fun LBService.claimRankReward(accountId: Int, mode: LeaderboardMode, rank: Int, gems: Int, cb: ClaimCallback?) = scope.launch {
    try {
        val db = store ?: return@launch
        val range = TimeRange.TODAY.getRange(0)
        // A board code with no key ends the claim without calling the callback.
        val key = BalanceDatabase.dataKeys[mode.code] ?: return@launch
        val result = withContext(Dispatchers.IO) { db.claimRankReward(accountId, key, rank, gems, range) }
        cb?.onClaimed(result[0], result[1])
    } catch (e: Exception) {
        ErrorLogger.logPrefixed(e, "claimRankReward: ", WorkLifeUtils, "WLBalance.LBService")
    }
}

/** The database part of [LBService.claimRankReward], in one transaction: [claimed rank, gem balance or 0]. */
fun BalanceDatabase.claimRankReward(accountId: Int, key: String, rank: Int, gems: Int, range: Array<Long>): IntArray {
    database.beginTransaction()
    try {
        val claimed = WorkLifeUtils.parseIntOrDefault(queryKvGroupByDttm(key, accountId, range[0], range[1])[key], 0)
        // A stored rank above 0 means the reward was already claimed; the early return still ends
        // the transaction through finally without marking it successful.
        if (claimed > 0) return intArrayOf(claimed, 0)
        // Stamped with the day's start, range[0], so the next query over today's range finds it.
        updateKeyVal(accountId.toLong(), key, rank.toString(), range[0])
        incUserDataLong(accountId, "UData_Gemstones", gems.toLong())
        // Read inside the transaction, so the balance returned includes these gems: 10 before plus
        // 3 won gives 13.
        val balance = getUDataByKey(accountId, "UData_Gemstones").toInt()
        database.setTransactionSuccessful()
        return intArrayOf(rank, balance)
    } finally {
        database.endTransaction()
    }
}
