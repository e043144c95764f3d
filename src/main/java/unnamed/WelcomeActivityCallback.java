/*
 * Retry handler for the welcome screen. If an account exists it starts the down sync. Otherwise it
 * shows loading and either asks the bound service to create a default account or, when not yet
 * bound, marks the link sync as pending.
 */
package unnamed;

import com.beltevan.worklifebalance.WelcomeActivity;
import com.beltevan.worklifebalance.service.LBService;

import java.util.Objects;

public final class WelcomeActivityCallback implements RetryListener {
    public final WelcomeActivity activity;

    @Override
    public void onRetry() {
        WelcomeActivity activity = this.activity;
        try {
            if (activity.userAccount != null) {
                activity.startDownSync();
            } else {
                activity.setLoadingVisible(true);
                if (activity.isBound) {
                    LBService service = activity.lbService;
                    // If the activity is marked bound but its service is null, this throws and
                    // lands in the catch below.
                    Objects.requireNonNull(service);
                    service.createDefaultAccount(null, null, null, activity.syncCallback);
                } else {
                    activity.pendingLinkSync = true;
                }
            }
        } catch (Exception e) {
            // Any exception is logged with the activity tag instead of propagating, and the
            // loading indicator stays as it was set.
            ErrorLogger.logError(e, ": ", WorkLifeUtils.INSTANCE, activity.tag);
        }
    }

    public WelcomeActivityCallback(WelcomeActivity activity) {
        this.activity = activity;
    }
}
