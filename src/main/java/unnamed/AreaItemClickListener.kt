/*
 * One listener serves either of two screens. The private constructor leaves exactly one of its two
 * fields non-null, and onItemClick branches on which one it is.
 */
package unnamed

import android.view.View
import android.widget.AdapterView
import com.beltevan.worklifebalance.ActDesignActivity
import com.beltevan.worklifebalance.HabitActivity

/**
 * The life-area dropdowns. In ActDesignActivity the chosen area's index in R.array.life_areas (its
 * ActivityKind id) becomes the act's area. In HabitActivity the area's acts fill the linked act
 * dropdown, and an act of another area is unlinked.
 */
class AreaItemClickListener private constructor(
  private val activity: ActDesignActivity?,
  private val statement: HabitActivity?
) : AdapterView.OnItemClickListener {
  constructor(activity: ActDesignActivity) : this(activity, null)
  constructor(statement: HabitActivity) : this(null, statement)

  override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    if (statement != null) return onHabitArea(statement, position)
    val activity = activity ?: return
    val area = parent!!.getItemAtPosition(position) as String
    // The index is found by the area's text in the activity's adapter; with no adapter, the
    // clicked row's position is used instead.
    activity.lifeAreaIndex = activity.areaAdapter?.getPosition(area) ?: position
  }

  private fun onHabitArea(activity: HabitActivity, position: Int) {
    val habit = activity.currHabit ?: return
    // Only a change of area drops the linked act; picking the same area again keeps it.
    if (habit.areaId != position) {
      habit.areaId = position
      habit.actId = 0
      habit.actName = ""
    }
    activity.bindActivities(activity.actsMap, habit)
    activity.validateArea()
    activity.validateLinkAct()
  }
}
