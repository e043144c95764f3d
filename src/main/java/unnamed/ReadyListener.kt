/*
 * Given to the Mobile Ads initialization, it writes one log line under the welcome activity's tag
 * when that finishes, without looking at the adapters' statuses.
 */
package unnamed

import com.beltevan.worklifebalance.WelcomeActivity
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** Notes in the log when the ads are ready for the screens. */
class ReadyListener(private val activity: WelcomeActivity) : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        WorkLifeUtils.log(activity.tag, "ads ready")
    }
}
