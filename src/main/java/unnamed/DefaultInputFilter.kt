/*
 * Removes every '|' from typed or pasted text before it reaches the field.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned

/** Keeps '|' out of the reflection answers, since ReflectionNotes.serialize joins them with it. */
object DefaultInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end).toString()
        // Returning null keeps the input as typed; otherwise "a|b" goes in as "ab".
        return if (input.contains('|')) input.replace("|", "") else null
    }
}
