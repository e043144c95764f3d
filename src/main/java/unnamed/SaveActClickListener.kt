/*
 * Handles the save button of the act design screen by checking the form, building an Act from its
 * inputs and launching the save on the main scope. Validation errors appear on the form fields,
 * and an exception during validation leaves the form invalid. A new act gets id 0 and the current
 * user, while an edited act is copied before its durations are overwritten.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.ActDesignActivity
import com.beltevan.worklifebalance.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SaveActClickListener(private val activity: ActDesignActivity): View.OnClickListener {

  override fun onClick(view: View) {
    try {
      // Returns early until the list of existing act names is loaded.
      if (activity.existingActNames == null) return
      activity.clearErrors()
      var valid = false
      // Show any validation errors
      try {
        if (activity.validateActName()) {
          // Index 0 means that no life area is chosen.
          val areaSelected = activity.lifeAreaIndex > 0
          activity.areaLayout?.error = if (areaSelected) null
          else activity.getString(R.string.msg_valid_area)
          if (areaSelected && activity.validateExpDuration() &&
              activity.validateLimitDuration()) valid = true
        }
      } catch (e: Exception) {
        WorkLifeUtils.logError(activity.logTag, "validate: ${e.message}")
      }

      if (valid) {
        val duration =
          activity.durationLayout!!.editText!!.text.toString().toInt()*60
        val maxDuration =
          activity.maxDurationLayout!!.editText!!.text.toString().toInt()*60
        val actName = activity.actNameLayout!!.editText!!.text.toString()
        // The trimmed name is used for a new act and for the confirmation, while an edited act
        // keeps the name of its copy.
        val task = actName.trim()

        val act = if (activity.editedAct == null) Act(0, task,
          activity.lifeAreaIndex, activity.userAccount!!.userId, 0,
          duration, maxDuration, 0, 0) else Act(activity.editedAct) //Make a copy!
        act.expDur = duration
        act.maxDur = maxDuration
        activity.lbService?.also {
          val userId = activity.userAccount!!.userId
          val cost = activity.gemCost
          val callback = activity.actCallback
          MainScope().launch { saveActivity(it, callback,
              userId, act, cost)}
        } ?: return

        // Gems are deducted and the confirmation shown right after the save is launched, without
        // waiting for its result; with no service nothing is launched, deducted or shown.
        activity.updateGems(-activity.gemCost)
        activity.showSavedAct(task)
      }
    } catch (e: Exception) {
      ErrorLogger.report(e,"saveAct: ",WorkLifeUtils,activity.logTag)
    }
  }
}
