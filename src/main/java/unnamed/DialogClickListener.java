/*
 * Handles a click on a dialog button. It reports the control type to the callback, logs a click
 * event when a tracker is present, and then runs the dismiss callback if one was given.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.HashMap;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final DialogCallback callback;

    public final String controlType;

    public final EventTracker tracker;

    public final Activity activity;

    public final TrackingSession trackingSession;

    public final DismissCallback finishCallback;

    public DialogClickListener(DialogCallback callback, String controlType,
                               EventTracker tracker, Activity activity, TrackingSession session,
                               DismissCallback finishCallback) {
        this.callback = callback;
        this.controlType = controlType;
        this.tracker = tracker;
        this.activity = activity;
        trackingSession = session;
        this.finishCallback = finishCallback;
    }

    /**
     * The which argument is ignored, so every button wired to this listener behaves the same.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogCallback callback = this.callback;
        String controlType = this.controlType;
        EventTracker tracker = this.tracker;
        Activity activity = this.activity;
        TrackingSession trackingSession = this.trackingSession;
        DismissCallback finishCallback = this.finishCallback;

        // Runs before logging and dismissal, so an exception thrown here skips both.
        callback.onAction(controlType);

        String trackingEventName;
        // A null tracker yields no event name and skips logging. Otherwise the event is named
        // dialog_click and carries dialog_action set to click.
        trackingEventName = (tracker == null ? null : "dialog_click");
        if (trackingEventName != null) {
            HashMap<String, String> params = new HashMap<>();
            String paramKey = "dialog_action";
            String paramValue = "click";
            params.put(paramKey, paramValue);
            AdEventLogger.logEvent(activity, tracker, trackingSession, callback, controlType, trackingEventName, params);
        }

        // Optional: when finishCallback is null, nothing runs after the logging step.
        if (finishCallback != null) {
            finishCallback.onDismiss();
        }
    }
}
