/*
 * Both callbacks default to doing nothing and accept a null view and act.
 */
package unnamed

import android.view.View

/** A screen where designed acts are chosen to see or to edit. */
interface ActSelectionListener {
    fun onActClick(view: View?, act: Act?) {}
    fun onEditAct(act: Act?) {}
}
