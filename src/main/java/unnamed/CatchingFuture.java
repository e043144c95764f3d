/*
 * Future that completes with a source future's value, or maps a caught failure of type X through a
 * fallback function. onSuccess stores the given value, and mapException applies the ValueFunction
 * to the throwable to get a replacement.
 */
package unnamed;

public final class CatchingFuture<V, X extends Throwable> extends CatchingFutureBase {
    public CatchingFuture(ObservableFuture<? extends V> future, Class<X> cls, ValueFunction<? super X, ? extends V> fallback) {
        super(future, cls, fallback);
    }

    @Override
    public final void onSuccess(Object value) {
        set(value);
    }

    @Override
    public final Object mapException(Object function, Throwable throwable) {
        return ((ValueFunction) function).apply(throwable);
    }
}
