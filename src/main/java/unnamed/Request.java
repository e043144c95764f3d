/*
 * Holds the EventLogger it was constructed with.
 */
package unnamed;

public final class Request {
    public final EventLogger logger;

    public Request(EventLogger logger) {
        this.logger = logger;
    }
}
