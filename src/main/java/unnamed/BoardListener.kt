package unnamed

/** Opens the leaderboard chosen in the list of boards (LeadersActivity). */
interface BoardListener {
    fun viewBoard(ranking: LeaderboardMode)
}
