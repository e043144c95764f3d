/*
 * Handles the confirm click of the past-activity dialog. It reads the input, validates the
 * duration, then requires at least one gem, showing or clearing an error as it goes. When every
 * check passes, it reports the act's ids, its duration in seconds and the start of the TODAY range
 * to the dialog's callbacks. Exceptions are logged with the dialog's logTag.
 */
package unnamed;

import android.view.View;

import com.beltevan.worklifebalance.R;
import kotlin.jvm.internal.Intrinsics;

public final class GemsClickListener implements View.OnClickListener {
    public final PastActLogDialog dialog;

    public GemsClickListener(PastActLogDialog pastActLogDialog) {
        this.dialog = pastActLogDialog;
    }

    @Override
    public final void onClick(View view) {
        PastActLogDialog pastActLogDialog = this.dialog;
        Intrinsics.checkNotNullParameter(pastActLogDialog, "this$0");
        try {
            // Input is read first, so validateDuration and getTotalMinutes see the values
            // currently entered.
            pastActLogDialog.readInput();
            if (pastActLogDialog.validateDuration()) {
                // Logging a past activity needs at least one gem.
                boolean hasGems = true;
                // With currentGems at 0 the insufficient-gems error shows and nothing is reported;
                // with 1 or more the error is cleared.
                if (1 > pastActLogDialog.currentGems) {
                    pastActLogDialog.showError(pastActLogDialog.getString(R.string.msg_insufficent_gems));
                    hasGems = false;
                } else {
                    pastActLogDialog.showError(null);
                }
                if (hasGems) {
                    // Takes element 0 of the range computed for TODAY.
                    long todayStart = TimeRange.getRangeWithDefault(TimeRange.TODAY, 0, 1, null)[0];
                    ActPickListener callbacks = pastActLogDialog.callbacks;
                    Intrinsics.checkNotNull(callbacks);
                    Act activityEntry = pastActLogDialog.pastAct;
                    Intrinsics.checkNotNull(activityEntry);
                    int entryId = activityEntry.id;
                    Act activityEntry2 = pastActLogDialog.pastAct;
                    Intrinsics.checkNotNull(activityEntry2);
                    // Minutes are converted to seconds, so 45 minutes becomes 2700. callbacks and
                    // pastAct must be non-null here; otherwise the checks throw and the exception
                    // is logged.
                    callbacks.onPastActEntered(entryId, activityEntry2.aid, pastActLogDialog.getTotalMinutes() * 60, todayStart, 1);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils.INSTANCE, pastActLogDialog.logTag);
        }
    }
}
