/*
 * Loads one week at a time through one DttmCallback, whose methods each fill their own part of the
 * screen: the wrap-up pager, the reflections text and the sleeps text. week holds the shown range
 * and starts at the Week_Delta week. loadData also fetches the oldest record time, which the week
 * picker receives as date_time. Picking a range dismisses the picker, replaces week and reloads,
 * so the new answers overwrite the previous week's views.
 */
package com.beltevan.worklifebalance

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import unnamed.BaseActivity
import unnamed.DailySleep
import unnamed.DateRangeListener
import unnamed.DttmCallback
import unnamed.ReflectionNotes
import unnamed.SyncTarget
import unnamed.TimeRange
import unnamed.UserAccount
import unnamed.WeekSelectionDialogFragment
import unnamed.WorkLifeUtils
import unnamed.WrapUp
import unnamed.WrapupNotesAdapter
import unnamed.loadDailyReflections
import unnamed.loadDailySleeps
import unnamed.loadOldestDttm
import unnamed.loadTodoPlans

/**
 * The summary of a week's plans, wrap-ups, reflections and sleeps, for the account in the extra
 * "bundle" (Full_User_Account; Week_Delta: the week shown first, 0 this week, -1 the week before).
 * The week button picks another week, back to the account's oldest record.
 */
class WeeklySummaryActivity : BaseActivity(), SyncTarget, DateRangeListener {
    private val weekTag = "vdialog_week"
    private var userAccount: UserAccount? = null
    private var week: Array<Long> = TimeRange.THIS_WEEK.getRange(0)
    /**
     * Stays 0 until onOldestDttm answers; a picker opened before then gets 0.
     */
    private var oldestDttm = 0L

    private val callback = object : DttmCallback.Stub() {
        override fun onOldestDttm(dttm: Long) {
            oldestDttm = dttm
        }

        override fun onResult(plans: List<WrapUp>?) {
            // A null list is treated as no days, which shows tvNoWrapup over an empty pager.
            val days = plans.orEmpty()
            findViewById<ViewPager2>(R.id.vpWrapups).adapter = WrapupNotesAdapter(this@WeeklySummaryActivity, days)
            findViewById<View>(R.id.tvNoWrapup).visibility = if (days.isEmpty()) View.VISIBLE else View.GONE
        }

        override fun onReflections(reflections: List<ReflectionNotes>) {
            // Only filled reflections count; each becomes a bold date line and its summary, joined
            // by HTML line breaks.
            val text = reflections.filter { it.isFilled }.joinToString("<br/>") {
                "<b>" + WorkLifeUtils.formatDateUser(it.startTime) + "</b><br/>" + it.summarize(this@WeeklySummaryActivity)
            }
            // An empty result means none were filled, and shows msg_no_notes instead of parsed
            // HTML.
            findViewById<TextView>(R.id.tvReflections).text =
                if (text.isEmpty()) getString(R.string.msg_no_notes) else WorkLifeUtils.fromHtml(text)
        }

        override fun onDailySleepsLoaded(sleeps: List<DailySleep>) {
            val is24Hour = DateFormat.is24HourFormat(this@WeeklySummaryActivity)
            val text = sleeps.joinToString("\n") {
                // Each night is dated by its end, so a night that ends on a morning is listed
                // under that morning's day; times follow the device's 12 or 24 hour setting.
                getString(R.string.fmt_sleep_night, WorkLifeUtils.formatDateUser(it.endDttm),
                    WorkLifeUtils.formatTimeShort(it.startDttm, is24Hour), WorkLifeUtils.formatTimeShort(it.endDttm, is24Hour),
                    WorkLifeUtils.formatDurationShort(it.dur), it.qual)
            }
            findViewById<TextView>(R.id.tvSleeps).text = text.ifEmpty { getString(R.string.msg_no_notes) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weekly_summary)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val extras = intent.getBundleExtra("bundle")
        userAccount = extras?.getParcelable("Full_User_Account")
        // A missing bundle or key both give 0, this week.
        week = TimeRange.THIS_WEEK.getRange(extras?.getInt("Week_Delta") ?: 0)
        findViewById<Button>(R.id.btnWeek).setOnClickListener {
            val picker = WeekSelectionDialogFragment()
            // oldestDttm is read when the button is pressed, so the picker gets the latest value
            // loaded.
            picker.arguments = Bundle().apply { putLong("date_time", oldestDttm) }
            picker.show(supportFragmentManager, weekTag)
        }
    }

    override fun loadData() {
        val service = lbService ?: return
        // Without a service or an account id nothing loads; loadWeek runs only after the
        // oldest-time request is sent.
        service.loadOldestDttm(callback, userAccount?.id ?: return)
        loadWeek()
    }

    override fun onRangeSelected(range: Array<Long>) {
        (supportFragmentManager.findFragmentByTag(weekTag) as? DialogFragment)?.dismiss()
        // The picked range replaces the shown week before it loads.
        week = range
        loadWeek()
    }

    /** Shows the [week]'s range and loads its plans and wrap-ups, reflections and sleeps. */
    private fun loadWeek() {
        // week[1] is shown minus 1, so an end that is exclusive at the next week's start shows as
        // this week's last day.
        findViewById<Button>(R.id.btnWeek).text = getString(R.string.fmt_week_range,
            WorkLifeUtils.formatDateUser(week[0]), WorkLifeUtils.formatDateUser(week[1] - 1))
        // The label is set even when nothing can be loaded.
        val service = lbService ?: return
        val uid = userAccount?.id ?: return
        // The three queries share the callback and the range; each answer updates only its own
        // view.
        service.loadTodoPlans(callback, uid, week[0], week[1])
        service.loadDailyReflections(callback, uid, week[0], week[1])
        service.loadDailySleeps(callback, uid, week[0], week[1])
    }
}
