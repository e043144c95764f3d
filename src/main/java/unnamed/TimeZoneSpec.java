/*
 * Holds a nullable time zone and a nullable duration in milliseconds, with EMPTY as one shared
 * instance.
 */
package unnamed;

import java.util.TimeZone;

public class TimeZoneSpec {

    public static final TimeZoneSpec EMPTY = new TimeZoneSpec(null, null);

    public final TimeZone timeZone = null;
    public final Long durationMillis = null;

    public TimeZoneSpec(Long durationMillis, TimeZone timeZone) {
    }
}
