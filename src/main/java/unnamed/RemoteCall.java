/*
 * Turns one input into a future of output; call may throw remote, I/O, JSON or ad pipeline
 * exceptions before any future is returned.
 */
package unnamed;

import android.os.RemoteException;

import java.io.IOException;

import org.json.JSONException;

public interface RemoteCall<I, O> {
    ObservableFuture<O> call(I input) throws RemoteException, IOException, JSONException, AdInternalException, AdPipelineException, AdRenderException, AdRequestException;
}
