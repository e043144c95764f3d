/*
 * Two fixed boards whose resource ids drive the leaderboard list and screen. Both cover all time
 * and differ only in strings, Play Games id and quote array.
 */
package unnamed

import com.beltevan.worklifebalance.R
import com.google.android.gms.games.leaderboard.LeaderboardVariant

/**
 * The app's leaderboards. code indexes the day's claimed ranking rewards. Each board has its
 * title (mResName), ranking subtitle (mResRanking), Play Games leaderboard id (mResLBoardID),
 * guide text (mResGuide), time span and the quotes its rows show (quoteType).
 */
enum class LeaderboardMode(
    @JvmField val code: Int,
    @JvmField val mResName: Int,
    @JvmField val mResRanking: Int,
    @JvmField val mResLBoardID: Int,
    @JvmField val mResGuide: Int,
    @JvmField val timeSpan: Int,
    @JvmField val quoteType: Int
) {
    /**
     * code must match where the board's rank sits in the account's claimed ranks; here it equals
     * the declaration order.
     */
    BALANCE(0, R.string.lb_balance, R.string.lb_balance_ranking, R.string.leaderboard_balance_keepers,
        R.string.lb_balance_guide, LeaderboardVariant.TIME_SPAN_ALL_TIME, R.array.inspiration_quotes),
    HABIT(1, R.string.lb_habit, R.string.lb_habit_ranking, R.string.leaderboard_habit_building_pioneers,
        R.string.lb_habit_guide, LeaderboardVariant.TIME_SPAN_ALL_TIME, R.array.habit_quotes);

    companion object {
        /**
         * values() builds a new array on each call, so the array is made once and shared through
         * modes.
         */
        @JvmField
        val modes: Array<LeaderboardMode> = values()
    }
}
