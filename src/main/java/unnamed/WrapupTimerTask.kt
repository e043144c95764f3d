/*
 * Bridges a java.util.Timer to WrapupActivity.
 */
package unnamed

import com.beltevan.worklifebalance.WrapupActivity
import java.util.TimerTask

/** Fetches the to-dos to carry over into the wrap-up, on the screen's thread, in case no bound service has done it yet. */
class WrapupTimerTask(private val activity: WrapupActivity) : TimerTask() {
    override fun run() {
        // A TimerTask runs on the Timer's own thread, so loadData is posted to the UI thread.
        activity.runOnUiThread { activity.loadData() }
    }
}
