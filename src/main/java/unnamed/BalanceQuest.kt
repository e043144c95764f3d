/*
 * Builds one quest per life area from a day's tracked seconds and claim counts, and sends the
 * claim-button and card taps of a quest row to the list's listener. fromDay derives each quest's
 * state, which decides whether the quest can be claimed. The row listeners read the quest from
 * their view holder at tap time, so a recycled row acts on the quest bound to it now.
 */
package unnamed

import android.content.Context
import android.view.View
import com.beltevan.worklifebalance.R

/**
 * A balance quest of the day: spend a life area's daily target time ([LifeWheel.targetMinutes])
 * on it, then claim the quest's gem. [target] and [progress] are in minutes. A quest claimed
 * today counts in the account's claims under its area id.
 */
class BalanceQuest(
    @JvmField val category: ActivityKind,
    @JvmField val task: String,
    @JvmField val target: Int,
    @JvmField val progress: Int,
    @JvmField val state: ClaimState
) {
    @JvmField val iconRes = R.drawable.ic_balance_simple
    @JvmField val colorRes = category.colorRes
    /**
     * Every quest is worth one gem; getBonusText and the claim both use this amount.
     */
    @JvmField val bonus = 1

    enum class ClaimState(@JvmField val id: Int) { UNAVAILABLE(0), UNCLAIMED(1), CLAIMED(2) }

    fun getFmtProgress(minutes: Int): String = WorkLifeUtils.formatMinutesClock(minutes)

    fun getBonusText(context: Context): String =
        context.resources.getQuantityString(R.plurals.fmt_gems_won, bonus, bonus)

    companion object {
        /** The quests of the day from the day's life wheel (seconds per area) and the day's claims. */
        @JvmStatic
        fun fromDay(context: Context, wheel: LifeWheel, claims: IntArray): List<BalanceQuest> =
            ClaimTable.activityKinds.map { area ->
                val target = LifeWheel.targetMinutes[area.id] ?: 0
                // Seconds become whole minutes, rounded down: 1799 s gives 29.
                val progress = (wheel.getScore(area.id) / 60).toInt()
                // A claim is checked first, so a claimed quest stays claimed; an area id past the
                // end of claims counts as unclaimed. After that, reaching the target makes the
                // quest claimable: with a target of 30, progress 30 gives UNCLAIMED and 29 gives
                // UNAVAILABLE. An area with no target gets 0, which any progress meets.
                val state = when {
                    area.id < claims.size && claims[area.id] > 0 -> ClaimState.CLAIMED
                    progress >= target -> ClaimState.UNCLAIMED
                    else -> ClaimState.UNAVAILABLE
                }
                BalanceQuest(area, context.getString(R.string.fmt_quest_task, area.getName(context)), target, progress, state)
            }
    }
}

/** The host of the balance quests list: claims a quest, or explains it when its card is tapped. */
interface QuestListener {
    fun onQuestClaim(quest: BalanceQuest)
    fun onQuestClick(quest: BalanceQuest)
}

/** The claim button of a quest row. */
class QuestClickListener(
    private val adapter: BalanceQuestAdapter,
    private val holder: BalanceQuestAdapter.QuestViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.quest?.let { adapter.listener.onQuestClaim(it) }
    }
}

/** The card of a quest row. */
class QuestCardClickListener(
    private val adapter: BalanceQuestAdapter,
    private val holder: BalanceQuestAdapter.QuestViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.quest?.let { adapter.listener.onQuestClick(it) }
    }
}
