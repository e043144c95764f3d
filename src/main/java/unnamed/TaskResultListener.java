/*
 * Combines the success, failure and cancel callbacks into one listener type.
 */
package unnamed;

public interface TaskResultListener<TResult> extends SuccessListener<TResult>, FailureListener, CancelListener {
}
