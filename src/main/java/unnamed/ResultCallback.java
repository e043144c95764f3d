/*
 * Generic callback that receives either a result of type V or the Throwable that ended the
 * operation.
 */
package unnamed;

public interface ResultCallback<V> {
    void onSuccess(V result);
    void onFailure(Throwable error);
}
