package unnamed

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.analytics.FirebaseAnalytics

class SignInCompleteListener(val owner: SnapshotSyncActivity) : OnTaskCompleteListener {
    override fun onTaskComplete(task: AsyncResult<*>) {
        val th = owner
        if (task.isSuccessful()) {
            val account = task.getResult() as GoogleSignInAccount?
            th.signedInAccount = account
            // Without an account, the previous gamesHelper is left as it was.
            if (account != null) {
                th.gamesHelper = GamesClientUtils.createSnapshotsClient(th, account)
            }
        } else {
            val apiException = task.getException() as StatusException?
            ErrorReporter.statusCodeString(apiException!!.status.statusCode)
            th.signedInAccount = null
        }
        // onRegistered fires after both success and failure, so listeners must check
        // signedInAccount.
        val stl = th.syncTarget
        if (stl is SyncListener) {
            stl.onRegistered()
        }
        // Mark the user as registered in Firebase Analytics
        try {
            // Set whatever the sign-in outcome; errors are only logged.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(th)
            firebaseAnalytics.setUserProperty("registered_user", 1.toString())
        } catch (e: Exception) {
            ErrorLog.logPrefixed(e, "registerUserFA: ", AppLogger, th.logTag)
        }
    }
}
