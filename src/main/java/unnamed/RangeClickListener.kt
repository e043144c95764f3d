/*
 * Reads the holder's range at tap time, so a recycled row reports the week it shows now; a tap on
 * a row with no range is ignored.
 */
package unnamed

import android.view.View

/** A tap on a week of the week picker: hands the row's range to the picker's host. */
class RangeClickListener(private val adapter: DateRangeAdapter, private val holder: DateRangeAdapter.DateRangeViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.currentRange?.let { adapter.listener.onRangeSelected(it) }
    }
}
