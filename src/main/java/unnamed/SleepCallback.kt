/*
 * Every method has an empty default, so a host overrides only what it handles.
 * RewardDialogFragment calls onRewardClaimed with the gems won and onClosing(false) on each
 * dismissal.
 */
package unnamed

/**
 * What a host learns from the app's dialogs (sleep record, reflection, reward): a confirm, a
 * cancel, a note, the dialog closing, and a claimed reward.
 */
interface SleepCallback {
    fun confirm(confirmed: Boolean) {}
    fun onCancelled() {}
    fun onNote(note: String, code: Long) {}
    fun onClosing(isDestroying: Boolean) {}
    fun onProgress(previousXp: Int, previousGems: Long, elapsedMs: Long) {}
    fun onRewardClaimed(currentGems: Int) {}
}
