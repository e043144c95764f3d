/*
 * Each listener holds the LeaderboardActivity and turns a Play Games task result into a render
 * call. The second argument is true only on failure, so a failed load and an empty one reach the
 * screen differently. The top-score listeners page through the board by comparing the buffer's
 * size with the rows already shown. The ad listener gathers a batch of native ads and resubmits
 * the list once. The clap listener guards against repeat claims with the activity's claiming flag.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.LeaderboardActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.leaderboard.LeaderboardScore
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

// The listeners of the leaderboard screen (LeaderboardActivity): Play Games' answers to its loads,
// the native ads of its list and its clap (claim reward) button.

/** The number of scores a page of the board brings, as LeaderboardActivity asks for them. */
private const val PAGE_SIZE = 25

/** The player's own score and rank: shown at the top, after which the top scores load. */
class CurrentRankSuccessListener(private val activity: LeaderboardActivity) :
    OnSuccessListener<AnnotatedData<LeaderboardScore>> {
    override fun onSuccess(data: AnnotatedData<LeaderboardScore>) =
        activity.renderPlayInfo(data.get()?.let { LeaderboardEntry(it) }, false)
}

class CurrentRankFailureListener(private val activity: LeaderboardActivity) : OnFailureListener {
    override fun onFailure(e: Exception) = activity.renderPlayInfo(null, true)
}

/**
 * A page of the top scores: the list shows all the scores loaded so far, and the next page is
 * asked for while the last one came full.
 */
open class LoadLeadersSuccessListener(private val activity: LeaderboardActivity) :
    OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> {
    override fun onSuccess(data: AnnotatedData<LeaderboardsClient.LeaderboardScores>) {
        val scores = data.get()?.scores
        // Counted before rendering, so this is the number of rows shown from earlier pages.
        val shown = activity.leaderAdapter?.items?.size ?: 0
        activity.renderPlayers(scores?.map { LeaderboardEntry(it) }, false)
        // Only the new part of the buffer is measured. A first page of 25 with 0 shown asks for
        // more. A buffer of 40 with 25 shown adds 15 and stops.
        if (scores != null && scores.count - shown >= PAGE_SIZE) activity.loadMoreLeaders(scores)
    }
}

open class LoadLeadersFailureListener(private val activity: LeaderboardActivity) : OnFailureListener {
    override fun onFailure(e: Exception) = activity.renderPlayers(null, true)
}

/** A further page (the buffer holds the earlier pages too): shown like the first one. */
class LoadMoreSuccessListener(activity: LeaderboardActivity) : LoadLeadersSuccessListener(activity)

class LoadMoreFailureListener(activity: LeaderboardActivity) : LoadLeadersFailureListener(activity)

/** The native ads of the board's list: kept to destroy with the screen and placed between the rows. */
class LeaderAdsListener(private val activity: LeaderboardActivity) : (NativeAd?, Boolean) -> Unit {
    override fun invoke(ad: NativeAd?, hasMore: Boolean) {
        if (ad == null) return
        // A screen already destroyed cannot show the ad, so the ad is destroyed at once instead of
        // being kept.
        if (activity.isDestroyed) return ad.destroy()
        activity.nativeAds.add(ad)
        val adapter = activity.leaderAdapter ?: return
        adapter.ads.add(HabitListItem(WorkLifeUtils.buildNativeAdKey(ad), ad))
        // The list is rebuilt once, when the batch's last ad arrives, not after every ad.
        if (!hasMore) adapter.submitListAndAds()
    }
}

/**
 * The clap button: claims today's reward for the player's rank on the board through the data
 * layer (the top ten ranks earn 3 gems, the others 1); the screen's claimListener gets the result.
 * Without a rank (no signed-in player, or no score) or while a claim runs, nothing happens.
 */
class ClapClickListener(private val activity: LeaderboardActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val entry = activity.playInfo ?: return
        val account = activity.userAccount ?: return
        val mode = activity.boardConfig ?: return
        val service = activity.lbService ?: return
        if (activity.claiming) return
        // The flag is raised before the call, so a second tap while the claim runs returns at the
        // check above.
        activity.claiming = true
        // Rank 7 earns 3 gems and rank 11 earns 1. The rank is narrowed from Long to Int for the
        // call.
        service.claimRankReward(account.id, mode, entry.rank.toInt(), if (entry.rank <= 10) 3 else 1, activity.claimListener)
    }
}
