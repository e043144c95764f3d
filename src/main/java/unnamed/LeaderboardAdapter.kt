/*
 * Binds each LeaderboardMode to an item_leaderboard row and sends taps to listener.viewBoard. The
 * status line is picked on every bind from the current Play Games sign-in and from the account's
 * claimed ranks, looked up by board code.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.worklifebalance.R
import com.google.android.gms.auth.api.signin.GoogleSignIn

/**
 * The boards listed on the leaderboards screen (LeadersActivity): each row shows the board's title
 * and ranking, then today's claimed ranking reward of the account or the board's guide; with no
 * signed-in player, that signing in joins the leaderboards. A tap opens the board.
 */
class LeaderboardAdapter(
    private val boards: List<LeaderboardMode>,
    private val account: UserAccount?,
    private val context: Context,
    private val listener: BoardListener
) : RecyclerView.Adapter<LeaderboardAdapter.BoardHolder>() {

    class BoardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
        val ranking: TextView = view.findViewById(R.id.tvRanking)
        val status: TextView = view.findViewById(R.id.tvStatus)
    }

    override fun getItemCount() = boards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BoardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard, parent, false))

    override fun onBindViewHolder(holder: BoardHolder, position: Int) {
        val board = boards[position]
        holder.name.setText(board.mResName)
        holder.ranking.setText(board.mResRanking)
        // A missing account, or a modeRanks too short for this code, counts as no claim. With
        // ranks [4], BALANCE (code 0) shows claimed rank 4, and HABIT (code 1) falls back to its
        // guide.
        val claimedRank = account?.modeRanks?.getOrNull(board.code) ?: 0
        holder.status.text = when {
            // The sign-in check comes first, so a signed-out player sees the sign-in hint even
            // when a claim is recorded.
            GoogleSignIn.getLastSignedInAccount(context) == null -> context.getString(R.string.a_sign_in)
            claimedRank > 0 -> context.getString(R.string.msg_lb_claimed, claimedRank)
            else -> context.getString(board.mResGuide)
        }
        // The listener is set on every bind, so a recycled row opens the board it now shows.
        holder.itemView.setOnClickListener { listener.viewBoard(board) }
    }
}
