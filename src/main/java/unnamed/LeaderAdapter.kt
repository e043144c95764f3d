/*
 * Shows leaderboard entries in a diffing RecyclerView list, with native ad rows mixed in.
 * setLeaderboard wraps each entry in a HabitListItem keyed by player name and stores the list in
 * items. submitListAndAds copies that list, inserts rows taken from ads, and submits the copy.
 * Items whose payload is a LeaderboardEntry get view type 1 and a LeaderViewHolder; every other
 * item is bound as an ad. Fill ads before submitting, or no ad rows are inserted.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.worklifebalance.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Arrays
import androidx.recyclerview.widget.ListAdapter as DiffListAdapter
import com.google.android.ads.nativetemplates.NativeTemplateStyle as AdStyle
import unnamed.NativeAdHolder as AdViewHolder

internal class LeaderAdapter(
    private val mRanking: LeaderboardMode,
    private val mContext: Context,
    private val adStyle: AdStyle
) : DiffListAdapter<HabitListItem, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Dividing by 0.8 enlarges the small text size by 1.25x, so 12sp becomes 15sp.
     */
    private val textSize: Float = WorkLifeUtils.getSmallTextSizeSp(mContext) / 0.8f
    /**
     * Pool of ad rows, reused in turn when the list needs more ad slots than there are ads.
     */
    val ads: MutableList<HabitListItem> = mutableListOf()
    /**
     * Holds only leaderboard rows, without ads; it stays null until setLeaderboard runs.
     */
    @JvmField var items: MutableList<HabitListItem>? = null

    /**
     * A null item or any payload other than a LeaderboardEntry yields type 0, the ad layout.
     */
    override fun getItemViewType(position: Int) = if (getItem(position)?.payload is LeaderboardEntry) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is AdViewHolder) {
            holder.bind(item, adStyle)
        } else if (holder is LeaderViewHolder) {
            holder.bind(item, mContext, mRanking, textSize)
        }
    }

    /**
     * Any view type other than 1 creates an ad holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val itemView = ItemLeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return LeaderViewHolder(itemView)
        }
        return AdViewHolder.create(parent)
    }

    fun setLeaderboard(list: List<LeaderboardEntry>?) {
        // A null list becomes an empty list, which still gets submitted, and gets one ad if any
        // are loaded.
        items = list?.let{ l -> l.map{ e -> HabitListItem(e.playerName, e)}.toMutableList()} ?: mutableListOf()
        submitListAndAds()
    }

    fun submitListAndAds() {
        try {
            // distribute 1 ad into every 10 rows
            items?.let { list ->
                CoroutineScope(Dispatchers.Main).launch {
                    // make a copy of all the list items
                    val newList = ArrayList(list)
                    // insert ads into the copy list at every 10 rows' index
                    var p = newList.size / 10
                    // A copy with fewer than 10 rows, including an empty one, gets only ads[0],
                    // appended at the end.
                    if (ads.isNotEmpty() && p == 0)
                        newList.add(ads[0])
                    else if (ads.isNotEmpty())
                        // Inserting from the highest index down leaves lower positions unshifted.
                        // For example, 25 rows with 2 ads give p = 2: ads[1] goes in at index 20,
                        // then ads[0] at index 10, so the ads end up at positions 10 and 21.
                        while (p >= 1) {
                            val q = p
                            p--
                            newList.add(q * 10, ads[p % ads.size])
                        }
                    // submit copy list to recyclerview adapter diffutil
                    withContext(Dispatchers.Main) {
                        submitList(newList)
                    }
                }
            }
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.LeaderAdp", "submitListAndAds: " + e.message)
        }
    }

    internal class LeaderViewHolder(private val binding: ItemLeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: HabitListItem,
            context: Context,
            ranking: LeaderboardMode,
            textSize: Float,
        ) {
            try {
                // Leaderboard rows are display-only.
                binding.root.isClickable = false
                // If the payload is not a LeaderboardEntry, the row's views are left as they were.
                val r = item.payload as? LeaderboardEntry
                if (r != null) {
                    binding.tvPlayer.text = r.playerName
                    binding.tvPlayer.textSize = textSize
                    binding.tvScore.text = r.scoreText(context)
                    binding.tvDetail.text = WorkLifeUtils.getRandomQuote(context, ranking.quoteType)
                    binding.tvRank.text = r.rankText(context)
                    binding.tvRank.foregroundTintList = r.rankTint(context)
                    // The level title is shown only in balance mode, compared by code; other modes
                    // hide it so a recycled view does not show an old level.
                    if (ranking.code == LeaderboardMode.BALANCE.code) {
                        binding.tvTitle.visibility = View.VISIBLE
                        val points = r.points.toInt()
                        // the user level is the position of the points among the level thresholds
                        var level = 1
                        try {
                            val thresholds = UserAccount.levelThresholds
                            // binarySearch requires thresholds sorted ascending. With thresholds
                            // [100, 500, 1000], 500 matches index 1 and gives level 2, 600 gives
                            // insertion point 2 and level 2, and 50 gives level 0.
                            val index = Arrays.binarySearch(thresholds, points)
                            level = if (index >= 0) index + 1 else -(index + 1)
                        } catch (e: Exception) {
                            // If reading the thresholds fails, the level stays 1.
                            WorkLifeUtils.logError("WLBalance.UA", "getUserLevel: " + e.message)
                        }
                        binding.tvTitle.text = context.getString(
                            R.string.label_user_level,
                            level
                        )
                    } else {
                        binding.tvTitle.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                // A failure partway through leaves the row partly bound and is only logged.
                WorkLifeUtils.logError("WLBalance.LeaderAdp", "ViewHolder.bind: " + e.message)
            }
        }
    }
}
