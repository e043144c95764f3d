/*
 * Caches one AdLoadRequest per slot name, parsing the adapter from JSON only on the first request
 * for that slot and giving each new request a fresh AdLoadState.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ParserCache
        implements AdapterSource<AdapterInstance, AdLoadState> {
    public final AdapterParser
            parserFactory;
    public final Map<String, AdLoadRequest<AdapterInstance, AdLoadState>> parserCache =
            new HashMap();

    public ParserCache(AdapterParser parserFactory) {
        this.parserFactory = parserFactory;
    }

    @Override
    public final AdLoadRequest<AdapterInstance, AdLoadState> getOrParse(String slot, JSONObject body) throws AdapterParseException {
        AdLoadRequest result;
        // Parsing runs inside the lock, so a slot is never parsed twice; a slow parse, however,
        // also blocks callers asking for other slots.
        synchronized (this) {
            AdLoadRequest<AdapterInstance, AdLoadState> request = parserCache.get(slot);
            if (request == null) {
                // If parse throws, nothing is stored and the next call for this slot retries. Once
                // a request is cached, later body arguments are ignored even when they differ.
                AdapterInstance instance = parserFactory.parse(slot, body);
                request = new AdLoadRequest<>(instance, new AdLoadState(), slot);
                parserCache.put(slot, request);
            }
            result = request;
        }

        return (AdLoadRequest<AdapterInstance, AdLoadState>) result;
    }
}
