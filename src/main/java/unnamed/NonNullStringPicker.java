/*
 * Returns the current string unless it is null and otherwise falls back to the next value, which
 * may itself be null.
 */
package unnamed;

public final class NonNullStringPicker extends StringPicker {
    @Override // unnamed.StringPicker
    public final String firstNonNull(String currentValue, String nextValue) {
        if (currentValue != null) {
            return currentValue;
        }
        return nextValue;
    }
}
