/*
 * Shows one habit's progress: loadData asks a service for the habit, and the answer arrives in a
 * shared callback object that fills labels, progress rings, stat rows and a combined chart of
 * daily duration bars and per-day point bubbles. Complete, end and reactivate requests each set
 * the loading flag, call the service and wait for a callback, which updates the view, shows a
 * reward dialog or finishes with the gem count as the result. Chart axes are configured once in
 * onCreate and rescaled whenever records are bound. onDestroy drops view references and replaces
 * the chart library's static job pools.
 */
package com.beltevan.worklifebalance

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import unnamed.Act
import unnamed.ActivityKind
import unnamed.ActivityState
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import unnamed.BaseActivity
import com.github.mikephil.charting.data.BubbleData
import com.github.mikephil.charting.data.BubbleDataSet
import com.github.mikephil.charting.data.BubbleEntry
import unnamed.claimHabitReward
import com.github.mikephil.charting.data.CombinedData
import unnamed.CompleteHabitClickListener
import unnamed.HabitLogEntry as DayRecord
import unnamed.DayStatus
import unnamed.EndHabitClickListener
import com.github.mikephil.charting.data.Entry
import unnamed.ErrorLogger
import unnamed.Habit
import unnamed.HabitCallback
import unnamed.loadHabitRetryName
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.jobs.MoveViewJob
import com.github.mikephil.charting.utils.ObjectPool
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import unnamed.ReactivateHabitClickListener
import unnamed.SleepCallback
import unnamed.SyncTarget
import unnamed.TimeRange
import unnamed.UserAccount
import com.github.mikephil.charting.formatter.ValueFormatter
import unnamed.WorkLifeUtils
import com.github.mikephil.charting.jobs.ZoomJob

/**
 * Views, formatters and callbacks are held in nullable fields. onCreate fills them and onDestroy
 * sets them back to null. Handlers reach them through !! inside try blocks that log any failure.
 */
class HabitBuilderActivity : BaseActivity(), SyncTarget {

    private var pbLoading: ProgressBar? = null
    private var pbNew: ProgressBar? = null
    private var pbPermanent: ProgressBar? = null
    private var pbNewBG: ProgressBar? = null
    private var pbPermanentBG: ProgressBar? = null
    private var tvDays: TextView? = null
    private var tvExLabel: TextView? = null
    private var tvHabitQuote: TextView? = null
    private var tvHabit: TextView? = null
    private var tvArea: TextView? = null
    private var tvStatus: TextView? = null
    private var tvEndReason: TextView? = null
    private var tvGraphTitle: TextView? = null
    private var habitChart: CombinedChart? = null
    private var fabEnd: FloatingActionButton? = null
    private var fabComplete: FloatingActionButton? = null
    private var fabReactivate: FloatingActionButton? = null
    /**
     * Identifies the habit to fetch in loadData. It is read from the launch bundle and is 0 when
     * no bundle came.
     */
    private var habitId: Int = 0
    /**
     * Count passed in by the caller. Reactivation is offered only while it is 0, and a successful
     * reactivation raises it, so a later reload does not offer it again.
     */
    private var activeQueueSize: Int = 0
    private var currentHabit: Habit? = null
    private var activityKind: ActivityKind? = null
    private var userAccount: UserAccount? = null
    /**
     * Mirrors the loading indicator. The reward callback checks it so that a second claim cannot
     * start while one is in flight.
     */
    private var loading: Boolean = false
    /**
     * Name returned by the retry-name lookup. It is shown in the reactivation message and given to
     * the retried habit.
     */
    private var trialName: String? = null
    private val logTag = "WLBalance.HabBuilder"

    /**
     * Candidate Y-axis step sizes, tried smallest first by configureYAxisScale.
     */
    private val stepSmall = 10 * 60 // time unit: seconds
    private val stepMedium = 30 * 60 // time unit: seconds
    private val stepLarge = 1 * 3600 // time unit: seconds
    /**
     * A step size is kept only if the axis needs fewer than this many steps of it. The hourly step
     * is used regardless of count.
     */
    private val maxSteps = 10
    /**
     * Labels bar values and Y-axis ticks. Bar labels are blank for zero or negative durations and
     * for any above twice the habit's limit: with a one-hour limit, a 7300-second bar gets no
     * label. Axis labels are always formatted.
     */
    private var durationFormatter: ValueFormatter? = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value <= 0 || value > currentHabit!!.limit * 2) "" else WorkLifeUtils.getFmtDurHhMm(value.toInt())
        }
        override fun getAxisLabel(value: Float, axis: AxisBase): String {
            return WorkLifeUtils.getFmtDurHhMm(value.toInt())
        }
    }

    /**
     * Bubble labels show a day's points, prefixed with + when positive, so 5 becomes +5 and -2
     * stays -2. Bubbles with no day record attached stay blank.
     */
    private var bubbleLabelFormatter: ValueFormatter? = object : ValueFormatter() {
        override fun getBubbleLabel(be: BubbleEntry): String {
            var displayValue = ""
            try {
                val data = be.data
                if (data is DayRecord) {
                    displayValue = data.points.toString()
                    if (data.points > 0 ) {
                        displayValue = "+$displayValue"
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, "getBubbleLabel: ", WorkLifeUtils, logTag)
            }
            return displayValue
        }
    }

    /**
     * Turns an X value, the day index counted from the habit's start, into a short date. When no
     * habit is loaded the label is blank. When the computed day start is not positive, the current
     * time is formatted instead.
     */
    private var dateFormatter: ValueFormatter? = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            var date = ""
            val habit = currentHabit
            if (habit != null) {
                val epochOffsetSeconds = WorkLifeUtils.getDayStartSeconds(habit.startTime, value.toInt())
                try {
                    val time = Date()
                    if (epochOffsetSeconds > 0L) {
                        time.time = epochOffsetSeconds * 1000
                    }
                    val calendar = Calendar.getInstance(TimeZone.getDefault())
                    calendar.time = time
                    date = WorkLifeUtils.formatDateShort(calendar.timeInMillis / 1000)
                } catch (e: Exception) {
                    ErrorLogger.logException(e, WorkLifeUtils, "WLBalance.Utils")
                }
            }
            return date
        }
    }

    /**
     * Shows details of a tapped bubble in the chart description, and clearing the selection
     * empties it.
     */
    private var selectionListener: OnChartValueSelectedListener? = object : OnChartValueSelectedListener {
        override fun onNothingSelected() {
            habitChart?.description?.text = ""
        }

        override fun onValueSelected(entry: Entry, highlight: Highlight) {
            try {
                var msg = ""
                var color = 0
                if (entry is BubbleEntry && entry.data is DayRecord) {
                    val record = entry.data as DayRecord
                    // Any positive points count as a hit; zero or negative counts as a miss. Only
                    // bubbles of a recorded day set a message, so selecting a bar or a day without
                    // a record clears the description text.
                    val status = if (record.points > 0) DayStatus.HIT else DayStatus.MISSED
                    msg = baseContext.getString(R.string.fmt_act_detail, baseContext.getString(status.resName),
                        WorkLifeUtils.getFmtDurHhMm(record.duration), WorkLifeUtils.formatDateUser(record.dateTime))
                    color = status.colorRes
                }
                habitChart?.description?.text = msg
                // color stays 0 when no record was selected, which leaves the previous text color
                // in place.
                if (color > 0) {
                    habitChart?.description?.textColor = getColor(color)
                }
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, "onValueSelected: ", WorkLifeUtils, logTag)
            }
        }
    }

    /**
     * Single handler for service replies about the loaded habit. Every reply except
     * onRewardClaimed runs inside try and only logs failures, so a missing view or habit leaves
     * the screen as it was.
     */
    private var habitCallback: HabitCallback? = object: HabitCallback.Listener {
        override fun onHabitEnded(habit: Habit?) {
            try {
                // Reply to a completion: the ended habit replaces the shown one and its status
                // label is refreshed. A pending reward opens the reward dialog; otherwise the
                // screen closes.
                setLoading(false)
                currentHabit = habit
                updateStatus()
                if (currentHabit!!.hasPendingReward()) {
                    showHabitReward()
                }
                else {
                    finish()
                }
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
            }
        }

        // Reply to an activation request, where gems is the new account total.
        override fun onHabitActivated(gems: Int, count: Int) {
            try {
                // A non-positive count or negative gems are ignored, and the loading indicator
                // is left as it is.
                if (count <= 0 || gems < 0) {
                    // noop
                }
                else {
                    // The gem total from the service replaces the account's local count. The
                    // reactivation button is hidden so it cannot be pressed again.
                    userAccount!!.gemstones = gems
                    val fab = fabReactivate
                    WorkLifeUtils.makeSnackbar(fab, getString(R.string
                        .fmt_reactivated_habit, trialName), fab).show()
                    activeQueueSize += 1
                    fabReactivate!!.visibility = View.INVISIBLE
                    setLoading(false)
                }
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
            }
        }

        // Fills the whole screen from the loaded habit. The loading indicator stays on until the
        // chart has been bound.
        override fun onHabitLoaded(habit: Habit?) {
            try {
                currentHabit = habit
                // For an active habit, exactly one of the complete and end buttons becomes
                // visible, as decided by canComplete.
                if (currentHabit!!.isActive()) {
                    fabComplete!!.visibility = if (currentHabit!!.canComplete()) View.VISIBLE else View.INVISIBLE
                    fabEnd!!.visibility = if (!currentHabit!!.canComplete()) View.VISIBLE else View.INVISIBLE
                }
                else if (0 == activeQueueSize && currentHabit!!.state > ActivityState.ACTIVE.value) {
                    // chance to reclaim name
                    val service = lbService!!
                    val userId = userAccount!!.userId
                    val habitName = currentHabit!!.name()
                    val callback = this
                    MainScope().launch {
                        service.loadHabitRetryName(callback, userId, habitName)
                    }
                }
                activityKind = ActivityKind.fromCode(currentHabit!!.kind)
                // All secondary labels use 80% of the base text size.
                val fontSize = WorkLifeUtils.getBaseTextSize(this@HabitBuilderActivity) * 0.8f
                tvHabitQuote!!.textSize = fontSize
                tvStatus!!.textSize = fontSize
                tvArea!!.textSize = fontSize
                tvEndReason!!.textSize = fontSize
                tvGraphTitle!!.textSize = fontSize
                tvHabitQuote!!.text = WorkLifeUtils.getRandomQuote(this@HabitBuilderActivity, R.array.habit_quotes)
                tvHabit!!.text = getString(R.string.fmt_habit_name, currentHabit!!.name())
                tvArea!!.text = activityKind!!.displayName(this@HabitBuilderActivity)
                val notes = currentHabit!!.endReason ?: ""
                tvEndReason!!.text = notes
                // The end reason row is removed from layout when there is no reason.
                tvEndReason!!.visibility = if (notes.isNotEmpty()) View.VISIBLE else View.GONE
                tvArea!!.setCompoundDrawableTintList(activityKind!!.tint(this@HabitBuilderActivity))
                updateStatus()
                setStatRow(R.id.iLinkedAct, R.string.label_daily_act, currentHabit!!.activityName(), fontSize)
                val durationLabel = currentHabit!!.durationLabel(this@HabitBuilderActivity)
                val totalDayCount = currentHabit!!.trackedDays()
                // The singular unit is used only for exactly one tracked day.
                val totalDays = getString(R.string.fmt_num_unit, totalDayCount,
                    getString(if (totalDayCount == 1) R.string.unit_day else R.string.unit_days))
                setStatRowText(delegate.findViewById<View>(R.id.iTotalDays)!!, durationLabel, totalDays,
                    WorkLifeUtils.getThemeColor(this@HabitBuilderActivity, android.R.attr.textColorPrimary), fontSize)
                // The second element of the range one day back is the cutoff. A record with zero
                // or negative points counts as missed only if it is dated before the cutoff, so a
                // record dated at or after it is not yet counted. Null entries in the list always
                // count as missed.
                val yesterday = TimeRange.TODAY.getRange(-1)
                val beforeToday = yesterday[1]
                val records = currentHabit!!.records
                val missedDays = if (null == records) {
                    0
                }
                else {
                    records.filter { it == null || (it.points <= 0 && it.dateTime < beforeToday) }.size
                }
                setStatRow(R.id.iMissedDays, R.string.label_missed_days,
                    WorkLifeUtils.getFmtRatio(this@HabitBuilderActivity, missedDays, currentHabit!!.trackedDays(),
                        R.string.unit_day, R.string.unit_days), fontSize)
                setStatRow(R.id.iHitDays, R.string.label_hit_days,
                    WorkLifeUtils.getFmtRatio(this@HabitBuilderActivity, currentHabit!!.hitDays(), currentHabit!!.trackedDays(),
                        R.string.unit_day, R.string.unit_days), fontSize)
                setStatRow(R.id.iHabitScore, R.string.label_habit_score, getString(R.string.label_user_ep,
                    currentHabit!!.score), fontSize)
                findViewById<TextView>(R.id.lbHabitPhase).textSize = fontSize
                val tvPhase = findViewById<TextView>(R.id.tvHabitPhase)
                tvPhase.textSize = fontSize
                tvPhase.text = currentHabit!!.phaseName(this@HabitBuilderActivity)
                // Phase colors: under 21 hit days the default color stays, 21 to 89 uses the light
                // positive color, and 90 and up uses the full one.
                val days = currentHabit!!.hitDays()
                if (days >= 21) {
                    tvPhase.setTextColor(getColor(if (days < 90)
                        R.color.colorPositiveLight else R.color.colorPositive))
                }
                // Both rings show hit days as a percentage of a milestone, 21 for the new-habit
                // ring and 90 for the permanent one. For example, 7 hit days give 33 and 8.
                pbNew!!.progress = Math.round(currentHabit!!.hitDays() * 100f / 21)
                pbPermanent!!.progress = Math.round(currentHabit!!.hitDays() * 100f / 90)
                tvDays!!.text = days.toString()
                tvExLabel!!.textSize = fontSize
                // The caption names the next milestone: 21 days until it is reached, then 90.
                val denomDuration = if (currentHabit!!.hitDays() >= 21)
                    90 else 21
                tvExLabel!!.text = getString(R.string.fmt_denom, denomDuration, getString(if
                    (denomDuration == 1) R.string.unit_day else R.string.unit_days))
                // The chart is bound after the stats, and the indicator is cleared only after both
                // are done.
                bindTrackedRecords()
                setLoading(false)
                // A reward earned before this load is shown right away.
                if (currentHabit!!.hasPendingReward()) {
                    showHabitReward()
                }
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
            }
        }

        // Stores the retry name and reveals the reactivation button. reactivateHabit reads the
        // name later.
        override fun onHabitName(newTrialName: String) {
            try {
                trialName = newTrialName
                fabReactivate!!.visibility = View.VISIBLE
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
            }
        }

        // Final reply to a claim started by rewardCallback. It only clears the loading flag, so
        // another claim can then pass the guard.
        override fun onRewardClaimed(gems: Int) {
            setLoading(false)
        }

        // Closes the screen with RESULT_OK. The CURR_GEMS extra is added only for a count of 0 or
        // more, so the -1 that endHabit sends when no account is known leaves it out.
        override fun onHabitClosed(gems: Int) {
            try {
                val i = Intent()
                if (gems >= 0) {
                    i.putExtra("CURR_GEMS", gems)
                }
                setResult(RESULT_OK, i)
                finish()
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
            }
        }
    }

    /**
     * Listener handed to the reward dialog. Only the claim event does anything.
     */
    private var rewardCallback: SleepCallback? = object: SleepCallback {
        override fun onCancelled() {
            /// noop
        }

        override fun onNote(note: String, code: Long) {
            // noop
        }

        override fun onClosing(isDestroying: Boolean) {
            // noop
        }

        override fun onProgress(previousXp: Int, previousGems: Long, elapsedMs: Long) {
            // noop
        }

        override fun onRewardClaimed(currentGems: Int) {
            try {
                val targetHabit = currentHabit
                // The claim goes out only if a reward is still pending and no other request is in
                // flight. The loading flag set here is cleared by habitCallback.onRewardClaimed.
                if (targetHabit != null && targetHabit.hasPendingReward() && !loading) {
                    setLoading(true)
                    val service = lbService!!
                    val callback = habitCallback
                    MainScope().launch {
                        // Here, this is the coroutine scope that MainScope starts on the main
                        // thread.
                        service.claimHabitReward(this, callback, targetHabit)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
            }
        }
    }

    companion object {
        const val NO_REQUEST_CODE = 0
    }

    /**
     * Builds a dashed horizontal marker for the Y axis, with dashes of 3 and gaps of 6. The line
     * and its label text share the same color.
     */
    private fun createLimitLine(value: Float, lineWidth: Int, lineColor: Int,
                        label: String?): LimitLine {
        val result = LimitLine(value, label)
        result.enableDashedLine(3f, 6f, 0f)
        result.lineColor = lineColor
        result.textColor = lineColor
        result.setLineWidth(lineWidth.toFloat())
        return result
    }

    /**
     * Rebuilds the chart from the habit's records. Each record gets a bar at its day index with
     * its duration as height. Each tracked day gets a status bubble near the top. Dashed lines
     * mark the target and the limit.
     */
    private fun bindTrackedRecords() {
        try {
            val combinedData = CombinedData()

            val dataSet = mutableListOf<BarEntry>()
            val trackedEntries = currentHabit?.records
            val trackedDuration = currentHabit?.trackedDays() ?: 0
            // tMax starts at the habit's limit and grows to the largest planned or actual
            // duration, so neither a bar nor the limit line reaches past the axis top.
            var tMax = currentHabit?.limit ?: 0 // rThreshhold
            // Maps a day index to its record so each bubble can carry that day's record. A later
            // record for the same day replaces the earlier one here, though both still get bars.
            val originDay = HashMap<Int, DayRecord?>()
            habitChart?.axisLeft?.let { leftAxis ->
                leftAxis.removeAllLimitLines()
                var minimumLine = createLimitLine(currentHabit!!.target.toFloat(), 4,
                    getColor(R.color.colorPositiveDark), WorkLifeUtils.getFmtDurHhMm(currentHabit!!.target))
                leftAxis.addLimitLine(minimumLine)
                val minLines = leftAxis.limitLines.size
                val ceilingLine = createLimitLine(currentHabit!!.limit.toFloat(), 3,
                    getColor(R.color.colorAccent), WorkLifeUtils.getFmtDurHhMm(currentHabit!!.limit))
                leftAxis.addLimitLine(ceilingLine)
                val ceilingLines = leftAxis.limitLines.size
            }
            // The day start of the habit's start time anchors day index 0. Without a start time
            // the anchor is 0.
            val firstDay = if (currentHabit!!.startTime > 0) WorkLifeUtils.getDayStartSeconds(currentHabit!!.startTime, 0) else 0L
            trackedEntries?.let {
                it.forEach { entry ->
                    entry?.let { record ->
                        if (record.plannedDuration > tMax) {
                            tMax = record.plannedDuration
                        }
                        if (record.duration > tMax) {
                            tMax = record.duration
                        }
                        val dayIndex = record.dayIndex(firstDay)
                        originDay[dayIndex] = record
                        dataSet.add(BarEntry(dayIndex.toFloat(), record.duration.toFloat()))
                    }
                }
            }
            val duration = BarDataSet(dataSet, getString(R.string.label_daily_dur))
            duration.color = getColor(R.color.colorPrimaryTrans)

            val barData = BarData(duration)
            // Each bar fills 0.4 of the one-unit slot a day has on the X axis.
            barData.barWidth = 0.4F
            duration.valueFormatter = durationFormatter

            // The axis top is 120% of tMax, rounded up to a whole step, and the bubbles sit 10% of
            // tMax below it. With tMax 3600, the raw 4320 rounds to 4800 and the bubbles sit at
            // 4440.
            val tCeiling = configureYAxisScale(((1 + 0.2) * tMax).roundToInt())
            val yOffset = (tMax * 0.2 / 2).roundToInt()
            // Days without a record get a bubble with null data. The label formatter leaves it
            // blank, and selecting it clears the description.
            val habitStatus = (0 until trackedDuration).map {
                BubbleEntry(
                    it.toFloat(), (tCeiling - yOffset).toFloat(), 0.6f, originDay[it]
                )
            }
            val status = BubbleDataSet(habitStatus, getString(R.string.label_daily_status))
            status.color = getColor(R.color.colorBackground)
            status.setDrawValues(true)
            status.valueTextSize = WorkLifeUtils.getBaseTextSize(this@HabitBuilderActivity) * 0.8f
            status.valueFormatter = bubbleLabelFormatter
            status.valueTextColor = getColor(R.color.colorPrimaryDark)
            status.setNormalizeSizeEnabled(false)

            val bubbleData = BubbleData()
            bubbleData.addDataSet(status)
            // CombinedData keeps bar and bubble data in separate slots, so the second setData adds
            // to the first rather than replacing it.
            combinedData.setData(barData)
            combinedData.notifyDataChanged()

            combinedData.setData(bubbleData)
            combinedData.notifyDataChanged()

            // Up to 7 tracked days keep the 7-day range set in setupChart. With 3 days, the axis
            // still spans -0.5 to 6.5.
            if (trackedDuration > 7) { // show 1 week initially
                configureXAxisRange(trackedDuration)
            }
            habitChart?.data = combinedData
            habitChart?.invalidate() // redraw
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, logTag)
        }
    }

    /**
     * Sizes the progress rings and the chart from the screen, and sets the axes, legend and
     * selection listener once, before any data exists.
     */
    private fun setupChart() {
        try {
            val displayMetrics = WorkLifeUtils.getDisplayMetrics(this@HabitBuilderActivity)

            // permanent habit progress
            val statsHeight = (displayMetrics.widthPixels * 0.45).roundToInt()
            // On a 1080-pixel-wide screen, the permanent rings are 486 pixels square and the
            // new-habit rings 324.
            val rewardHeight = statsHeight * 2 / 3
            pbPermanentBG?.layoutParams?.let { params ->
                params.height = statsHeight
                params.width = statsHeight
            }
            pbPermanent?.layoutParams?.let { params ->
                params.height = statsHeight
                params.width = statsHeight
            }
            pbNewBG?.layoutParams?.let { params ->
                params.height = rewardHeight
                params.width = rewardHeight
            }
            pbNew?.layoutParams?.let { params ->
                params.height = rewardHeight
                params.width = rewardHeight
            }

            // chart
            habitChart = findViewById(R.id.chartHabit)
            habitChart?.let { chart ->
                val layoutParams = chart.layoutParams
                // The chart is at least a third of the screen height and at least two thirds of
                // its width tall. On 1080 by 2340, that is max(780, 720) = 780 pixels.
                layoutParams.height = max(displayMetrics.heightPixels / 3, displayMetrics.widthPixels * 2 / 3)
                chart.isHighlightPerDragEnabled = true
                chart.setDrawBorders(true)
                chart.setBorderColor(getColor(R.color.colorBackgroundDark))
                chart.description.text = ""
                chart.description.textColor = getColor(R.color.colorPrimaryDark)
                // The description uses 0.64 of the base size, smaller than the other chart text.
                chart.description.textSize = WorkLifeUtils.getBaseTextSize(this@HabitBuilderActivity) * 0.8f * 0.8f
                chart.setOnChartValueSelectedListener(selectionListener)
                chart.axisRight.isEnabled = false
            }
            habitChart?.legend?.let { legend ->
                legend.isEnabled = true
                legend.setDrawInside(false)
                // Limit lines are not data sets and get no legend entry of their own, so these
                // extra entries stand in for them with matching colors.
                val lMin = LegendEntry(getString(R.string.label_target), Legend.LegendForm.LINE, Float.NaN, Float.NaN,
                    null, getColor(R.color.colorPositiveDark))
                val lMax = LegendEntry(getString(R.string.label_limit), Legend.LegendForm.LINE, Float.NaN, Float.NaN,
                    null, getColor(R.color.colorAccent))
                legend.setExtra(arrayOf(lMin, lMax))
            }
            habitChart?.axisLeft?.let { leftAxis ->
                leftAxis.setDrawGridLines(false)
                leftAxis.isGranularityEnabled = true
                leftAxis.axisMinimum = 0f // y starts at 0
                leftAxis.valueFormatter = durationFormatter
                leftAxis.textColor = WorkLifeUtils.getThemeColor(this@HabitBuilderActivity, android.R.attr.textColorSecondary)
                leftAxis.setDrawLimitLinesBehindData(true)
                // Placeholder scale until records are bound: 7200 seconds gives 4 half-hour steps.
                configureYAxisScale(2 * 3600)
            }
            habitChart?.xAxis?.let { xAxis ->
                xAxis.position = XAxis.XAxisPosition.TOP
                xAxis.setDrawGridLines(false)
                xAxis.setDrawGridLinesBehindData(true)
                xAxis.setDrawLabels(true)
                xAxis.granularity = 1f
                xAxis.isGranularityEnabled = true
                xAxis.textColor = WorkLifeUtils.getThemeColor(this@HabitBuilderActivity, android.R.attr.textColorPrimary)
                xAxis.textSize = WorkLifeUtils.getBaseTextSize(this@HabitBuilderActivity) * 0.8f
                xAxis.valueFormatter = dateFormatter
                // Default week-wide X range before data arrives.
                configureXAxisRange(7)
            }
        } catch (e: Exception) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
        }
    }

    /**
     * Spans the X axis over tLength days with each integer day index centered in its slot. The
     * visible window is fixed at exactly 7 days by equal minimum and maximum, so longer histories
     * are reached by scrolling. With 30 days, the axis runs from -0.5 to 29.5.
     */
    private fun configureXAxisRange(tLength: Int) {
        val xMax = tLength - 0.5f
        habitChart?.xAxis?.let { xAxis ->
            xAxis.axisMinimum = -0.5f
            xAxis.axisMaximum = xMax
            xAxis.setLabelCount(tLength)
        }
        habitChart?.setVisibleXRangeMaximum(7f)
        habitChart?.setVisibleXRangeMinimum(7f)
        if (tLength > 7) { // show 1 week initially
            habitChart?.let { chart ->
                // scroll the view to the most recent week
                // This is the first index of the final seven days. With 30 tracked days it is 23,
                // leaving days 23 to 29 in view.
                chart.moveViewToX((tLength - 7).toFloat())
            }
        }
    }

    /**
     * Picks the first step, from 10 minutes, 30 minutes and 1 hour, at which tRaw needs fewer than
     * maxSteps steps (rounded up). It then sets the axis top to that many whole steps. Example:
     * tRaw 8640 needs 15 ten-minute steps, so 30-minute steps are tried; 5 of those make the top
     * 9000, with 6 labels. Above 9 half-hour steps, the hourly step is used however many steps
     * result.
     */
    private fun configureYAxisScale(tRaw: Int): Int {
        var stepTime = stepSmall // round to x minute steps
        if (ceil(tRaw.toFloat() / stepTime) >= maxSteps) {
            stepTime = stepMedium // round to 1/2 hour steps
            if (ceil(tRaw.toFloat() / stepTime) >= maxSteps) {
                stepTime = stepLarge // round to 1 hour steps
            }
        }
        val tStep = stepTime 
        val stepCount = ceil(1F * tRaw / tStep).toInt() // used as label count NOT step count
        val left = habitChart?.axisLeft
        left?.let {
            it.granularity = tStep.toFloat()
            it.axisMaximum = tStep * stepCount + 0f
            // Forcing the count places a label exactly at each step from 0 to the top.
            it.setLabelCount(stepCount + 1, true)
        }
        return tStep * stepCount // will match the Y-axis label
    }

    /**
     * Opens the reward dialog when the habit reports at least two amounts with a positive sum; the
     * second amount is gems. A habit in the FORMED state gets the new-habit title and badge, and
     * any other state gets the permanent-habit title and medal. Positive gems are added to the
     * account right after the dialog is opened, before any claim.
     */
    private fun showHabitReward() {
        try {
            var title = getString(R.string.title_permanent_habit_reward)
            val message = getString(R.string.msg_detailed_habit)
            val rewards = currentHabit!!.rewardAmounts()
            if (rewards.size >= 2 && (rewards[0] + rewards[1] > 0)) {
                var resXp = R.drawable.ic_levelup_medal
                if (currentHabit!!.state == ActivityState.FORMED.value) {
                    title = getString(R.string.title_new_habit_reward)
                    resXp = R.drawable.ic_badge
                }
                showRewardDialog(title, message, resXp, R.drawable.ic_victory, rewards[0].toFloat(), rewards[1], rewardCallback)
                if (rewards[1] > 0) {
                    addGems(rewards[1])
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
        }
    }

    /**
     * Fills an included row, found by its ID, with a label from a string resource, in the primary
     * text color.
     */
    private fun setStatRow(relativeId: Int, titleId: Int, value: String?, labelSize: Float) {
        setStatRowText(delegate.findViewById<View>(relativeId)!!, getString(titleId), value,
            WorkLifeUtils.getThemeColor(this@HabitBuilderActivity, android.R.attr.textColorPrimary),
            labelSize)
    }

    /**
     * A null value hides the row from layout. Otherwise the label takes the secondary theme color
     * and the value takes the given one.
     */
    private fun setStatRowText(view: View, label: String, value: String?, color: Int, labelSize: Float) {
        try {
            if (value != null) {
                val labelView = view.findViewById<TextView>(R.id.tvLabel)
                val data = view.findViewById<TextView>(R.id.tvData)
                labelView.textSize = labelSize
                data.textSize = labelSize
                labelView.setTextColor(WorkLifeUtils.getThemeColor(this@HabitBuilderActivity, android.R.attr.textColorSecondary))
                data.setTextColor(color)
                labelView.text = label
                data.text = value
                view.visibility = View.VISIBLE
            }
            else {
                view.visibility = View.GONE
            }
        } catch (e: Exception) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
        }
    }

    private fun updateStatus() {
        // Maps the numeric state code to its display label.
        val status = ActivityState.fromCode(currentHabit!!.state)
        tvStatus!!.text = status.label(this@HabitBuilderActivity)
    }

    override fun loadData() {
        try {
            // The reply lands in habitCallback.onHabitLoaded. A missing service or account raises
            // an exception that is logged, and the indicator set in onCreate stays on.
            lbService!!.getHabit(userAccount!!.userId, habitId, habitCallback)
        } catch (e: Exception) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
        }
    }

    private fun setLoading(isLoading: Boolean) {
        loading = isLoading
        // INVISIBLE rather than GONE, so the layout does not shift when the indicator toggles.
        pbLoading!!.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_habit_builder)
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // All inputs come from a nested bundle under the key bundle. Without it, the account
            // is null and both counts default to 0.
            val inputs = intent.getBundleExtra("bundle")
            userAccount = inputs?.getParcelable("Full_User_Account")
            habitId = inputs?.getInt("Habit_ID") ?: 0
            activeQueueSize = inputs?.getInt("Habit_Ative_Q_Size") ?: 0
            pbLoading = findViewById(R.id.pbLoading)
            pbNew = findViewById(R.id.pbNew)
            pbNewBG = findViewById(R.id.pbNewBG)
            pbPermanent = findViewById(R.id.pbPermanent) // defined before setupchart()
            pbPermanentBG = findViewById(R.id.pbPermanentBG) // defined before setupchart()
            tvDays = findViewById(R.id.tvDays)
            tvExLabel = findViewById(R.id.tvExLabel)
            tvHabitQuote = findViewById(R.id.tvHabitQuote)
            tvHabit = findViewById(R.id.tvHabit)
            tvArea = findViewById(R.id.tvArea)
            tvStatus = findViewById(R.id.tvStatus)
            tvGraphTitle = findViewById(R.id.tvGraphTitle)
            tvEndReason = findViewById(R.id.tvEndReason)
            fabEnd = findViewById(R.id.fabEnd)
            fabComplete = findViewById(R.id.fabComplete)
            fabReactivate = findViewById(R.id.fabReactivate)

            // background image per remote config setting
            try {
                // The background is removed only when the flag is false. A config error is logged
                // and the layout keeps its background.
                val loadBgImg = remoteConfig!!.getBoolean("wlb_rcf_bg_img")
                val mainLayout = findViewById<ViewGroup>(R.id.lMain)
                if (!loadBgImg) {
                    mainLayout.background = null
                }
            } catch (rcErr: Exception) {
                WorkLifeUtils.logError(logTag, ": ${rcErr.message}")
            }

            // FAB
            fabEnd?.visibility = View.INVISIBLE
            fabComplete?.visibility = View.INVISIBLE
            fabReactivate?.visibility = View.INVISIBLE
            // pbLoading must already be bound because setLoading dereferences it. setupChart runs
            // before any data so the axes are ready for bindTrackedRecords.
            setLoading(true)
            setupChart()
            fabEnd?.setOnClickListener(EndHabitClickListener(this))
            fabComplete?.setOnClickListener(CompleteHabitClickListener(this))
            fabReactivate?.setOnClickListener(ReactivateHabitClickListener(this))
            currentActivity = this
        } catch (e: Exception) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            menuInflater.inflate(R.menu.menu_habit_builder, menu)
        } catch (e: Exception) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
        }
        return true
    }

    override fun onDestroy() {
        // Releases the activity's references to the account, habit, callbacks, formatters and
        // views, and resets the chart's static pools. super.onDestroy sits in finally so it runs
        // even if clearing fails.
        try {
            currentActivity = null
            resetStaticCaches()
            currentHabit = null
            userAccount = null
            habitCallback = null
            rewardCallback = null
            durationFormatter = null
            dateFormatter = null
            selectionListener = null
            bubbleLabelFormatter = null
            pbLoading = null
            pbNew = null
            pbPermanent = null
            pbNewBG = null
            pbPermanentBG = null
            tvDays = null
            tvExLabel = null
            tvHabitQuote = null
            tvHabit = null
            tvArea = null
            tvStatus = null
            tvEndReason = null
            tvGraphTitle = null
            habitChart = null
            fabComplete = null
            fabEnd = null
        } catch (e: Exception) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
        } finally {
            super.onDestroy()
        }
    }

    // replaces the static pools of the chart's viewport jobs with fresh ones
    private fun resetStaticCaches() {
        try {
            // Jobs taken from these pools are handed the chart in configureXAxisRange, and the
            // pools live in static fields that outlast this activity, so swapping in fresh pools
            // drops those references. The field is looked up by the name "pool"; if the lookup fails,
            // the exception is logged and destroy carries on.
            val moveJobPool = MoveViewJob::class.java.getDeclaredField("pool")
            // A private static field needs accessibility turned on and is set with a null
            // instance.
            moveJobPool.isAccessible = true
            // Each new pool starts with capacity 2 and a template job built with null chart and
            // view references.
            moveJobPool.set(null, ObjectPool.create(2, MoveViewJob(null, 0f, 0f, null,
                null)))
            val zoomJobPool = ZoomJob::class.java.getDeclaredField("pool")
            zoomJobPool.isAccessible = true
            zoomJobPool.set(null, ObjectPool.create(2, ZoomJob(null, 0f, 0f, 0f, 0f,
                null, null, null)))
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, logTag)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // Does nothing until a habit is loaded. Otherwise it opens HabitActivity with the
            // account and habit in a nested bundle, then falls through to the superclass.
            R.id.miReview -> {
                currentHabit?.let { habit ->
                    try {
                        val intent = Intent(this@HabitBuilderActivity, HabitActivity::class.java)
                        val outBundle = Bundle()
                        outBundle.putParcelable("Full_User_Account", userAccount)
                        outBundle.putParcelable("Habit", habit)
                        intent.putExtra("bundle", outBundle)
                        startActivity(intent)
                    } catch (e: Exception) {
                        ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils, logTag)
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /** Adds the reward's gems to the account the list gets back. */
    private fun addGems(gems: Int) {
        // Without an account nothing changes. The result replaces any earlier one: with 100 gems
        // and a reward of 15, it carries CURR_GEMS = 115.
        val account = userAccount ?: return
        account.gemstones += gems
        setResult(RESULT_OK, Intent().putExtra("CURR_GEMS", account.gemstones))
    }

    /** Completes the habit (fabComplete): ended now, it is formed or permanent and its reward waits. */
    fun completeHabit() {
        val habit = currentHabit ?: return
        // The reply goes to habitCallback.onHabitEnded, which shows a pending reward or closes the
        // screen.
        setLoading(true)
        lbService?.endHabit(habit, habitCallback)
    }

    /** Ends the habit before it is formed (fabEnd) and goes back to the list. */
    fun endHabit() {
        val habit = currentHabit ?: return
        setLoading(true)
        // A separate callback ignores the ended habit and closes through onHabitClosed with the
        // current gem count, or -1 when no account is loaded.
        lbService?.endHabit(habit, object : HabitCallback {
            override fun onHabitEnded(habit: Habit?) {
                habitCallback?.onHabitClosed(userAccount?.gemstones ?: -1)
            }
        })
    }

    /** Retries the ended habit under its trial name: a new statement, activated for 20 gems. */
    fun reactivateHabit() {
        val habit = currentHabit ?: return
        val account = userAccount ?: return
        // The same 20 is checked here and passed to activateHabit. The new gem total arrives in
        // onHabitActivated.
        if (account.gemstones < 20) {
            WorkLifeUtils.makeSnackbar(fabReactivate, R.string.msg_habit_insufficent_gems).show()
            return
        }
        // Only the statement fields and linked activity are copied; state, records and score are
        // not.
        val retry = Habit(account.id)
        retry.name = trialName
        retry.purpose = habit.purpose
        retry.outcome = habit.outcome
        retry.aid = habit.aid
        retry.actId = habit.actId
        retry.actName = habit.actName
        setLoading(true)
        lbService?.activateHabit(retry, 20, true, habitCallback)
    }
}
