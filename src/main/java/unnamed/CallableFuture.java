/*
 * Runs a Callable as a RunnableTask. call and getTaskName go to the callable, while isDone,
 * setResult and setException are forwarded to the SettableTask given at construction.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class CallableFuture extends RunnableTask {
    
    public final SettableTask future;
    public final Callable callable;

    public CallableFuture(SettableTask owner, Callable task) {
	this.future = owner;
	// A null callable fails here with NullPointerException rather than later inside call.
	Objects.requireNonNull(task);
	this.callable = task;
    }

    @Override
    public final Object call() throws Exception {
	return this.callable.call();
    }

    @Override
    public final String getTaskName() {
	return this.callable.toString();
    }

    @Override
    public final boolean isDone() {
	return this.future.isDone();
    }

    @Override
    public final void setResult(Object result) {
	this.future.set(result);
    }

    @Override
    public final void setException(Throwable error) {
	this.future.setException(error);
    }
}
