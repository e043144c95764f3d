/*
 * Each status carries its stored code plus the icon, text and colour that the day views show.
 */
package unnamed

import com.beltevan.worklifebalance.R

/** How a day of an active habit went: its act met the target (HIT), did not (MISSED), or today, not known yet. */
enum class DayStatus(@JvmField val code: Int, @JvmField val iconRes: Int, @JvmField val resName: Int, @JvmField val colorRes: Int) {
    /**
     * UNKNOWN uses the same colour as the all-areas choice.
     */
    UNKNOWN(0, R.drawable.ic_day_unknown, R.string.stat_day_unknown, R.color.area_all),
    HIT(1, R.drawable.ic_done_small, R.string.stat_day_hit, R.color.colorPositive),
    MISSED(2, R.drawable.ic_day_missed, R.string.stat_day_missed, R.color.colorAccent)
}
