/*
 * Small listener objects that forward a view event to the screen that owns it. Each holds that
 * screen from construction, and list-row listeners also hold the row's habit. List listeners call
 * through HabitListener. Statement listeners update HabitActivity's currHabit and then ask it to
 * validate. Progress listeners call HabitBuilderActivity directly. The busy state, the service and
 * the validation all live on the activities.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import com.beltevan.worklifebalance.HabitActivity
import com.beltevan.worklifebalance.HabitBuilderActivity
import com.beltevan.worklifebalance.HabitsActivity

// The click and focus listeners of the habit screens: the list (HabitsActivity and its rows), the
// habit statement (HabitActivity) and the habit's progress (HabitBuilderActivity).

/** A habit card: opens the habit. */
class CardClickListener(private val listener: HabitListener, private val habit: Habit) : View.OnClickListener {
    override fun onClick(v: View) = listener.viewHabit(habit)
}

/** The start button of an active habit's card: starts its act. */
class StartActListener(private val listener: HabitListener, private val habit: Habit) : View.OnClickListener {
    /**
     * Unlike the card and past-log buttons, this one also passes the tapped view along with the
     * habit.
     */
    override fun onClick(v: View) = listener.onHabitTapped(v, habit)
}

/** The log-past button of an active habit's card: logs a past act for it. */
class PastActListener(private val listener: HabitListener, private val habit: Habit) : View.OnClickListener {
    override fun onClick(v: View) = listener.showPastLogDialog(habit)
}

/** The add button of the habit list: a new habit statement. */
class FabClickListener(private val activity: HabitsActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.openHabit(null)
}

/** The action of the "act already running" notice: the tracked acts, where the running act is. */
class SnackbarActionListener(private val activity: HabitsActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.openActivities(null)
}

/** The activate button of a statement: activates the habit for 20 gems once it can be. */
class ActivateClickListener(private val activity: HabitActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a loaded habit the tap does nothing.
        val habit = activity.currHabit ?: return
        // A tap while an earlier call still runs, or before canActivate allows it, is dropped.
        if (activity.isBusy || !activity.canActivate()) return
        // With no bound service, busy is never switched on, so the user can simply tap again.
        val service = activity.lbService ?: return
        // Busy goes on before the call, so any further tap stops at the isBusy check above. The
        // activation's answer goes to activity.callback.
        activity.enableBusy(true)
        service.activateHabit(habit, 20, true, activity.callback)
    }
}

/** The name field: takes the name and checks it when the field is left. */
class NameFocusListener(private val activity: HabitActivity, private val field: EditText) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) return
        // Only leaving the field acts. The text is trimmed before it is stored, so a name of only
        // spaces becomes empty. With no habit loaded nothing is stored, yet validateName still
        // runs.
        activity.currHabit?.name = field.text.toString().trim()
        activity.validateName()
    }
}

/** The purpose field: checks the purpose when the field is left. */
class PurposeFocusListener(private val activity: HabitActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Unlike the name field, no text is copied into the habit here; only the check runs.
        if (!hasFocus) activity.validatePurpose()
    }
}

/** The outcome field: checks the outcome when the field is left. */
class OutcomeFocusListener(private val activity: HabitActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) activity.validateOutcome()
    }
}

/** The linked act field: checks the link when the field is left. */
class LinkActFocusListener(private val activity: HabitActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) activity.validateLinkAct()
    }
}

/** An act picked in the linked act dropdown becomes the habit's act. */
class LinkActItemClickListener(private val activity: HabitActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The act is taken from the screen's adapter by position, not from the clicked view. With
        // no adapter or no item there, the pick is ignored.
        val item = activity.adapterActs?.getItem(position) ?: return
        // Id and name are set together so the habit's link and its shown name agree.
        activity.currHabit?.actId = item.id
        activity.currHabit?.actName = item.name
        activity.validateLinkAct()
    }
}

/** The discard action of the "no name" notice: closes the statement without saving it. */
class DiscardListener(private val activity: HabitActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.finishWithResult()
}

/** The new act button of a statement: designs an act of the habit's area to link (request 5000). */
class NewLinkedActListener(private val activity: HabitActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val bundle = Bundle()
        // The account and the area go into one bundle, which is put under the extra key bundle, so
        // the design screen must read them from there.
        bundle.putParcelable("Full_User_Account", activity.fullAcc)
        // With no habit loaded the area is 0.
        bundle.putInt("Life_Area", activity.currHabit?.areaId ?: 0)
        val intent = Intent(activity, com.beltevan.worklifebalance.ActDesignActivity::class.java)
        // putExtra returns the same intent. The design screen's result comes back to this
        // activity's onActivityResult with request code 5000.
        activity.startActivityForResult(intent.putExtra("bundle", bundle), 5000)
    }
}

/** The complete button of an active habit's progress. */
class CompleteHabitClickListener(private val activity: HabitBuilderActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.completeHabit()
}

/** The end button of an active habit's progress. */
class EndHabitClickListener(private val activity: HabitBuilderActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.endHabit()
}

/** The reactivate button of an ended habit's progress: retries it under its trial name. */
class ReactivateHabitClickListener(private val activity: HabitBuilderActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.reactivateHabit()
}
