/*
 * Immutable value holding a limiter key, a limit and a time to live in milliseconds. Equality
 * accepts any RateLimitBase by comparing its three getters.
 */
package unnamed;

public final class RateLimit extends RateLimitBase {
    public final String limiterKey;
    public final long limit;
    public final long timeToLiveMillis;

    private RateLimit(String limiterKey,
                      long limit,
                      long timeToLiveMillis) {
        this.limiterKey = limiterKey;
        this.limit = limit;
        this.timeToLiveMillis = timeToLiveMillis;
    }

    @Override
    public String getLimiterKey() {
        return limiterKey;
    }

    @Override
    public long getLimit() {
        return limit;
    }

    @Override
    public long getTimeToLiveMillis() {
        return timeToLiveMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RateLimitBase) {
            RateLimitBase that = (RateLimitBase)o;
            // limiterKey must be non-null here, or equals throws a NullPointerException.
            return this.limiterKey.equals(that.getLimiterKey())
                    && this.limit == that.getLimit()
                    && this.timeToLiveMillis == that.getTimeToLiveMillis();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in after multiplying by 1000003; the longs fold their high 32 bits
        // into the low bits, so a limit of 5 contributes 5.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= limiterKey.hashCode();
        h$ *= 1000003;
        h$ ^= (int) ((limit >>> 32) ^ limit);
        h$ *= 1000003;
        h$ ^= (int) ((timeToLiveMillis >>> 32) ^ timeToLiveMillis);
        return h$;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("RateLimit{")
            .append("limiterKey=")
            .append(limiterKey)
            .append(", limit=")
            .append(limit)
            .append(", timeToLiveMillis=")
            .append(timeToLiveMillis)
            .append("}")
            .toString();
    }

}
