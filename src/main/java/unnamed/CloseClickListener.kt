/*
 * Works for any DialogFragment: the tap only calls dismiss, so nothing entered is saved.
 */
package unnamed

import android.view.View
import androidx.fragment.app.DialogFragment

/** The Close button of the sleep and reflection dialogs: closes the dialog without saving. */
class CloseClickListener(private val dialog: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
