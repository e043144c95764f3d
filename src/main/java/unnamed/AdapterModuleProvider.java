/*
 * Supplies the ad request context held in an AdapterModule, through both the generic get() and the
 * typed getAdSession(). Each read throws NullPointerException with a fixed message when the field
 * is null, so a module built without a context fails at the first lookup.
 */
package unnamed;

import java.util.Objects;

public final class AdapterModuleProvider implements Supplier {
    public final AdapterModule module;

    public AdapterModuleProvider(AdapterModule adapterModule) {
        this.module = adapterModule;
    }

    @Override
    public final Object get() {
        AdRequestContext provideAdSession = this.module.adSession;
        Objects.requireNonNull(provideAdSession, "Cannot return null from a non-@Nullable @Provides method");
        return provideAdSession;
    }

    public final AdRequestContext getAdSession() {
        AdRequestContext provideAdSession = this.module.adSession;
        Objects.requireNonNull(provideAdSession, "Cannot return null from a non-@Nullable @Provides method");
        return provideAdSession;
    }
}
