/*
 * Copies the fields of a Play Games LeaderboardScore into plain values the leaderboard screen can
 * render. It adds Java-visible getters for the row's text and rank colour.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.beltevan.worklifebalance.R
import com.google.android.gms.games.leaderboard.LeaderboardScore

/** A player's place on a leaderboard, as Play Games gives it: name, score, rank and when. */
class LeaderboardEntry(
    @JvmField val playerName: String,
    @JvmField val points: Long,
    @JvmField val rank: Long,
    @JvmField val displayScore: String,
    @JvmField val displayRank: String,
    /** When the score was set, in milliseconds. */
    @JvmField val timestamp: Long
) {
    constructor(score: LeaderboardScore) : this(score.scoreHolderDisplayName, score.rawScore, score.rank,
        score.displayScore, score.displayRank, score.timestampMillis)

    /**
     * The context is not used. The text is the score as Play Games formatted it, and JvmName
     * exposes it to Java as getScoreText.
     */
    @JvmName("getScoreText")
    fun scoreText(context: Context): String = displayScore

    /**
     * Likewise the rank as Play Games formatted it; the context is ignored.
     */
    @JvmName("getRankText")
    fun rankText(context: Context): String = displayRank

    /** The top three ranks get the accent colour; the others none. */
    @JvmName("getRankColor")
    fun rankTint(context: Context): ColorStateList? =
        if (rank in 1..3) ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)) else null
}
