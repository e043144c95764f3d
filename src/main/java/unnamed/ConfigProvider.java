/*
 * Supplies the wrapped ConfigSource's value field, reading it anew on each get call rather than
 * caching it at construction.
 */
package unnamed;

public final class ConfigProvider implements Supplier {
    public final ConfigSource source;

    public ConfigProvider(ConfigSource source) {
        this.source = source;
    }

    @Override
    public final Object get() {
        return source.value;
    }
}
