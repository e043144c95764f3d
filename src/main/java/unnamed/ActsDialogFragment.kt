/*
 * Shows the acts in an ActivityCardAdapter, built from arguments that newInstance packs into a
 * bundle under fixed keys and onViewCreated reads back. Picks go to the host activity only when it
 * implements ActPickListener; otherwise the adapter gets null. onStart widens the dialog to the
 * screen's width.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.worklifebalance.R

/**
 * The acts to pick one from, to start it or to log it as past; acts above the user's level show
 * locked. The host screen is the ActPickListener. A name given from a link narrows the list.
 */
class ActsDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_acts_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val account: UserAccount? = args.getParcelable("Full_User_Account")
        // A missing list argument gives an empty dialog, not a crash.
        val acts: List<Act> = args.getParcelableArrayList<Act>("Acts").orEmpty()
        // Without an account the cards are locked as for level 1.
        val adapter = ActivityCardAdapter(account?.userLevel ?: 1, acts, requireContext(), activity as? ActPickListener,
            null, 0f, false)
        adapter.filterActivities(args.getString("Act_Name"))
        view.findViewById<RecyclerView>(R.id.rvActs).adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        @JvmStatic
        fun newInstance(account: UserAccount, acts: List<Act>, actName: String): ActsDialogFragment {
            val dialog = ActsDialogFragment()
            val args = Bundle()
            args.putParcelable("Full_User_Account", account)
            // The list is copied into an ArrayList, the type that putParcelableArrayList takes.
            args.putParcelableArrayList("Acts", ArrayList(acts))
            args.putString("Act_Name", actName)
            dialog.arguments = args
            return dialog
        }
    }
}
