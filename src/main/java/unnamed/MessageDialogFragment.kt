/*
 * Builds a plain AlertDialog from the fragment's arguments and tells callback when the dialog
 * closes, however it was closed.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message in a dialog, from the arguments "message", "message_type" (a Type value) and
 * "icon_resource" (0 for none).
 */
class MessageDialogFragment : DialogFragment() {
    enum class Type(@JvmField val value: Int) {
        INFO(0),
        WARNING(1),
        ERROR(2)
    }

    var callback: DialogCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was shown without arguments.
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(args.getString("message"))
            .setPositiveButton(android.R.string.ok, null)
        // getInt gives 0 for a missing key, so no icon is set unless one was passed.
        val icon = args.getInt("icon_resource")
        if (icon != 0) builder.setIcon(icon)
        return builder.create()
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // The base dismissal runs first; with no callback set, nothing more happens.
        callback?.onDismissed()
    }
}
