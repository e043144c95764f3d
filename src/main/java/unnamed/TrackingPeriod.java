package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.beltevan.worklifebalance.R;

import java.util.Calendar;

import kotlin.math.MathKt;

/**
 * Defines the unit (daily, weekly, monthly) and related metadata used
 * for habit targets and balance tracking logic throughout the app.
 */
public enum TrackingPeriod {
    NONE(
            0, 0,
            0, 0,
            "", "+0 day"
    ),
    DAILY(
            R.string.habit_freq_daily, R.string.balance_freq_daily,
            1, 30,
            "%Y-%m-%d", "+0 day"),
    WEEKLY(
            R.string.habit_freq_weekly, R.string.balance_freq_weekly,
            7, 26,
            "%Y-%W", "+1 day"),
    MONTHLY(
            R.string.habit_freq_monthly, R.string.balance_freq_monthly,
            30, 12,
            "%Y-%m", "+0 day");


    public final int position, nameRes, balanceRes, periodCount, periodDays;
    public final String dateFormat;
    public final String dayOffset;
    public static final PeriodResolver resolver = new PeriodResolver();

    /**
     * Parameters run name, balance, days, count, so DAILY gets periodDays 1 and periodCount 30.
     */
    TrackingPeriod(int name, int balance, int days, int count, String format, String offset) {
        nameRes = name;
        balanceRes = balance;
        periodDays = days;
        periodCount = count;
        // The switches and fromIndex below match on these ordinals (WEEKLY 2, MONTHLY 3), so
        // reordering the constants changes their behaviour.
        position = ordinal();
        dateFormat = format;
        dayOffset = offset;
    }

    /**
     * Localized label for the period, used in UI elements like spinners.
     *
     * @param context Context to resolve strings.
     * @return the localized period label (e.g., "daily").
     */
    public String getLabel(Context context) {
        return context.getString(nameRes);
    }

    /**
     * Localized label used in balance tracking.
     * @param context Context to resolve strings.
     * @return the localized period label.
     */
    public String getBalanceLabel(Context context) {
        return context.getString(balanceRes);
    }

    /**
     * Returns today's range with its start moved back by periodCount periods.
     *
     * @return array of two Longs [start, end] in seconds for balance fetch.
     */
    public Long[] getCurrentRange() {
        Long[] range = TimeRange.getRangeWithDefault(TimeRange.TODAY, 0, 1, null);
        long current = getPeriodStart(range[0]).getTimeInMillis() / 1000;
        // Only range[0] moves. For example, WEEKLY goes back 26 weeks from this week's start, and
        // the end is left as returned.
        Calendar lastDay = switch (position) {
            case 2 -> WorkLifeUtils.INSTANCE.getWeekStart(current, -periodCount);
            case 3 -> WorkLifeUtils.INSTANCE.getMonthStart(current, -periodCount);
            default -> WorkLifeUtils.INSTANCE.getDayStart(current, -periodCount);
        };
        range[0] = lastDay.getTimeInMillis() / 1000;
        return range;
    }

    /**
     * Normalizes a timestamp to the appropriate period boundary.
     *
     * @param InputTime timestamp in seconds.
     * @return the start of the period containing the timestamp.
     */
    public Calendar getPeriodStart(long InputTime) {
        return switch (position) {
            case 2 -> WorkLifeUtils.INSTANCE.getWeekStart(InputTime, 0);
            case 3 -> WorkLifeUtils.INSTANCE.getMonthStart(InputTime, 0);
            default -> WorkLifeUtils.INSTANCE.getDayStart(InputTime, 0);
        };
    }

    /**
     * Returns the number of periods between the given minimum and the
     * given timestamp.
     *
     * @param calMin minimum date reference.
     * @param now current timestamp (seconds).
     * @return the rounded periods difference.
     */
    public int periodsBetween(Calendar calMin, long now) {
        // calMin is used as given; only now is snapped to a period start.
        Calendar calMax = getPeriodStart(now);
        int out;
        if (position == TrackingPeriod.MONTHLY.position) {
            // Counts calendar months rather than elapsed days. For example, March 2023 to January
            // 2024 gives 2024*12+0 - (2023*12+2) = 10.
            out = calMax.get(Calendar.YEAR) * 12 + calMax.get(Calendar.MONTH) - calMin.get(Calendar.YEAR) * 12 - calMin.get(Calendar.MONTH);
        } else {
            // Rounding absorbs daylight-saving shifts. For example, 167 hours across a spring
            // change is 6.96 days and rounds to 7.
            float daysBetween = (calMax.getTimeInMillis() - calMin.getTimeInMillis()) * 1f / (1000 * 60 * 60 * 24);
            out = MathKt.roundToInt(daysBetween);
        }
        if (position == TrackingPeriod.WEEKLY.position) {
            // Weekly values first take the day branch, then divide by 7. For example, 14 days
            // gives 2.
            out = MathKt.roundToInt((out * 1f) / 7);
        }
        return out;
    }

    public static final class PeriodResolver {

        /**
         * Any index other than WEEKLY's or MONTHLY's, including NONE's 0, yields DAILY.
         */
        public TrackingPeriod fromIndex(int index) {
            if (index == WEEKLY.position) return WEEKLY;
            if (index == MONTHLY.position) return MONTHLY;
            return DAILY;
        }

        public TrackingPeriod readHabitFrequency(Context context) {
            TrackingPeriod habFreq = TrackingPeriod.WEEKLY; // weekly by default
            try {
                String habFreqPrefs = PreferenceManager.getDefaultSharedPreferences(context).getString
                        ("pref_habit_tracker", context.getString(R.string.pref_def_habit_freq));
                if (habFreqPrefs != null) {
                    // The stored value is compared with the label in the current locale, so a
                    // value saved under another language, or any non-matching value, leaves
                    // WEEKLY.
                    if (habFreqPrefs.compareTo(DAILY.getLabel(context)) == 0)
                        habFreq = TrackingPeriod.DAILY;
                    else if (habFreqPrefs.compareTo(MONTHLY.getLabel(context)) == 0)
                        habFreq = TrackingPeriod.MONTHLY;
                }

            } catch (Exception e) {
                // After logging, any failure returns the WEEKLY default.
                ErrorLogger.logError(e, WorkLifeUtils.INSTANCE, "WLBalance.EHabFreq");
            }
            return habFreq;
        }

        public TrackingPeriod readBalanceFrequency(Context context) {
            TrackingPeriod habFreq = TrackingPeriod.WEEKLY; // weekly by default
            try {
                String habFreqPrefs = PreferenceManager.getDefaultSharedPreferences(context).getString
                        ("pref_balance_tracker", context.getString(R.string.pref_def_balance_freq));
                if (habFreqPrefs != null) {
                    // Matches against the balance labels, not the habit labels used in
                    // readHabitFrequency.
                    if (habFreqPrefs.compareTo(DAILY.getBalanceLabel(context)) == 0)
                        habFreq = TrackingPeriod.DAILY;
                    else if (habFreqPrefs.compareTo(MONTHLY.getBalanceLabel(context)) == 0)
                        habFreq = TrackingPeriod.MONTHLY;
                }

            } catch (Exception e) {
                ErrorLogger.logError(e, WorkLifeUtils.INSTANCE, "WLBalance.EHabFreq");
            }
            return habFreq;
        }
    }
}
