/*
 * Maps a completed result to the next task in a chain, and may throw JSONException.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

import org.json.JSONException;

public interface ContinuationStep<TResult, TContinuationResult> {
    TaskResult<TContinuationResult> then(@RecentlyNonNull TResult it) throws JSONException;
}
