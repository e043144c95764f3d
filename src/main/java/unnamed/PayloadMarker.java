/*
 * Marker interface with no members, parameterized by a payload type P.
 */
package unnamed;

public interface PayloadMarker<P> {
}
