/*
 * Unchecked exception whose only constructor records the given throwable as its cause.
 */
package unnamed;

final public class WrappedRuntimeException extends RuntimeException {

    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }

}
