/*
 * Launches an activity for a result when performed, using the intent, activity and request code
 * fixed at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter extends Operation {

    public final Intent intent;

    public final Activity activity;

    public final int requestCode;

    public ActivityStarter(Intent intent, Activity activity, int requestCode) {
        super();
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void perform() {
        // A null intent makes perform do nothing.
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
