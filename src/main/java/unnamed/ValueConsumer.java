/*
 * Abstract callback handed one result of type S through onResult.
 */
package unnamed;

/**
 * Receives a single value and performs an operation.
 *
 */
public abstract class ValueConsumer<S> {
    public abstract void onResult(S value);
}
