/*
 * Starts WeeklySummaryActivity with a copy of the host activity's own "bundle" extra, or with an
 * empty bundle when the host has none.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.beltevan.worklifebalance.WeeklySummaryActivity

/**
 * The Tracker button of the sleep and reflection dialogs: opens this week's summary of the day's
 * notes for the account the host screen was opened with.
 */
class TrackerClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = fragment.requireActivity()
        // Copying keeps the host's own intent extras unchanged by the removal below.
        val bundle = Bundle(activity.intent.getBundleExtra("bundle") ?: Bundle())
        // The summary opens without the host's Week_Delta value.
        bundle.remove("Week_Delta")
        activity.startActivity(Intent(activity, WeeklySummaryActivity::class.java).putExtra("bundle", bundle))
    }
}
