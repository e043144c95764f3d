/*
 * Each listener holds one screen and calls finish on it when tapped, with no prompt.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.ActDesignActivity

/** ActDesignActivity's cancel button: closes the designer without saving. */
class CancelClickListener(private val activity: ActDesignActivity): View.OnClickListener {

  override fun onClick(view: View) {
    activity.finish()
  }
}
