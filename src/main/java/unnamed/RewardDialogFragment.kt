/*
 * Builds an AlertDialog from the arguments that newInstance stored. An XP line and a gems line are
 * appended to the message only when each amount is positive. OK reports the gems to the listener,
 * and every dismissal then reports closing. Everything but the listener travels in the arguments
 * bundle, which the fragment framework keeps when it recreates the fragment.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.beltevan.worklifebalance.R

/**
 * Shows a reward the user earned: its title and message, an icon and the gems won. Claiming it
 * tells the listener.
 */
class RewardDialogFragment : DialogFragment() {
    /**
     * Set by the host; while it is null, neither a claim nor a close is reported.
     */
    var listener: SleepCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val reward = args.getInt("reward")
        var message = args.getString("message").orEmpty()
        // The multiplier is the XP the reward adds (a habit's reward gives XP and gems).
        val xp = args.getFloat("multiplier").toInt()
        // toInt truncates: a multiplier of 12.7 shows 12 XP, and one below 1 adds no line.
        if (xp > 0) message += "\n" + getString(R.string.fmt_xp_won, xp)
        // The gems count picks the plural form and also fills its placeholder.
        if (reward > 0) message += "\n" + resources.getQuantityString(R.plurals.fmt_gems_won, reward, reward)
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onRewardClaimed(reward) }
        val icon = args.getInt("icon")
        if (icon != 0) builder.setIcon(icon)
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs after OK as well, so a claim is always followed by onClosing(false).
        super.onDismiss(dialog)
        listener?.onClosing(false)
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, message: String, icon: Int, color: Int, multiplier: Float, reward: Int): RewardDialogFragment {
            val dialog = RewardDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putInt("icon", icon)
            args.putInt("color", color)
            args.putFloat("multiplier", multiplier)
            args.putInt("reward", reward)
            dialog.arguments = args
            return dialog
        }
    }
}
