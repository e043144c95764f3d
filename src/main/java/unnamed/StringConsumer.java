/*
 * Single-method callback receiving one String, usable as a lambda.
 */
package unnamed;

/**
 * A function interface that takes a string and performs an operation.
 *
 */
public interface StringConsumer {
    public void accept(String str);
}
