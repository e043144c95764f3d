/*
 * When validateItems fails, or the activity has no adapter yet, the tap does nothing.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.TodoActivity

/** The add button of the to-do list: adds an empty to-do once the ones there are filled in. */
class TodoClickListener(private val activity: TodoActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.validateItems()) activity.adapter?.addNote()
    }
}
