/*
 * Turns a tap on the sleep record dialog into a night's start and end in epoch seconds plus a
 * whole-star rating, and hands them to the dialog's listener. Both times come from the dialog's
 * offsets in seconds, added to the calendar that WorkLifeUtils.getRangeCalendar returns for
 * TimeRange.TODAY.
 */
package unnamed;

import android.view.View;
import android.widget.RatingBar;

import java.util.Calendar;

import kotlin.math.MathKt;

public final class SleepConfirmClickListener implements View.OnClickListener {
    public final SleepRecordDialog dialog;

    public SleepConfirmClickListener(SleepRecordDialog sleepRecordDialog) {
        this.dialog = sleepRecordDialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog's offsets, rating bar and listener are read at tap time, so the latest picks
        // are used.
        SleepRecordDialog dialog = this.dialog;
        try {
            Calendar calendar = WorkLifeUtils.INSTANCE.getRangeCalendar(TimeRange.TODAY, 0);
            calendar.add(Calendar.SECOND, dialog.sleepOffset);
            // Start and end as epoch seconds
            long start = calendar.getTimeInMillis() / 1000;
            // End keeps the offset gap: startOffset 3600 and endOffset 7200 give end = start +
            // 3600.
            long end = start + (dialog.wakeupOffset - dialog.sleepOffset);
            RatingBar ratingBar = dialog.ratingBar;
            // Without a rating bar the rating is 0; the rounded value is also stored on the
            // dialog.
            int rating = dialog.rating = ratingBar == null ? 0 : MathKt.roundToInt(ratingBar.getRating());
            SleepRecordListener listener = dialog.listener;
            if (listener != null) {
                listener.onSleepRecord(rating, start, end);
            }
        } catch (Exception e) {
            // Any failure is logged and the listener is not called.
            ErrorLogger.log(e, ": ", WorkLifeUtils.INSTANCE, dialog.logTag);
        }
    }
}
