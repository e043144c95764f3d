/*
 * Subclasses supply all three values; the class holds no state of its own.
 */
package unnamed;

/**
 * A token, given by its label, with its creation (start) and expiry (end) times in milliseconds.
 */
public abstract class TokenResult {
    public abstract long getStartMillis();
    public abstract long getEndMillis();
    public abstract String getLabel();
}
