/*
 * Supplies an AdSourceMap built around a string-keyed map of load-task factories, fetched again
 * from the wrapped provider on every get call.
 */
package unnamed;

import java.util.Map;

public final class AdMapProvider<AdT> implements Supplier {

    public final Provider2<Map<String, LoadTaskFactory<AdT>>> mapProvider;

    public AdMapProvider(Provider2<Map<String, LoadTaskFactory<AdT>>> mapProvider) {
        this.mapProvider = mapProvider;
    }

    @Override
    public final Object get() {
        // The cast requires the wrapped provider to be a MapProvider at runtime, so any other
        // Provider2 fails here with a ClassCastException.
        Map map = ((MapProvider) this.mapProvider).get();
        return new AdSourceMap<AdT>(map);
    }
}
