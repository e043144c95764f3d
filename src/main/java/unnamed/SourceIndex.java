/*
 * Record pairing an ApiClient source with an int index; the source can be reassigned, while index
 * is final.
 */
package unnamed;

public final class SourceIndex extends BaseRecord {
    public ApiClient source;
    public final int index;

    public SourceIndex(ApiClient source, int index) {
        this.source = source;
        this.index = index;
    }

}
