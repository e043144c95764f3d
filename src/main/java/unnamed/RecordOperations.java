/*
 * Per-message operations a record type supplies: comparison, hashing, serialized size, writing to
 * a CodedWriter, merging, clearing and an emptiness test.
 */
package unnamed;

public interface RecordOperations<T> {
    boolean isSame(T message, T other);

    int hashOf(T message);

    int sizeOf(T message);

    void writeTo(T message, CodedWriter codedWriter) throws CodedOutput.WriteException;

    void merge(T message, T other);

    void clearEntry(T message);

    boolean isEmpty(T message);
}
