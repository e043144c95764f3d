/*
 * Enumerates daily periods, each with an hour window, title and message string resources, a
 * priority, and optionally a preference key with a default time resource. Window bounds are
 * today's start from WorkLifeUtils.getRangeCalendar for TODAY plus whole hours, in epoch seconds.
 * isActiveNow and formatWindow both build on getWindowBounds, and getPreferredTimeSeconds adds a
 * stored time of day to the same start.
 */
package unnamed;

import android.content.Context;

import com.beltevan.worklifebalance.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import androidx.preference.PreferenceManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Daily time windows, given as start and end hours.
 */
public enum BalancePeriod {
    UNKNOWN    ( 0, 24, 0             , 0                             , 0, null              , 0                          ),
    SLEEP      ( 5, 11, R.string.nb_sleep, R.string.msg_detailed_sleep_pattern, 1, "pref_time_wakeup"  , R.string.pref_def_wakeup_time  ),
    WRAPUP     (17, 22, R.string.nb_wrapup, R.string.msg_detailed_wrapup      , 1, "pref_time_wrapup"  , R.string.pref_def_wrapup_time  ),
    REFLECTION (20, 23, R.string.nb_reflection, R.string.msg_detailed_reflect      , 1, "pref_time_reflection"  , R.string.pref_def_reflection_time  ),
    HABITS     (13, 23, R.string.nb_habit   , R.string.msg_detailed_habit     , 1, null              , 0                          ),
    SUPPORT    ( 0, 24, R.string.nb_support            , R.string.msg_leadboard_visible       , 1, null              , 0                          ),
    ;
		public final int startHour; // inclusive
    public final int endHour;   // exclusive

    public final int titleRes;
    public final int messageRes;
    public final int priority;
		public final String prefKey;
		public final int defaultTimeRes;

   public final int position;

    BalancePeriod(int sh, int eh, int titleres, int mres, int pri, String prefKey, int defaultTimeRes) {
        this.startHour = sh; this.endHour = eh; this.titleRes = titleres; this.messageRes = mres; this.priority = pri;
				this.prefKey = prefKey; this.defaultTimeRes = defaultTimeRes;
        // Equals the declaration index, so reordering the constants changes it.
        this.position = ordinal();
    }

		/**
		 * Epoch seconds of the preferred time today; falls back to the middle of the window
		 * when the stored time can't be read.
		 */
		public final long getPreferredTimeSeconds(final Context context) {
			Intrinsics.checkNotNullParameter(context, "context");

			final WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
			final float middleHour = (startHour + endHour) * 0.5F;

			// The same Calendar is reused for parsing below, so the day's start must be read into
			// startEpoch before setTime overwrites it.
			Calendar calendar = utils.getRangeCalendar(TimeRange.TODAY, 0);
			long startEpoch = calendar.getTimeInMillis() / 1000;
			long secondsOfDay;
			try {
				// Reads the stored time string for prefKey, defaulting to the defaultTimeRes
				// string; any exception here or in parsing falls through to the catch.
				String time = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, context.getString(defaultTimeRes));
				SimpleDateFormat format = WorkLifeUtils.TIME_FORMAT;
				Date date = format.parse(time);
				calendar.setTime(date);
				int hourSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600;
				// Only the hour and minute of the parsed time are kept; for example, 07:30 gives 7
				// * 3600 + 30 * 60 = 27000 seconds.
				secondsOfDay = calendar.get(Calendar.MINUTE) * 60 + hourSeconds;
			} catch (Exception e) {
				ErrorLogger.logException(e, ": ", utils, "WLBalance.Utils");
				// The fallback is the window's midpoint; for example, SLEEP gives (5 + 11) * 0.5 =
				// 8.0 hours, so 28800 seconds.
				double seconds = middleHour * 3600;
				if (Double.isNaN(seconds)) {
					throw new IllegalArgumentException("Cannot round NaN value.");
				}
				secondsOfDay = Math.round(seconds);
			}
			return secondsOfDay + startEpoch;
		}

    public final String getMessage(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        String res = c.getString(messageRes);
        Intrinsics.checkNotNullExpressionValue(res, "c.getString(mResMessage)");
        return res;
    }

		/** Now in this window */
    public final boolean isActiveNow() {
        Long[] window = getWindowBounds();
        long now = new Date().getTime() / 1000;
        // Compares current epoch seconds with today's bounds, so the window counts as active only
        // on the current day.
        return now >= window[0] && now < window[1];
    }

		/** Formats the window bounds as times */
    public final String[] formatWindow(boolean b24hr) {
        Long[] w = getWindowBounds();
				WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
        return new String[] { utils.formatTimeShort(w[0], b24hr), utils.formatTimeShort(w[1], b24hr) };
    }

		/** Get epoch seconds */
    public final Long[] getWindowBounds() {
			WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
				Calendar today = utils.getRangeCalendar(TimeRange.TODAY, 0);
				long startEpoch = today.getTimeInMillis() / 1000;
        // Example: WRAPUP gives start + 61200 and start + 79200; for UNKNOWN and SUPPORT, the end
        // hour 24 is the start of the next day.
        return new Long[] {
						startEpoch + startHour * 3600
                , startEpoch + endHour * 3600
        };
    }
}
