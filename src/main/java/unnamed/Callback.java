/*
 * On success, completes the owning SignalTask's completion whatever the Boolean result is; a
 * non-Boolean result throws ClassCastException first; failure does nothing.
 */
package unnamed;

public final class Callback implements CompletionCallback {
    public final SignalTask owner;

    public Callback(SignalTask task) {
        this.owner = task;
    }

    @Override
    public final void onSuccess(Object result) {
        Boolean ready = (Boolean) result;
        owner.completion.complete();
    }

    @Override
    public final void onFailure(Throwable error) {
    }
}
