/*
 * Bridges the e-mail task into WelcomeActivity's sync. It writes accountName and lastSyncedName
 * first, then calls startSync whether or not the task succeeded.
 */
package unnamed

import com.beltevan.worklifebalance.WelcomeActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Receives the e-mail of the signed-in player's account: it becomes the account name to create or
 * match the local account with, and the account's display name the name shown. The sign-in then
 * goes on with the local account.
 */
class AccountResultListener(private val activity: WelcomeActivity) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            activity.accountName = task.result
            // Falls back to the e-mail when there is no signed-in account or it has no display
            // name.
            activity.lastSyncedName = activity.signedInAccount?.displayName ?: task.result
        }
        // On failure the earlier accountName and lastSyncedName are kept as they were.
        activity.startSync()
    }
}
