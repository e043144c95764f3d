/*
 * After every edit it copies the field's whole text into adapter.reflections.answers at the
 * position it was built for, but only while the holder still sits at that position.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

/** Keeps the answer to the question at [position] in step with its field while the row shows it. */
class ReflectionTextWatcher(
    private val adapter: ReflectionListAdapter,
    private val position: Int,
    private val holder: ReflectionListAdapter.ReflectionViewHolder
) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // A recycled row still carries the watchers of the questions it showed before.
        if (holder.adapterPosition == position) adapter.reflections.answers[position] = s.toString()
    }

    /**
     * Only the final text is needed, so the earlier hooks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
