/*
 * Reporting periods, each turning into a label suffix and a pair of epoch-second bounds. getRange
 * takes the start from WorkLifeUtils.getRangeCalendar for the period and offset, then derives the
 * end by adding one period; ALL skips this and spans 0 to Long.MAX_VALUE. getRangeWithDefault
 * resets the offset to 0 when bit 0 of defaults is set.
 */
package unnamed;

import android.content.Context;

import com.beltevan.worklifebalance.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public enum TimeRange {
    ALL,
    TODAY,
    THIS_WEEK,
    THIS_MONTH,
    THIS_YEAR;

    public final int index = ordinal();

    public final String getLabel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str;
        // ALL gets an empty string; other values get a space followed by their lowercased label,
        // using mn_all if DR_NAMES has no entry.
        if (index > ALL.index) {
            Integer labelId = DR_NAMES.get(this);
            str = " " + context.getString(labelId == null ? R.string.mn_all : labelId).toLowerCase(Locale.ROOT);
        } else {
            str = "";
        }
        return str;
    }

    public static Long[] getRangeWithDefault(TimeRange timeRange, int delta, int defaults, Object unused) {
        return timeRange.getRange((defaults & 1) != 0 ? 0 : delta);
    }

    public final Long[] getRange(int i) {
        Long[] result = new Long[]{0L, Long.MAX_VALUE};
        // ALL has no bounds.
        if (this == ALL) return result;
        Calendar calendar = WorkLifeUtils.INSTANCE.getRangeCalendar(this, i);
        result[0] = calendar.getTimeInMillis() / 1000;
        // Ordinals 1 to 4 are TODAY, THIS_WEEK, THIS_MONTH and THIS_YEAR; Calendar fields 6, 2 and
        // 1 are DAY_OF_YEAR, MONTH and YEAR, so a week adds seven days.
        switch (ordinal()) {
            case 1:
                calendar.add(6, 1);
                break;
            case 2:
                calendar.add(6, 7);
                break;
            case 3:
                calendar.add(2, 1);
                break;
            case 4:
                calendar.add(1, 1);
                break;
        }
        result[1] = calendar.getTimeInMillis() / 1000;
        return result;
    }

    public static final Map<TimeRange, Integer> DR_NAMES = MapsKt.mapOf(
            new Pair<>(ALL, R.string.mn_all),
            new Pair<>(TODAY, R.string.mn_dr_today),
            new Pair<>(THIS_WEEK, R.string.mn_dr_thisweek),
            new Pair<>(THIS_MONTH, R.string.mn_dr_thismonth),
            new Pair<>(THIS_YEAR, R.string.mn_dr_thisyear)
    );
}
