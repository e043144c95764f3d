package unnamed

/**
 * The app's leaderboards. code indexes the day's claimed ranking rewards.
 */
enum class LeaderboardMode(@JvmField val code: Int) {
    BALANCE(0),
    HABIT(1);

    companion object {
        @JvmField
        val modes: Array<LeaderboardMode> = values()
    }
}
