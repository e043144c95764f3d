/*
 * Holds no state, so any instance gives the same value as any other.
 */
package unnamed;

/**
 * Returns AdFormat.APP_OPEN on every call.
 */
public final class AppOpenFormatSupplier implements Supplier {
    @Override
    public final Object get() {
        return AdFormat.APP_OPEN;
    }
}
