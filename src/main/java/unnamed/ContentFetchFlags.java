/*
 * Declares named content-fetching settings, each built once in the static block, via j42.b for
 * Long values and j42.a for the Boolean one.
 */
package unnamed;

public final class ContentFetchFlags {
    public static final j42<Long> contentAgeWeight;
    public static final j42<Boolean> enableContentFetching;
    public static final j42<Long> fingerprintNumber;
    public static final j42<Long> contentLengthWeight;
    public static final j42<Long> minContentLength;
    public static final j42<Long> sleepSeconds;

    static {
        contentAgeWeight = j42.b("gads:content_age_weight", 1L);
        enableContentFetching = j42.a("gads:enable_content_fetching", true);
        fingerprintNumber = j42.b("gads:fingerprint_number", 10L);
        contentLengthWeight = j42.b("gads:content_length_weight", 1L);
        minContentLength = j42.b("gads:min_content_len", 11L);
        sleepSeconds = j42.b("gads:sleep_sec", 10L);
    }
}
