/*
 * Holds a list of input futures and a cancellation flag, and turns a callable into a
 * CombinedFuture over those inputs that runs on the given executor.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class FutureRunner<V> {
    public final FutureList<ListenableFuture<? extends V>> futureSource;

    public final <C> ListenableFuture<C> submit(Callable<C> hook, Executor executor) {
        return new CombinedFuture(futureSource, mayCancel, executor, hook);
    }

    public final boolean mayCancel;

    public FutureRunner(boolean mayCancel, FutureList futureSource) {
        this.mayCancel = mayCancel;
        this.futureSource = futureSource;
    }
}
