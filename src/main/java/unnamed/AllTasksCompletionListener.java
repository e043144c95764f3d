/*
 * Counts the outcomes of a fixed number of tasks and completes one CompletableTask once every task
 * has reported. Each callback updates its counter under the shared lock and then calls
 * checkCompletion, so within the callbacks the counts are read and the result is set while that
 * lock is held.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public final class AllTasksCompletionListener implements TaskResultListener {
    public final int totalTaskCount;
    public final CompletableTask<Void> completionSource;
    public final Object lock = new Object();
    public int successCount;
    public int failureCount;
    public int cancelCount;
    public Exception lastException;
    public boolean cancelled;

    public AllTasksCompletionListener(int i, CompletableTask<Void> taskSource) {
        this.totalTaskCount = i;
        this.completionSource = taskSource;
    }

    public final void checkCompletion() {
        int i = this.successCount;
        int i2 = this.failureCount;
        int i3 = this.cancelCount;
        int i4 = this.totalTaskCount;
        // Completion happens only when the success, failure and cancel counts sum exactly to the
        // total. A failure wins over a cancel, and a cancel wins over success. Example: with a
        // total of 3, two successes and one failure give an ExecutionException reading "1 out of 3
        // underlying tasks failed", whose cause is the last failure recorded.
        if (i + i2 + i3 == i4) {
            if (this.lastException != null) {
                this.completionSource.setException(new ExecutionException(new StringBuilder(54).append(i2).append(" out of ").append(i4).append(" underlying tasks failed").toString(), this.lastException));
                return;
            }
            if (this.cancelled) {
                this.completionSource.setCanceled();
                return;
            }
            this.completionSource.setResult(null);
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        synchronized (this.lock) {
            this.successCount++;
            checkCompletion();
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        synchronized (this.lock) {
            this.failureCount++;
            this.lastException = exception;
            checkCompletion();
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (this.lock) {
            this.cancelCount++;
            this.cancelled = true;
            checkCompletion();
        }
    }
}
