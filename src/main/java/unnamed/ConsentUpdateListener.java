/*
 * Reads a consent JSON object and records an ad-personalization state, with its timestamp, in the
 * settings' npaStore.
 */
package unnamed;

import org.json.JSONObject;

public final class ConsentUpdateListener implements JsonCallback
{
    public final AdConsentSettings settings;

    @Override
    public final void onConsentReceived(JSONObject bundle) {
        // optLong gives 0 when "timestamp" is absent or not numeric.
        long timestamp = bundle.optLong("timestamp");
        // -1: reset, 1: non-personalized ads, 0: personalized ads
        int state = (bundle.optBoolean("npa_reset") ? -1 : (bundle.optBoolean("npa") ? 1 : 0));
        // Example: npa_reset true with npa true still stores -1, because the reset test runs
        // first.
        settings.npaStore.update(state, timestamp);
    }

    public ConsentUpdateListener(AdConsentSettings settings) {
        this.settings = settings;
    }
}
