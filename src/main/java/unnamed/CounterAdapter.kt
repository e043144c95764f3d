/*
 * Fills a grid with one square TextView per day; the grid is set up when the adapter is attached
 * to its RecyclerView.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The day counter of an achievement page: one numbered square of [width] pixels per day the act
 * reached its target, tinted in the colour of its life area [typeId]. [columns] squares make a row.
 */
class CounterAdapter(
    private val context: Context,
    private val typeId: Int,
    private val days: Int,
    private val columns: Int,
    private val width: Int
) : RecyclerView.Adapter<CounterAdapter.DayHolder>() {

    class DayHolder(val day: TextView) : RecyclerView.ViewHolder(day)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        /**
         * Attaching replaces any layout manager the RecyclerView had, so the adapter itself
         * decides the grid.
         */
        recyclerView.layoutManager = GridLayoutManager(context, columns)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val day = TextView(context)
        day.layoutParams = RecyclerView.LayoutParams(width, width)
        day.gravity = Gravity.CENTER
        // The tint is set once for each new holder, since every square of one adapter shares the
        // same colour.
        day.setBackgroundColor(ActivityKind.fromId(typeId).getColor(context))
        return DayHolder(day)
    }

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        // Positions count from 0 and the shown days from 1, so 7 days show 1 to 7.
        holder.day.text = (position + 1).toString()
    }

    override fun getItemCount(): Int = days
}
