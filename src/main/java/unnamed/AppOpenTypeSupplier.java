/*
 * Supplier that returns the app-open ad format constant on every call.
 */
package unnamed;

public final class AppOpenTypeSupplier implements Supplier {
    @Override
    public final Object get() {
        return AdFormat.APP_OPEN;
    }
}
