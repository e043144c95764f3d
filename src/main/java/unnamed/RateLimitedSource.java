/*
 * A binary-search source over timestamps from startDate to endDate, read through a TimestampReader
 * built from the per-day record count and the time adjuster.
 */
package unnamed;

public final class RateLimitedSource extends BinarySearchSource {
    public RateLimitedSource(TimeAdjuster source, long startDate, long endDate, int recordsPerDay, int recordsPerRequest) {
        super(
                new TimestampConverter(),
                new TimestampReader(recordsPerDay, source),
                startDate, startDate + 1,
                0,
                endDate,
                188,
                940);
    }
}
