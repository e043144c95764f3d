/*
 * Runs on the Timer's thread and switches to the screen's thread before touching views. With the
 * fragment detached (no activity) or no message view yet, the tick does nothing.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.R
import java.util.TimerTask

/** Shows the day's balance score from [wheel] in the reflection dialog's message, on the screen's thread. */
class LifeWheelTask(private val wheel: LifeWheel, private val fragment: ReflectionDialogFragment) : TimerTask() {
    override fun run() {
        fragment.activity?.runOnUiThread {
            val message = fragment.messageView ?: return@runOnUiThread
            message.text = fragment.getString(R.string.msg_reflect_progress, wheel.computeScore())
            message.visibility = View.VISIBLE
        }
    }
}
