package unnamed

import android.view.View
import android.widget.AdapterView
import com.beltevan.worklifebalance.ActDesignActivity

/**
 * ActDesignActivity's life-area dropdown: the chosen area's index in R.array.life_areas (its
 * ActivityKind id) becomes the act's area.
 */
class AreaItemClickListener(private val activity: ActDesignActivity): AdapterView.OnItemClickListener {

  override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
    // The dropdown may be filtered by the text shown, so the item is looked up in the full list.
    val area = parent.getItemAtPosition(position) as String
    activity.lifeAreaIndex = activity.areaAdapter?.getPosition(area) ?: position
  }
}
