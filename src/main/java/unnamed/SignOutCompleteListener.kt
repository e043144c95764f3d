/*
 * Runs when sign-out completes, whether it succeeded or not, and notifies only a sync target that
 * implements SyncListener.
 */
package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Tells the screen's sync target that the Google account was signed out. */
class SignOutCompleteListener(private val owner: SnapshotSyncActivity) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        (owner.syncTarget as? SyncListener)?.onSignedOut()
    }
}
