/*
 * Shows one WrapUp passed in the fragment arguments as two lines of text, filled in after the
 * layout is inflated.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beltevan.worklifebalance.R

/** A page of the weekly summary: one day's to-do plan or wrap-up (argument "Wrapup_Note"), with its day. */
class WrapupNoteFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wrapup_note, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments, or without a parcel under that key, the method returns early and both
        // TextViews stay as the layout inflated them.
        val note = arguments?.getParcelable<WrapUp>("Wrapup_Note") ?: return
        view.findViewById<TextView>(R.id.tvDay).text = note.formatDay()
        view.findViewById<TextView>(R.id.tvNote).text = note.formatSummary(requireContext())
    }
}
