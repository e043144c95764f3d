/*
 * Shows habit cards in a RecyclerView with ad rows mixed in. submitHabits wraps each habit in a
 * HabitListItem keyed by its id and stores the habit-only list in items. submitListAndAds then
 * builds a merged copy with entries from ads on a background coroutine and submits it on the main
 * thread. getItemViewType marks Habit payloads as type 1 and everything else as type 0, and the
 * create and bind methods route each type to HabitViewHolder or the ad holder. The count and
 * top-habit queries read items, so ad rows never affect them.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.worklifebalance.R
import unnamed.ItemHabitBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.ceil
import kotlin.math.max
import androidx.recyclerview.widget.ListAdapter as DiffListAdapter
import com.google.android.ads.nativetemplates.NativeTemplateStyle as AdStyle
import unnamed.ErrorLogger as ExceptionLogger
import unnamed.HabitLogEntry as DayRecord
import unnamed.NativeAdHolder as AdViewHolder

/** The habit or ad a row shows. */
private val HabitListItem.habit: Any? get() = payload

/**
 * Diffing is done by DiffCallback, and the adapter's current list is the merged habit-and-ad list.
 */
class HabitRVAdapter(
    private val mContext: Context,
    private val mListener: HabitListener,
    private val adStyle: AdStyle
) :
    DiffListAdapter<HabitListItem, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Stays null until submitHabits runs, and while it is null submitListAndAds submits nothing.
     */
    @JvmField
    var items: List<HabitListItem>? = null //The habit items, without ads
    /**
     * Ads are picked from this list in turn by block index, so one ad may appear several times.
     */
    @JvmField
    val ads: MutableList<HabitListItem> = mutableListOf()

    /**
     * These codes must match the check in onCreateViewHolder: 1 creates a HabitViewHolder and any
     * other value creates an ad holder.
     */
    override fun getItemViewType(position: Int): Int {
        val pHabit = getItem(position)?.habit as? Habit
        if (pHabit != null) return 1 //Habit item, otherwise an ad
        return 0
    }

    /**
     * The holder's class, set by the view type, decides which bind runs and what it gets.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val hli = getItem(i)
        when (holder) {
            is AdViewHolder -> {
                holder.bind(hli, adStyle)
            }

            is HabitViewHolder -> {
                holder.bind(hli, mContext, mListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        if (i == 1) {
            val bind = ItemHabitBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            return HabitViewHolder(bind)
        } else {
            return AdViewHolder.create(parent)
        }
    }

    /**
     * itemCount checks the merged list, but the habit is read from items, so an ad at position 0
     * cannot be returned. If the first habit is not active, the result is null even when later
     * habits are active.
     */
    fun getFirstVisibleHabit() : Habit? {
        val hab = if (itemCount > 0) {
            items?.getOrNull(0)?.habit as? Habit?
        }
        else null
        return if (hab != null && hab.isActive()) hab
        else null
    }

    /**
     * Gives 0 when items is null.
     */
    fun getActiveHabitCount(): Int {
        return items?.filter { (it.habit as? Habit)?.isActive() == true }?.size ?: 0
    }

    /**
     * Relies on state codes being ordered, so every code below ACTIVE counts as not yet started.
     */
    fun getPreActiveHabitCount(): Int {
        return items?.mapNotNull { it.habit as? Habit }
            ?.filter { it.state < ActivityState.ACTIVE.code }
            ?.size ?: 0
    }

    /** The names HabitsActivity and NativeAdsLoader use. */
    fun getTopHabit(): Habit? = getFirstVisibleHabit()
    fun countVisibleHabits(): Int = getActiveHabitCount()
    fun countInactiveHabits(): Int = getPreActiveHabitCount()
    fun refresh() = submitListAndAds()
    /**
     * This is the same list object as ads, so an entry added through either name is used by the
     * next merge.
     */
    @JvmField
    val pendingAds: MutableList<HabitListItem> = ads

    /**
     * Replaces the whole habit list and re-merges ads straight away.
     */
    fun submitHabits(list: List<Habit>) {
        items = list.map { HabitListItem(it.id.toString(), it) }.toMutableList()
        submitListAndAds()
    }

    /**
     * The merge works on a copy, so items keeps only habits.
     */
    fun submitListAndAds() {
        try {
            val list = items
            if (list != null) {
                CoroutineScope(Dispatchers.Default).launch {
                    val merged = list.toMutableList()
                    // Ads go after the first habit of each block of five, working from the last
                    // block back so earlier insert positions are not shifted. With 12 habits there
                    // are 3 blocks, and ads go in at 11, then 6, then 1, giving h0, ad, h1–h5, ad,
                    // h6–h10, ad, h11. With two ads, blocks 2, 1 and 0 use ads[0], ads[1] and
                    // ads[0].
                    if (list.size >= 1 && ads.isNotEmpty()) {
                        //Insert an ad after the first habit of each block of five, starting from the last block
                        for (block in ceil(merged.size * 1.0 / 5).toInt() - 1 downTo 0) {
                            val pos = block * 5 + 1
                            if (pos <= merged.size) {
                                merged.add(pos, ads[block % ads.size])
                            }
                        }
                    } else if (ads.isNotEmpty() && list.isEmpty()) {
                        // An empty habit list still shows one ad.
                        merged.add(ads[0])
                    }
                    // submitList runs on the main thread, after the merge done on
                    // Dispatchers.Default.
                    withContext(Dispatchers.Main) {
                        submitList(merged)
                    }
                }
            }
        } catch (e: Exception) {
            // Logs any exception thrown while the coroutine is being launched.
            ExceptionLogger.log(
                e,
                "submitListAndAds: ",
                WorkLifeUtils,
                "WLBalance.HabRvAdp"
            )
        }
    }

    /***************************************************************************
     ************ ViewHolders
     ***************************************************************************/

    class HabitViewHolder(private val binding: ItemHabitBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Every section is hidden first and shown again only as the state allows, so a recycled
         * card never keeps views from the habit it showed before.
         */
        fun bind(item: HabitListItem, ctx: Context, lsnr: HabitListener) {
                try {
                    val hab = item.habit as? Habit
                    if (hab != null) {
                    binding.btnReward.isClickable = false
                    val minTextSize = WorkLifeUtils.getSmallTextSizeSp(ctx)
                    // Secondary text is set to 80% of the small text size.
                    val k = minTextSize * 0.8F
                    val kind = ActivityKind.fromCode(hab.kind)
                    val state = ActivityState.fromCode(hab.state)
                    val daysActive = hab.getDaysActive()
                    binding.tvHabit.text = hab.name
                    binding.tvArea.apply {
                        setCompoundDrawableTintList(kind.tint(ctx))
                        text = kind.label(ctx)
                    }
                    binding.tvAct.text = hab.actName

                    binding.tvStatus.text = state.label(ctx)
                    binding.llSum.visibility = View.GONE
                    binding.llBehavior.visibility = View.GONE
                    binding.llActions.visibility = View.GONE
                    binding.tvCurrStage.visibility = View.GONE

                    // The reward button is shown or hidden here but stays non-clickable.
                    binding.btnReward.visibility =
                        if (hab.hasPendingReward()) View.VISIBLE else  View.GONE

                    //Clear the day status views of the vgBehavior ViewGroup
                    binding.llBehavior.removeAllViews()

                    binding.ivImage.visibility = if (hab.isActive()) View.VISIBLE else View.GONE

                    // Before ACTIVE, the card shows only the date of the last update.
                    if (hab.state < ActivityState.ACTIVE.code) {
                        //Before activation: show the start date only
                        binding.tvDates.text = WorkLifeUtils.formatDateUser(hab.updDttm)
                    } else {
                        //If active+
                        binding.tvDates.text = hab.getDatesLabel(ctx)
                        binding.tvCurrStage.text = hab.phaseName(ctx)
                        binding.tvDayNum.text = daysActive.toString()
                        // Uses the singular unit only when the count is exactly 1.
                        binding.tvDayEx.text = ctx.getString(if(daysActive==1) R.string.unit_day else R.string.unit_days)
                        binding.tvScore.text = hab.score.toString()

                        binding.llSum.visibility = View.VISIBLE

                        // Only the exact ACTIVE state gets the behavior row and action buttons.
                        // Later states show only the summary.
                        if (hab.state == ActivityState.ACTIVE.code) {
                            //If currently active
                            binding.llBehavior.visibility = View.VISIBLE
                            binding.llActions.visibility = View.VISIBLE
                            binding.tvCurrStage.visibility = View.VISIBLE

                            addBehaviorStatuses(
                                binding.llBehavior,
                                hab,
                                ctx,
                                k
                            )

                            binding.btnAddPast.setOnClickListener(PastActListener(lsnr, hab))
                            binding.btnStartAct.setOnClickListener(StartActListener(lsnr, hab))
                        }
                    }
                    // The card click listener is set for every habit state, unlike the action
                    // buttons.
                    binding.root.setOnClickListener(CardClickListener(lsnr, hab))

                    // When k is not positive, the sizes from the layout are kept.
                    if (k > 0) {
                        //Adjust other text
                        binding.tvAct.textSize = k
                        binding.tvDates.textSize = k
                        binding.tvDayEx.textSize = k
                        binding.tvCurrStage.textSize = k
                    }

                    //Completed and formed habits are shown checked
                    binding.root.isChecked =
                        ((hab.state == ActivityState.COMPLETE.code) || (hab.state == ActivityState.FORMED.code))
                    }
                } catch (e: Exception) {
                    ExceptionLogger.log(
                        e,
                        "ViewHolder.bind: ",
                        WorkLifeUtils,
                        "WLBalance.HabRvAdp"
                    )
                }
            }

        /**
         * i is the day offset from today: 0 is today, negative values are past days and positive
         * values are future days. When sep is true, a weight-1 spacer is added first so the day
         * labels spread evenly across the row.
         */
        fun addDayStatus(
            vg: ViewGroup,
            dayLog: DayRecord?,
            ctx: Context,
            i: Int,
            fSize: Float,
            sep: Boolean
        ) {
            if (sep) {
                val v = View(ctx)
                v.layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1F //Weight
                )
                vg.addView(v)
            }
            val tv = View.inflate(ctx, R.layout.item_status, null) as TextView
            tv.text = WorkLifeUtils.formatDayLabel(WorkLifeUtils.getRangeCalendar(TimeRange.TODAY, i))
            tv.textSize = fSize
            // Only today and past days get a status icon; future days show just their label.
            if (i <= 0) {
                var stat = if ((dayLog != null) && (dayLog.hits > 0)) DayStatus.HIT
                else DayStatus.MISSED
                //Today is not over yet: show a missed status as unknown
                if (stat.code == DayStatus.MISSED.code && i > -1)
                    // Only i == 0 reaches this point, so a past day with no hits stays MISSED
                    // while today without hits shows UNKNOWN.
                    stat = DayStatus.UNKNOWN
                tv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    WorkLifeUtils.getDrawable(ctx, stat.iconRes)
                )
            }
            vg.addView(tv)
        }

        /**
         * Builds a row of seven day cells. startDay = max(-daysActive, -7) + 1, and logs are
         * looked up by the same offset. With 3 days active, startDay is -2, so days -2 to 0 come
         * from logs and rangeTo is 5, adding future days 1 to 4. With 10 days active, startDay is
         * -6, giving days -6 to 0 and no future days.
         */
        fun addBehaviorStatuses(
            vgBehavior: ViewGroup,
            hab: Habit,
            context: Context,
            fSize: Float // Size of the day text
        ) {
            try {
                //Load day logs
                val dayLogs = hab.getLogs(7)
                //Build daily statuses
                val startDay = max(-hab.getDaysActive(), -7) + 1
                addDayStatus(
                    vgBehavior,
                    dayLogs[startDay],
                    context,
                    startDay,
                    fSize,
                    false
                ) //The first day without delimiter
                for (i in startDay + 1..0) {
                    addDayStatus(vgBehavior, dayLogs[i], context, i, fSize, true)
                }
                if (hab.getDaysActive() < 7) {
                    val rangeTo = startDay + 7
                    // Only adds cells when there is at least one future day to show.
                    if (1 < rangeTo) { //Add for the future days
                        for (i in 1..<rangeTo) {
                            addDayStatus(vgBehavior, null, context, i, fSize, true)
                        }
                    }
                }

            } catch (e: Exception) {
                // Any failure is logged, and the row keeps whatever cells were added before it.
                ExceptionLogger.log(e, ": ", WorkLifeUtils, "WLBalance.HabRvAdp")
            }
        }
    }

}
