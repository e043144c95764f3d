/*
 * Carries a key and a value to a listener: accept casts the target to KeyValueListener, throwing
 * ClassCastException otherwise, and calls onKeyValue with both.
 */
package unnamed;

public final class KeyValue implements ObjectConsumer {
    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void accept(Object target) {
        String key = this.key;
        String value = this.value;
        ((KeyValueListener) target).onKeyValue(key, value);
    }
}
