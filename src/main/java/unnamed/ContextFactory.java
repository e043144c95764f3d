/*
 * Provider that builds a new n34 on each a() call from a Context, an hh3 and a jo2 taken from
 * three injected providers.
 */
package unnamed;

import android.content.Context;

public final class ContextFactory implements ni5 {

    public final xi5<Context> contextProvider;
    public final xi5<hh3> configProvider;
    public final xi5<jo2> storeProvider;

    public ContextFactory(xi5<Context> contextProvider, xi5<hh3> configProvider, xi5<jo2> storeProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
    }


    @Override
    public final Object a() {
        Context context = this.contextProvider.a();
        hh3 config = this.configProvider.a();
        // The store provider is cast to mw2 and read through b(), so it must be an mw2 or a
        // ClassCastException is thrown.
        jo2 store = ((mw2) this.storeProvider).b();
        return new n34(context, config, store);
    }
}
