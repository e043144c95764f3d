/*
 * Runs the screen for creating a new habit or viewing an existing one, with the habit's working
 * state kept in mutable fields that the text watchers and listener objects update. onCreate reads
 * the caller's bundle and looks up the views, then setupViews either locks every field for a
 * passed-in habit or wires up the inputs for a fresh one. loadData asks LBService for the user's
 * acts, the trial names and, when an id was given, the habit itself; each result comes back
 * through callback, which feeds habitLoaded, bindActivities and the name list. Leaving the screen
 * compares currHabit with origHabit and may save first. A save or activation reply ends the screen
 * through finishWithResult, which hands the current gem count back under "CURR_GEMS".
 */
package com.beltevan.worklifebalance

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.beltevan.worklifebalance.service.LBService
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.Act
import unnamed.ActivateClickListener
import unnamed.ActivityKind
import unnamed.NewLinkedActListener
import unnamed.AreaItemClickListener
import unnamed.BaseActivity
import unnamed.DiscardListener
import unnamed.Habit
import unnamed.HabitCallback
import unnamed.ActivityState as HabitStatus
import unnamed.LinkActFocusListener
import unnamed.LinkActItemClickListener
import unnamed.NameFocusListener
import unnamed.OutcomeFocusListener
import unnamed.PurposeFocusListener
import unnamed.SpinnerItem
import unnamed.SyncTarget
import unnamed.UserAccount
import unnamed.WorkLifeUtils
import unnamed.listenTrialNames
import unnamed.loadActs
import unnamed.saveHabit

/** The account's gems, as this screen names them. */
private var UserAccount.gems: Int
    get() = gemstones
    set(value) { gemstones = value }

/**
 * Listener objects built here receive this activity, so they can reach its public fields and
 * methods. The validators below both set field errors and refresh the status line as a side
 * effect.
 */
class HabitActivity : BaseActivity(), SyncTarget {
    /** The bound service, as this screen names it. */
    private val controller: LBService? get() = lbService
    /**
     * Taken from the bundle's "Habit_ID", and 0 when absent; only a positive value makes loadData
     * request the habit from the service.
     */
    var habitId: Int = 0
    /**
     * Baseline used to detect edits on back press and to restore an invalid name in saveHabit.
     * onCreate makes it the same object as currHabit when a habit is passed in, so edits to one
     * show in the other until habitLoaded replaces both.
     */
    var origHabit: Habit? = null
    /**
     * The habit being edited; habitLoaded builds it as a separate Habit instance from the loaded
     * one rather than sharing that reference.
     */
    var currHabit: Habit? = null
    var fullAcc: UserAccount? = null
    /**
     * Area id mapped to that area's act entries. It stays null until the acts arrive, and that
     * null is what makes loadData request them.
     */
    var actsMap: Map<Int, List<SpinnerItem>>? = null
    /**
     * Created only by setupLinkActInput on the new-habit path, so bindActivities does nothing on
     * the read-only screen.
     */
    var adapterActs: ArrayAdapter<SpinnerItem>? = null

    /**
     * True exactly when the bundle carried a Habit parcel; it selects the read-only layout and the
     * plain finish on back press.
     */
    var isExisting: Boolean = false
    /**
     * Stays null until the service reports names; while null, validateName accepts any valid name
     * without a uniqueness check.
     */
    var trialNames: List<String>? = null

    val logTag = "WLBalance.HabAct"

    /**
     * Receives the results of the habit requests made to the service.
     */
    var callback: HabitCallback? = object : HabitCallback.Listener {
        override fun onHabitSaved(id: Long) {
            try { onSaved(id) } catch (e: Exception) { WorkLifeUtils.logWarn(logTag, ": ${e.message}") }
        }

        override fun onHabitActivated(gems: Int, count: Int) {
            try { onActivated(gems, count) } catch (e: Exception) { WorkLifeUtils.logWarn(logTag, ": ${e.message}") }
        }

        override fun onNamesLoaded(names: List<String>) {
            onNamesChanged(names)
        }

        override fun onHabitLoaded(habit: Habit?) {
            // A null habit makes the !! throw, so the exception is logged and none of
            // habitLoaded's steps run.
            try { habitLoaded(habit!!) } catch (e: Exception) { WorkLifeUtils.logWarn(logTag, ": ${e.message}") }
        }

        override fun onActsLoaded(acts: List<Act>) {
            try {
                // Acts with aid 1, 1 and 2 become {1: [a, b], 2: [c]}, and a null act name turns
                // into an empty label.
                val map = acts.groupBy { it.aid }
                val grouped = map.map { (areaId, rows) ->
                    Pair(
                        areaId,
                        rows.map { SpinnerItem(it.id, it.name ?: "") }
                    )
                }
                actsMap = grouped.toMap()
                // habitLoaded also binds, so whichever of the acts or the habit arrives second
                // fills the dropdown.
                bindActivities(actsMap, currHabit)
            } catch (e: Exception) {
                WorkLifeUtils.logWarn(logTag, ": ${e.message}")
            }
        }

    }
    private fun onNamesChanged(names: List<String>) {
        trialNames = names
    }

    private fun habitLoaded(habit: Habit) {
        origHabit = habit
        currHabit = Habit(habit)
        val area = ActivityKind.fromCode(currHabit!!.areaId)
        // Only codes above ALL get a label; any other code leaves the area text empty and the area
        // field editable.
        val strArea = if (area.code > ActivityKind.ALL.code) area.label(this) else ""
        bindActivities(actsMap, currHabit)
        nameLayout?.editText?.setText(currHabit!!.name)
        (areaLayout?.editText as AutoCompleteTextView?)!!.setText(strArea, false)
        // A loaded habit that already has a valid name or an area keeps that value fixed by
        // disabling the field.
        if (currHabit!!.isValid()) nameLayout!!.isEnabled = false
        if (strArea.isNotEmpty()) areaLayout!!.isEnabled = false
        (linkActLayout?.editText as? AutoCompleteTextView)?.setText(habit.actName, false)
        purposeLayout?.editText?.setText(currHabit!!.purpose)
        outcomeLayout?.editText?.setText(currHabit!!.outcome)
        // Passing false refreshes the status line even when the habit is not yet complete.
        updateStatus(false)
        enableBusy(false)
    }
    /**
     * Replaces the dropdown contents with the acts of the habit's area. It returns without change
     * when the map, the habit or the adapter is missing, and leaves the list empty when the area
     * has no acts.
     */
    fun bindActivities(acts: Map<Int, List<SpinnerItem>>?, habit: Habit?) {
        if (acts == null || habit == null) return
        val listAdapter = adapterActs ?: return
        val act = habit

        listAdapter.clear()
        acts[act.areaId]?.let { listAdapter.addAll(it) }
    }

    var fabActivate: FloatingActionButton? = null
    var actInput: AutoCompleteTextView? = null
    var addAct: Button? = null
    var pbLoading: ProgressBar? = null
    var countActiveHabits: Int = 0

    var isBusy: Boolean = false
    /**
     * While isBusy is true, onBackPressed returns at once. INVISIBLE keeps the bar's space in the
     * layout.
     */
    fun enableBusy(isBusy: Boolean) {
        this.isBusy = isBusy
        pbLoading?.visibility = if (isBusy) View.VISIBLE else View.INVISIBLE
    }


    /**
     * A null account makes the !! throw before finish(), so the screen stays open and only a
     * warning is logged.
     */
    fun finishWithResult() {
        try {
            val resIntent = Intent()
            resIntent.putExtra("CURR_GEMS", fullAcc!!.gems)
            setResult(RESULT_OK, resIntent)
            finish()
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * Text is sized at 0.8 of the small size, so a 14sp small size gives 11.2sp. The cost message
     * is formatted with 20, the same gem threshold that canActivate checks.
     */
    fun setupViews() {
        try {
            val textSizeScale = 0.8f
            val textSize = WorkLifeUtils.getSmallTextSizeSp(this) * textSizeScale
            costText?.text = getString(R.string.msg_habit_activate_gem_cost, 20)
            costText?.textSize = textSize
            statusText?.textSize = textSize

            if (isExisting) {
                bindReadOnlyHabit()
            } else {
                // A new habit starts out holding only the account id and gets filled in by the
                // watchers and listeners set up below.
                currHabit = Habit(fullAcc!!.id)
                try {
                    val nameEditText = nameLayout!!.editText
                    nameEditText!!.onFocusChangeListener = NameFocusListener(this, nameEditText)
                } catch (e: Exception) {
                    WorkLifeUtils.logWarn(logTag, ": ${e.message}")
                }
                setupAreaDropdown()
                setupPurposeWatcher()
                setupOutcomeWatcher()
                setupLinkActInput()
                updateStatus(false)
                enableBusy(false)
                fabActivate?.setOnClickListener(ActivateClickListener(this))
                addAct?.setOnClickListener(NewLinkedActListener(this))
            }
            // The guide text is resized on both paths, after the branch.
            val tvGuide = findViewById<View>(R.id.tvGuide) as TextView
            tvGuide.textSize = textSize

        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * Disables every input and hides the activate button, then fills the fields from currHabit.
     * The name field's input filters are cleared first so that setText shows the whole name.
     */
    fun bindReadOnlyHabit() {
        try {
            supportActionBar?.setTitle(R.string.title_habit_statement)
            fabActivate?.visibility = View.INVISIBLE
            areaLayout?.isEnabled = false
            nameLayout?.isEnabled = false
            purposeLayout?.isEnabled = false
            outcomeLayout?.isEnabled = false
            linkActLayout?.isEnabled = false
            addAct?.isEnabled = false
            nameLayout?.editText!!.filters = arrayOf()
            val area = ActivityKind.fromCode(currHabit!!.areaId)
            areaLayout?.editText!!.setText(area.label(this))
            linkActLayout?.editText!!.setText(currHabit!!.actName)
            nameLayout?.editText!!.setText(currHabit!!.name)
            purposeLayout?.editText!!.setText(currHabit!!.purpose)
            outcomeLayout?.editText!!.setText(currHabit!!.outcome)

            updateStatus(false)
            enableBusy(false)
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    fun saveHabit() {
        try {
            // The name is restored from origHabit first so that a blanked name on a loaded habit
            // can still be saved. If the habit is still invalid, nothing is sent and busy stays
            // off.
            currHabit?.let { _habit ->
                // an invalid habit falls back to the loaded habit's name
                if (!_habit.isValid()) origHabit?.let { _habit.name = it.name }
                if (_habit.isValid()) {
                    enableBusy(true)
                    val service: LBService = controller!!
                    val listener = callback
                    // The save runs on the main coroutine scope, and its result comes back through
                    // onHabitSaved.
                    MainScope().launch { service.saveHabit(_habit, listener) }
                }
            }
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    fun updateStatus(onStateChanged: Boolean) {
        try {
            // A false argument always refreshes; a true one refreshes only once the habit is
            // complete. A validator that runs on a half-filled habit therefore leaves the status
            // line as it was.
            val updateStatus: Boolean = !onStateChanged || (currHabit?.isComplete() ?: false)
            if (!updateStatus) return
            // A missing habit shows NONE, and the progress bar's value is the status code itself.
            val kind = currHabit?.let { HabitStatus.fromCode(it.status) } ?: HabitStatus.NONE
            statusProgress!!.progress = kind.code
            statusText!!.text = kind.label(this)
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * The && chain stops at the first failing check, so later fields get no error message. With
     * all fields valid, fewer than 20 gems or an existing active habit blocks activation with a
     * snackbar; for example, 15 gems shows the insufficient-gems message and returns false.
     */
    fun canActivate(): Boolean {
        val isComplete = validateName() && validateArea() && validatePurpose() && validateOutcome() && validateLinkAct()
        if (isComplete && fullAcc!!.gems < 20) {
            val snackLimit = WorkLifeUtils.makeSnackbar(fabActivate, R.string.msg_habit_insufficent_gems)
            snackLimit.show()
            return false
        }
        if (isComplete && countActiveHabits > 0) {
            val snackLimit = WorkLifeUtils.makeSnackbar(fabActivate, R.string.msg_active_habit_limit)
            snackLimit.show()
            return false
        }
        return isComplete
    }

    /**
     * A positive count with gems of 0 or more marks the habit active and stores the new gem total
     * before finishing.
     */
    fun onActivated(gems: Int, count: Int) {
        try {
            // A positive count with non-negative gems means activation succeeded. The screen finishes
            // either way, returning the gem count, which is unchanged on failure.
            if (count > 0 && gems >= 0) {
                fullAcc!!.gems = gems.toInt()
                currHabit!!.status = HabitStatus.ACTIVE.code
                updateStatus(false)
                enableBusy(false)
            }
            finishWithResult()
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * An id above 0 counts as a successful save. The snackbar is shown and the screen finishes
     * right away in both cases.
     */
    private fun onSaved(id: Long) {
        try {
            val msg = WorkLifeUtils.makeSnackbar(fabActivate, if (id > 0) R.string.msg_habit_saved else R.string.msg_unexpected_err)
            msg.show()
            finishWithResult()
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * If the typed text differs from the linked act's name, the field is reset: it is cleared when
     * no act is linked (actId 0 or below), and otherwise shows the linked name again. The link
     * counts as valid when there is no habit, the area is 0, or an act id is set.
     */
    fun validateLinkAct(): Boolean {
        var valid = false
        try {
            if (currHabit != null) {
                if (currHabit!!.actName != linkActLayout!!.editText!!.text.toString()) {
                    val refresh = if (currHabit!!.actId <= 0) "" else currHabit!!.actName
                    linkActLayout!!.editText!!.setText(refresh)
                }
            }
            valid = currHabit == null || currHabit!!.areaId == 0 || currHabit!!.actId > 0
            linkActLayout!!.error = if (valid) null else getString(R.string.habit_help_link_act)
            updateStatus(true)
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
        return valid
    }

    /**
     * Each request is guarded by its own missing-data check, so repeated calls fetch only what has
     * not arrived yet. The acts request passes the account's userLevel as the area count.
     */
    override fun loadData() {
        try {
            if (actsMap == null) {
                val service: LBService = controller!!
                val userId = fullAcc!!.id
                val areaCount = fullAcc!!.userLevel
                val listener = callback
                MainScope().launch { service.loadActs(userId, areaCount, listener) }
            }
            if (trialNames == null) {
                val service: LBService = controller!!
                val userId = fullAcc!!.id
                val listener = callback
                MainScope().launch { service.listenTrialNames(userId, listener) }
            }
            if (this.habitId > 0 && origHabit == null) {
                enableBusy(true)
                // Unlike the other two requests, this one is called directly rather than launched
                // in a coroutine; its reply arrives through onHabitLoaded.
                controller!!.getHabit(fullAcc!!.id, this.habitId, callback)
            }
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * A valid name passes if it is the saved habit's unchanged name, or if it is not among
     * trialNames. For example, with trialNames ["Read"], a new habit named "Read" gets the
     * unique-name error. The error is cleared only after updateStatus runs and only when the name
     * is valid.
     */
    fun validateName(): Boolean {
        var valid = false
        try {
            if (currHabit?.isValid() ?: false) {
                // an existing habit may keep its own name
                valid = currHabit!!.id > 0 && origHabit != null && currHabit!!.name == origHabit!!.name
                if (!valid) valid = trialNames == null || !trialNames!!.contains(currHabit!!.name)
                if (!valid) nameLayout!!.error = getString(R.string.habit_unique_name)
            } else {
                nameLayout!!.error = getString(R.string.habit_help_name)
            }
            updateStatus(true)
            if (valid) nameLayout!!.error = null
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")

        }
        return valid
    }

    fun validatePurpose(): Boolean {
        var valid = false
        try {
            // Validity comes from the habit's own check; 16 is only the format argument of the
            // error text.
            valid = currHabit?.let { it.isPurposeValid() } ?: false
            updateStatus(true)
            purposeLayout!!.error = if (valid) null else getString(R.string.err_habit_field, 16)
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
        return valid
    }

    fun validateOutcome(): Boolean {
        var valid = false
        try {
            // Same as validatePurpose, with 32 as the format argument of the error text.
            valid = currHabit?.let { it.isOutcomeValid() } ?: false
            updateStatus(true)
            outcomeLayout!!.error = if (valid) null else getString(R.string.err_habit_field, 32)
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
        return valid
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 5000 with data is read. A missing extra falls back to -1, so gems are
        // copied only when 0 or more and the act only when its id is positive. The act name may be
        // null.
        if (requestCode == 5000 && data != null) {
            try {
                val currGems = data.getIntExtra("CURR_GEMS", -1)
                val actId = data.getIntExtra("Act_ID", -1)
                val actName = data.getStringExtra("Act_Name")
                if (currGems >= 0)
                    fullAcc!!.gems = currGems
                if (actId > 0) {
                    currHabit!!.actId = actId
                    currHabit!!.actName = actName
                    linkActLayout!!.editText!!.setText(currHabit!!.actName)
                }
            } catch (e: Exception) {
                WorkLifeUtils.logWarn(logTag, ": ${e.message}")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A busy screen ignores back. A read-only screen finishes without setting a result.
     */
    override fun onBackPressed() {
        try {
            if (isBusy) return
            if (this.isExisting) {
                finish()
                return
            }
            // Moving focus to the area field takes it from whichever field had it, so that field's
            // focus listener runs before the comparison.
            areaLayout!!.requestFocus()
            if (origHabit == null) {
                // For a new habit, a blank baseline makes any entered field count as a change.
                origHabit = Habit(fullAcc!!.id)
            }
            currHabit?.let { _habit ->
                if (_habit.isDifferentFrom(origHabit)) {
                    // A habit with an id saves without the name check. Otherwise the name must
                    // validate, or else a snackbar offers to discard the changes.
                    if (_habit.id != 0 || validateName()) saveHabit()
                    else {
                        val snack = WorkLifeUtils.makeSnackbar(fabActivate, R.string.msg_no_habit_name)
                        val listenerDiscard = DiscardListener(this)
                        snack.setAction(R.string.ac_discard, listenerDiscard)
                        snack.show()
                    }
                } else finishWithResult()
            } ?: finishWithResult()
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    var nameLayout: TextInputLayout? = null
    var areaLayout: TextInputLayout? = null
    var purposeLayout: TextInputLayout? = null
    var outcomeLayout: TextInputLayout? = null
    var linkActLayout: TextInputLayout? = null
    var costText: TextView? = null
    var statusText: TextView? = null
    var statusProgress: ProgressBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.activity_habit)
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // All extras come from the nested "bundle". The key "Habit_Ative_Q_Size" is read
            // exactly as spelled.
            val bundle = intent.getBundleExtra("bundle")
            this.fullAcc = bundle?.getParcelable("Full_User_Account")
            this.habitId = bundle?.getInt("Habit_ID") ?: 0
            this.currHabit = bundle?.getParcelable<Habit>("Habit")
            this.countActiveHabits = (bundle?.getInt("Habit_Ative_Q_Size") ?: 0)
            // A passed-in habit is both the baseline and the working copy, and its presence makes
            // the screen read-only.
            origHabit = currHabit
            this.isExisting = currHabit != null

            this.nameLayout = findViewById<TextInputLayout>(R.id.edName)
            this.areaLayout = findViewById<TextInputLayout>(R.id.dlArea)
            this.purposeLayout = findViewById<TextInputLayout>(R.id.edPurpose)
            this.outcomeLayout = findViewById<TextInputLayout>(R.id.edOutcome)
            this.linkActLayout = findViewById<TextInputLayout>(R.id.dlLinkAct)
            this.costText = findViewById<TextView>(R.id.tvCost)
            this.statusText = findViewById<TextView>(R.id.tvStatus)
            this.statusProgress = findViewById<ProgressBar>(R.id.pbStatus)
            this.fabActivate = findViewById<FloatingActionButton>(R.id.fabActivate)
            this.addAct = findViewById<Button>(R.id.addAct)
            this.pbLoading = findViewById<ProgressBar>(R.id.pbLoading)

            // setupViews reads the views looked up above, so it must come after them.
            setupViews()

            try {
                // The remote flag decides whether the main layout keeps its background. A failure
                // here is logged without stopping onCreate.
                val showBgImage = remoteConfig!!.getBoolean("wlb_rcf_bg_img")
                val mainLayout: ViewGroup = findViewById(R.id.lMain)
                if (!showBgImage) mainLayout.background = null
            } catch (e: Exception) {
                WorkLifeUtils.logWarn(logTag, ": ${e.message}")
            }
            // currentActivity is set only for a new habit.
            if (!isExisting) currentActivity = this

        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")

        }
    }

    /**
     * Drops the references to views and state. Requests already launched keep the listener they
     * captured before callback was set to null.
     */
    override fun onDestroy() {
        try {
            currentActivity = null
            actInput = null

            this.nameLayout = null
            this.areaLayout = null
            this.purposeLayout = null
            this.outcomeLayout = null
            this.linkActLayout = null
            this.costText = null
            this.statusText = null
            this.statusProgress = null
            this.fabActivate = null

            currHabit = null
            origHabit = null
            fullAcc = null
            actsMap = null
            adapterActs = null
            callback = null
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
        super.onDestroy()
    }

    /**
     * The adapter starts empty and gets filled by bindActivities once both the acts and the habit
     * are known.
     */
    fun setupLinkActInput() {
        try {
            adapterActs = ArrayAdapter<SpinnerItem>(this, R.layout.item_text)

            actInput = linkActLayout!!.editText as AutoCompleteTextView?

            actInput!!.setAdapter(adapterActs)
            actInput!!.onFocusChangeListener = LinkActFocusListener(this)
            actInput!!.setOnItemClickListener(LinkActItemClickListener(this))
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * Sets up the area entry as a dropdown of the predefined life areas.
     */
    fun setupAreaDropdown() {
        try {
            // The choices come from the life_areas string array; AreaItemClickListener handles
            // what happens when one is picked.
            val activities = resources.getTextArray(R.array.life_areas).map { it.toString() }
            val adapter = ArrayAdapter(
                this,
                R.layout.item_text,
                activities
            )

            val acv = (areaLayout!!.editText as AutoCompleteTextView?)!!
            acv.setAdapter(adapter)
            acv.setOnItemClickListener(AreaItemClickListener(this))
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * Keeps the habit's outcome in step with the outcome field.
     */
    fun setupOutcomeWatcher() {
        try {
            val et = outcomeLayout!!.editText!!
            et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

                // Copies the field into the habit on every edit, so currHabit always matches what
                // is typed.
                override fun afterTextChanged(s: Editable) {
                    currHabit?.outcome = et.text.toString()
                }
            })
            et.onFocusChangeListener = OutcomeFocusListener(this)

        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * Keeps the habit's purpose in step with the purpose field.
     */
    fun setupPurposeWatcher() {
        try {
            val et = purposeLayout?.editText!!
            et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

                // Same syncing as the outcome watcher, for the purpose field.
                override fun afterTextChanged(s: Editable) {
                    currHabit?.purpose = et.text.toString()
                }
            })
            et.onFocusChangeListener = PurposeFocusListener(this)

        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
    }

    /**
     * Checks only that the area field's text is not blank, not the habit's areaId. On failure,
     * focus moves to the area field.
     */
    fun validateArea(): Boolean {
        var valid = false
        try {
            valid = !(areaLayout!!.editText?.text.isNullOrBlank())
            areaLayout!!.error = if (valid) null else getString(R.string.habit_help_area)
            if (!valid) areaLayout!!.requestFocus()
            updateStatus(true)
        } catch (e: Exception) {
            WorkLifeUtils.logWarn(logTag, ": ${e.message}")
        }
        return valid
    }

}
