/*
 * Supplies the AdapterModule's value field, reading it anew on each get call instead of caching
 * it.
 */
package unnamed;

public final class FieldValueProvider implements Supplier {
    public final AdapterModule source;

    @Override
    public final Object get() {
        return source.value;
    }

    public FieldValueProvider(AdapterModule adapterModule) {
        this.source = adapterModule;
    }
}
