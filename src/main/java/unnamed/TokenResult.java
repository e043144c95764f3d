package unnamed;

/**
 * Labelled time span; start and end are reported as millisecond values.
 */
public abstract class TokenResult {
    public abstract long getStartMillis();
    public abstract long getEndMillis();
    public abstract String getLabel();
}
