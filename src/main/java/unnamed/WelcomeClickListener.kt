/*
 * Dispatches the welcome screen's clicks by view id to the activity, passing the agreement step a
 * callback that retries the welcome flow.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.R
import com.beltevan.worklifebalance.WelcomeActivity

/**
 * The welcome screen's buttons: sign in with a Google account, or start offline once the user
 * agreement is confirmed.
 */
class WelcomeClickListener(private val activity: WelcomeActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicks from any other view id are ignored.
        when (v.id) {
            R.id.btnSignIn -> activity.launchSignInIntent()
            R.id.btnStart -> activity.launchUserAgreement { WelcomeActivityCallback(activity).onRetry() }
        }
    }
}
