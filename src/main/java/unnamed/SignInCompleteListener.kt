/*
 * Handles the result of a Google sign-in. It stores the account, and a snapshots client built from
 * it, on the owning activity, or clears the account on failure. It then tells the activity's sync
 * target that sign-in ended and sets a Firebase Analytics user property.
 */
package unnamed

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.WorkLifeUtils as AppLogger
import unnamed.ErrorLogger as ErrorLog

class SignInCompleteListener(val owner: SnapshotSyncActivity) : OnCompleteListener<GoogleSignInAccount> {
    override fun onComplete(task: Task<GoogleSignInAccount>) {
        val th = owner
        if (task.isSuccessful()) {
            val account = task.getResult()
            th.signedInAccount = account
            // Without an account, the previous snapshotsClient is left as it was.
            if (account != null) {
                th.snapshotsClient = Games.getSnapshotsClient(th, account)
            }
        } else {
            val apiException = task.getException() as ApiException?
            CommonStatusCodes.getStatusCodeString(apiException!!.statusCode)
            // On failure the stored account is cleared, so later code sees no signed-in user.
            th.signedInAccount = null
        }
        // The sync target is told on success and failure alike, and only if it implements
        // SyncListener.
        val stl = th.syncTarget
        if (stl is SyncListener) {
            stl.onSignInFinished()
        }
        // Mark the user as registered in Firebase Analytics
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(th)
            firebaseAnalytics.setUserProperty("registered_user", 1.toString())
        } catch (e: Exception) {
            // An analytics failure is only logged, since the sign-in outcome is already set.
            ErrorLog.logPrefixed(e, "registerUserFA: ", AppLogger, th.logTag)
        }
    }
}
