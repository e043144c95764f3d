/*
 * Continuation that runs once the installation ID and auth token tasks have finished, and turns
 * their results into a config fetch. A failed task becomes a failed result task holding an
 * InstallationException that wraps that task's cause. When both succeed, the fetcher is called
 * with the ID, the token's label and the fetch time. A FetchException thrown by that call is also
 * returned as a failed task, not thrown.
 */
package unnamed;

import java.util.Date;
import java.util.Objects;

public final class FetchContinuation implements TaskContinuation {
    public final ConfigFetchHandler fetcher;
    public final Task installationIdTask;
    public final Task authTokenTask;
    public final Date fetchTime;

    public FetchContinuation(
            ConfigFetchHandler fetcher,
            Task installationIdTask,
            Task authTokenTask,
            Date fetchTime) {
        this.fetcher = fetcher;
        this.installationIdTask = installationIdTask;
        this.authTokenTask = authTokenTask;
        this.fetchTime = fetchTime;
    }

    @Override
    public final Object continueWith(Task task) {
        ConfigFetchHandler fetcher = this.fetcher;
        Task installationIdTask = this.installationIdTask;
        Task authTokenTask = this.authTokenTask;
        Date fetchTime = this.fetchTime;
        Objects.requireNonNull(fetcher);
        InstallationException exception;
        // The ID task is checked before the token task, so when both have failed only the ID
        // failure is reported.
        if (!installationIdTask.isSuccessful()) {
            exception = new InstallationException("Firebase Installations failed to get installation ID for fetch.", installationIdTask.getException());
        } else if (!authTokenTask.isSuccessful()) {
            exception = new InstallationException("Firebase Installations failed to get installation auth token for fetch.", authTokenTask.getException());
        } else {
            String installationId = (String) installationIdTask.getResult();
            // The auth token string passed to the fetcher is the label of the token result.
            String authToken = ((TokenResult) authTokenTask.getResult()).getLabel();
            try {
                ConfigFetchHandler.FetchResponse response = fetcher.a(installationId, authToken, fetchTime);
                // A nonzero response.a returns the response in an already completed task. A zero
                // value chains through fetcher.g.c(response.b), and on success
                // FetchResponseFunction runs on fetcher.e.
                return response.a != 0 ? Tasks.forResult(response) : fetcher.g.c(response.b).onSuccessTask(fetcher.e, new FetchResponseFunction(response));
            } catch (FetchException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forException(exception);
    }
}
