/*
 * newInstance stores the outcome in the fragment's arguments and onCreateDialog reads it back, so
 * the outcome survives the dialog being recreated. Confirming calls endPendAct on the hosting
 * ActsActivity; cancelling only closes the dialog.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.beltevan.worklifebalance.ActsActivity
import com.beltevan.worklifebalance.R

/** Asks before the running act is ended, and ends it with the outcome it was made with. */
class ActEndDialog : DialogFragment() {
    /** How the act ends: an ActEndState value. */
    class Outcome(@JvmField val note: Int)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        /**
         * A missing argument gives outcome 0.
         */
        val outcome = Outcome(requireArguments().getInt("outcome"))
        /**
         * With any other host activity the end button does nothing but close the dialog.
         */
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.msg_end_act_confirm)
            .setPositiveButton(R.string.lbl_end) { _, _ -> (activity as? ActsActivity)?.endPendAct(outcome) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        fun newInstance(outcome: Int): ActEndDialog {
            val dialog = ActEndDialog()
            dialog.arguments = Bundle().apply { putInt("outcome", outcome) }
            return dialog
        }
    }
}
