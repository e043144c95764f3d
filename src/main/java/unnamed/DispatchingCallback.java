/*
 * Keeps a single viewability state up to date from incoming updates. Once started, it serializes
 * that state to JSON and posts it to the callback on the given executor.
 */
package unnamed;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchingCallback implements ViewabilityListener {
    public final Executor executor;
    public final StateSerializer serializer;
    public final Clock timeSource;
    public boolean started = false;

    public AdDisplayOptions callback;
    public boolean paused = false;

    /**
     * Serialization runs even when there is no callback. A JSONException is reported and nothing
     * is posted.
     */
    public final void dispatchResult() {
        JSONObject action;
        try {
            action = serializer.toJson(this.state);
            if (this.callback != null) {
                this.executor.execute(new JsonDispatchRunnable(this, action));
            }
        } catch (JSONException e) {
            ErrorReporter.report();
        }
    }

    public final ViewabilityState state = new ViewabilityState();

    public DispatchingCallback(Executor executor, StateSerializer serializer, Clock clock) {
        this.executor = executor;
        this.serializer = serializer;
        this.timeSource = clock;
    }

    @Override
    public final void onUpdate(ViewabilityEvent update) {
        // While paused, visibility is stored as false whatever the update says, but the timestamp
        // and the event are still stored.
        this.state.visible = paused ? false : update.visible;
        this.state.timestamp = this.timeSource.now();
        this.state.lastEvent = update;
        // Until started is set, updates only change the stored state.
        if (started) {
            this.dispatchResult();
        }
    }
}
