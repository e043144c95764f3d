/*
 * Reacts to a dialog being cancelled in three steps. It tells the dialog callback to cancel for
 * the ad unit. When an event tracker is present, it logs a dialog_click event with dialog_action
 * set to dismiss. Finally, it notifies the dismiss callback if one is set. Every input is captured
 * at construction and read back into locals when the cancel arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.HashMap;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogCallback callback;
    public final String adUnitId;
    public final EventTracker eventTracker;
    public final Activity activity;
    public final TrackingSession trackingSession;
    public final DismissCallback dismissCallback;

    public DialogCancelListener(DialogCallback dialogCallback, String adUnitId, EventTracker eventTracker, Activity activity, TrackingSession trackingSession, DismissCallback dismissCallback) {
        this.callback = dialogCallback;
        this.adUnitId = adUnitId;
        this.eventTracker = eventTracker;
        this.activity = activity;
        this.trackingSession = trackingSession;
        this.dismissCallback = dismissCallback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogCallback dialogCallback = this.callback;
        String adUnitId = this.adUnitId;
        EventTracker eventTracker = this.eventTracker;
        Activity activity = this.activity;
        TrackingSession trackingSession = this.trackingSession;
        DismissCallback dismissCallback = this.dismissCallback;
        // The callback is cancelled before logging and is also handed to the logger. A null
        // tracker or dismiss callback only skips its own step.
        dialogCallback.cancel(adUnitId);
        if (eventTracker != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("dialog_action", "dismiss");
            AdEventLogger.logEvent(activity, eventTracker, trackingSession, dialogCallback, adUnitId, "dialog_click", hashMap);
        }
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }
}
