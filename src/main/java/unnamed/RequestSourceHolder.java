/*
 * Holds one RequestSource, fixed at construction.
 */
package unnamed;

public final class RequestSourceHolder {
    public final RequestSource source;

    public RequestSourceHolder(RequestSource requestSource) {
        this.source = requestSource;
    }
}
