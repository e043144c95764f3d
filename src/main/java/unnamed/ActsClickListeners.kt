/*
 * Wires the buttons of the tracked-acts screen to ActsActivity. Each listener passes its tap to
 * the activity; pause and resume first show the change and then run the save on the service's
 * coroutine scope. Pause and resume do nothing while the activity has no bound service, and resume
 * also does nothing while no act is pending. Ending early goes through a confirmation dialog,
 * while completing calls the activity at once with the completed outcome.
 */
package unnamed

import android.view.View
import com.beltevan.worklifebalance.ActsActivity
import kotlinx.coroutines.launch

/** The add button of the tracked acts: loads the designed acts to pick one from. */
class AddActClickListener(private val activity: ActsActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.fetchActs()
}

/** Pauses the running act. The card shows it paused at once; a failed save turns it back. */
class PauseClickListener(private val activity: ActsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val service = activity.lbService ?: return
        activity.showLoading(true)
        // The controls switch before the save runs, so the card answers the tap without waiting
        // for the database.
        activity.updatePauseControls(true)
        service.scope.launch {
            PauseActContinuation.pauseAct(service, activity.trackedActsListener, activity.userAccountId)
        }
    }
}

/** Resumes the paused act. */
class ResumeClickListener(private val activity: ActsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val service = activity.lbService ?: return
        val act = activity.pendingAct ?: return
        activity.showLoading(true)
        activity.updatePauseControls(false)
        service.scope.launch { resumeAct(service, activity.trackedActsListener, activity.userAccountId, act) }
    }
}

/** Ends the running act before its target, once the user confirms. */
class EndClickListener(private val activity: ActsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog gets the ENDED state's ordinal as its outcome code and is shown under a fixed
        // tag in the fragment manager.
        ActEndDialog.newInstance(BalanceDatabase.ActEndState.ENDED.ordinalValue)
            .show(activity.supportFragmentManager, "vdialog_end")
    }
}

/** Completes the running act, whose target is reached. */
class CompleteClickListener(private val activity: ActsActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.endPendAct(ActEndDialog.Outcome(BalanceDatabase.ActEndState.COMPLETED.ordinalValue))
}

/** Shows the running act's duration as soon as its timer is made. */
class PendActTimerInit(private val timer: ActsActivity.PendActTimer) : Runnable {
    override fun run() {
        timer.timeView?.text = WorkLifeUtils.formatDuration(timer.pendingAct.elapsedSecs())
    }
}
