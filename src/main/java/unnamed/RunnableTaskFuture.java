/*
 * Future that runs a Runnable. On failure it records the throwable as this future's exception and
 * rethrows it, wrapping anything that is neither a RuntimeException nor an Error in a
 * RuntimeException. pendingToString shows the task.
 */
package unnamed;

import java.util.Objects;

public final class RunnableTaskFuture extends AbstractTaskFuture<Void> implements Runnable {
    public final Runnable task;

    public RunnableTaskFuture(Runnable runnable) {
        // A null runnable is rejected at construction, not when run is called.
        Objects.requireNonNull(runnable);
        this.task = runnable;
    }

    @Override
    public final void run() {
        try {
            this.task.run();
        } catch (Throwable t) {
            // The exception is recorded before the rethrow, so the future reflects the failure
            // even though the thread running it also gets the throwable.
            setException(t);
            Object sentinel = ThrowableHelper.SENTINEL;
            if (t instanceof RuntimeException) {
                throw ((RuntimeException) t);
            } else if (t instanceof Error) {
                throw ((Error) t);
            } else {
                throw new RuntimeException(t);
            }
        }
    }

    @Override
    public final String pendingToString() {
        String valueOf = String.valueOf(this.task);
        int length = valueOf.length();
        // The capacity adds 7 for the characters of "task=[" and "]", so a task printing as "Job"
        // gives "task=[Job]".
        return ErrorLogger.buildString(new StringBuilder(length + 7), "task=[", valueOf, "]");
    }
}
