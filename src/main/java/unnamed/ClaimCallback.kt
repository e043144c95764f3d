/*
 * The method has an empty default, so Stub and other implementers override only what they need.
 */
package unnamed

/** The result of a ranking reward claim (LBService.claimRankReward), delivered on the main thread. */
interface ClaimCallback {
    /**
     * [claims] is the rank the board's reward is claimed for today; [newBalance] the gems after
     * the reward, or 0 when nothing was given (already claimed today).
     */
    fun onClaimed(claims: Int, newBalance: Int) {}

    abstract class Stub : ClaimCallback
}
