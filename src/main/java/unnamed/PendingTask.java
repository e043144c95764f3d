/*
 * Interface for a task that accepts a completion listener and can be cancelled.
 */
package unnamed;

public interface PendingTask<TResult> {
    public void addOnCompleteListener(Task<TResult> listener);
    public void cancel();
}
