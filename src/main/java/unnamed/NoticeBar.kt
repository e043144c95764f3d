/*
 * Makes, tints and shows a Snackbar in one call, and returns it so the caller can dismiss it.
 */
package unnamed

import android.view.View
import androidx.core.content.ContextCompat
import com.beltevan.worklifebalance.R
import com.google.android.material.snackbar.Snackbar

/** A short notice at the bottom of a screen, coloured by its kind. */
object NoticeBar {
    enum class Kind(val colorRes: Int) {
        INFO(R.color.colorPrimaryDark),
        REWARD(R.color.colorPositiveDark)
    }

    fun show(view: View, message: String, kind: Kind, duration: Int, action: View.OnClickListener?): Snackbar {
        // Only a positive duration, a length in milliseconds, is used. Any other value, Snackbar's
        // own length constants included, gives LENGTH_LONG.
        val bar = Snackbar.make(view, message, if (duration > 0) duration else Snackbar.LENGTH_LONG)
        bar.view.setBackgroundColor(ContextCompat.getColor(view.context, kind.colorRes))
        // The action button always reads OK.
        if (action != null) bar.setAction(android.R.string.ok, action)
        bar.show()
        return bar
    }
}
