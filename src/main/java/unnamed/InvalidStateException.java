/*
 * IllegalStateException that carries a message and a cause; its ERROR_CODE constant is 0.
 */
package unnamed;

public final class InvalidStateException extends IllegalStateException {
    public static final int ERROR_CODE;

    static {
        ERROR_CODE = 0;
    }

    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
