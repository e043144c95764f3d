/*
 * Builds each row in code rather than from a layout. onCreateViewHolder makes a padded vertical
 * LinearLayout with a bold question TextView above an answer TextView. onBindViewHolder fills them
 * from the NamedValue at that position, with the key as question and the value as answer.
 */
package unnamed

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The questions and answers of the user agreement: each row shows the question in bold over its
 * answer, at the given text size in sp.
 */
class QAAdapter(private val items: List<NamedValue>, private val textSize: Float) :
    RecyclerView.Adapter<QAAdapter.QAHolder>() {

    class QAHolder(val row: LinearLayout, val question: TextView, val answer: TextView) : RecyclerView.ViewHolder(row)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        /**
         * The adapter sets its own vertical list layout when attached, replacing any layout
         * manager the RecyclerView had.
         */
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QAHolder {
        val context = parent.context
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Eight density-independent pixels converted to device pixels and cut to a whole number:
        // density 2.0 gives 16, and density 1.75 gives 14.
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        row.setPadding(pad, pad, pad, pad)
        val question = TextView(context)
        question.setTypeface(question.typeface, Typeface.BOLD)
        val answer = TextView(context)
        row.addView(question)
        row.addView(answer)
        return QAHolder(row, question, answer)
    }

    override fun onBindViewHolder(holder: QAHolder, position: Int) {
        val item = items[position]
        holder.question.text = item.key
        holder.answer.text = item.value
        // Only the answer takes the given size; the question keeps the TextView default.
        holder.answer.textSize = textSize
    }

    override fun getItemCount(): Int = items.size
}
