/*
 * Wraps another ListenableExecutor and forwards addListener to it, passing the runnable and
 * executor unchanged.
 */
package unnamed;

import java.util.concurrent.Executor;

public class ForwardingFuture extends ForwardingBase implements ListenableExecutor {

	public final ListenableExecutor delegate;

	public ForwardingFuture(ListenableExecutor delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void addListener(Runnable mRunnable, Executor executor) {
		this.delegate.addListener(mRunnable, executor);
	}
}
