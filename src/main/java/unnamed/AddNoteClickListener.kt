/*
 * Adds a to-do row through the wrap-up adapter only after validateNotes passes; with no adapter
 * the tap does nothing.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.WrapupActivity

/** The add button of the wrap-up list: adds an empty to-do once the ones there are filled in. */
class AddNoteClickListener(private val activity: WrapupActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.validateNotes()) activity.adapter?.addNote()
    }
}
