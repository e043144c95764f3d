package unnamed;

import android.view.MotionEvent;

import org.json.JSONObject;

/**
 * Records touch events and reports them as JSON.
 */
public interface GestureRecorder {
		/**
		 * Called for each touch; the getters report the recorded result as JSON.
		 */
		void recordTouch(final MotionEvent event);
		void flushPending();
		JSONObject getStartJson();
		JSONObject getEndJson();
}
