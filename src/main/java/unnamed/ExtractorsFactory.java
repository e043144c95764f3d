package unnamed;

import android.net.Uri;

import java.util.Map;

public final class ExtractorsFactory implements ExtractorsProvider {
    public static final ExtractorsProvider FACTORY = new ExtractorsFactory();

    @Override
    public final StreamExtractor[] createExtractors(Uri uri, Map map) {
        // Always one new Ac3StreamExtractor; the uri and map are not read.
        return new StreamExtractor[]{new Ac3StreamExtractor()};
    }
}
