/*
 * Builds each front page of the book as plain TextViews made in code, through pageText; the
 * summary stacks one tappable row per record in a scrolling column. Page data comes from the
 * fragment arguments, and a missing argument gives an empty page instead of an error. Taps reach
 * the book only when the host activity implements TransformCallback.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beltevan.worklifebalance.R

/*
 * The first pages of the achievements book (LABookActivity) before the achievement pages: the
 * cover, the contents (summary) and the date page, and the empty page that stands for a record of
 * no life area.
 */

/** The book's cover: its title. */
class CoverPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        pageText(inflater, getString(R.string.title_la_book), 2f)
}

/** The contents: one row per achievement (arg `page_data`); a tap opens its page in the book. */
class SummaryPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rows = LinearLayout(inflater.context)
        rows.orientation = LinearLayout.VERTICAL
        rows.addView(pageText(inflater, getString(R.string.title_la_contents), 1.5f))
        // With no page_data argument the page shows only the title.
        val records = arguments?.getParcelableArrayList<ActivityRecord>("page_data") ?: arrayListOf()
        records.forEachIndexed { index, record ->
            val unit = getString(if (record.dayCount == 1) R.string.unit_day else R.string.unit_days)
            // A count of exactly one day takes the singular unit; any other count, 0 included,
            // takes the plural, so 3 gives the days unit.
            val row = pageText(inflater, getString(R.string.fmt_la_contents_row, record.title, record.dayCount, unit), 1f)
            // The row passes its position in page_data, counted from 0, to viewPage.
            row.setOnClickListener { (activity as? TransformCallback)?.viewPage(index) }
            rows.addView(row)
        }
        // The rows scroll, so a long list of records still fits on the page.
        return ScrollView(inflater.context).apply { addView(rows) }
    }
}

/** The date page: since when the book is kept (arg `date_time`, epoch seconds; 0 leaves it blank). */
class DatePageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument reads as 0, so the page is blank.
        val since = arguments?.getLong("date_time") ?: 0L
        return pageText(inflater, if (since > 0) getString(R.string.fmt_la_book_since, WorkLifeUtils.formatDateUser(since)) else "", 1f)
    }
}

/** A blank page. */
class PlaceholderPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        pageText(inflater, "", 1f)
}

/** A centred line of the page's text, [scale] times the app's text size. */
private fun pageText(inflater: LayoutInflater, text: String, scale: Float): TextView {
    val view = TextView(inflater.context)
    view.text = text
    view.gravity = Gravity.CENTER
    // The app's text size is scaled per page: 2 for the cover, 1.5 for the contents title, 1
    // elsewhere.
    view.textSize = WorkLifeUtils.getTextSize(inflater.context) * scale
    // The padding is in pixels, not dp, so it looks smaller on denser screens.
    view.setPadding(32, 32, 32, 32)
    return view
}
