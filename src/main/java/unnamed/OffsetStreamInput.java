/*
 * Presents another StreamInput as if it started offset bytes later. Position, length and limit are
 * reported minus the offset, while reads, peeks and resets pass straight to the delegate. The
 * skip, readFully and peekFully methods cast the delegate to BufferedStreamInput, so those calls
 * need that concrete type and throw ClassCastException otherwise.
 */
package unnamed;

public final class OffsetStreamInput implements StreamInput {
    public final long offset;
    public final StreamInput delegate;

    public OffsetStreamInput(StreamInput streamInput, long j) {
        this.delegate = streamInput;
        // The delegate must be at least offset bytes long, so the reported length is never
        // negative. For example, a delegate length of 100 with offset 40 gives 60.
        AdLog.checkArgument(streamInput.getLength() >= j);
        this.offset = j;
    }

    @Override
    public final void skipBuffered(int i) {
        ((BufferedStreamInput) this.delegate).skipInternal(i, false);
    }

    @Override
    public final void skipFully(int i) {
        ((BufferedStreamInput) this.delegate).skipFullyInternal(i, false);
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) {
        return this.delegate.read(bArr, i, i2);
    }

    @Override
    public final void reset() {
        this.delegate.reset();
    }

    @Override
    public final long getPosition() {
        // Example: with offset 40 and the delegate at byte 50, this reports position 10.
        return this.delegate.getPosition() - this.offset;
    }

    @Override
    public final long getLength() {
        return this.delegate.getLength() - this.offset;
    }

    @Override
    public final long getLimit() {
        return this.delegate.getLimit() - this.offset;
    }

    @Override
    public final int skip(int i) {
        throw null;
    }

    @Override
    public final void readFully(byte[] bArr, int i, int i2) {
        ((BufferedStreamInput) this.delegate).readFullyInternal(bArr, i, i2, false);
    }

    @Override
    public final boolean readFullyOrEof(byte[] bArr, int i, int i2, boolean z) {
        return this.delegate.readFullyOrEof(bArr, i, i2, z);
    }

    @Override
    public final void peekFully(byte[] bArr, int i, int i2) {
        ((BufferedStreamInput) this.delegate).peekFullyInternal(bArr, i, i2, false);
    }

    @Override
    public final int peek(byte[] bArr, int i, int i2) {
        throw null;
    }

    @Override
    public final boolean peekFullyOrEof(byte[] bArr, int i, int i2, boolean z) {
        return this.delegate.peekFullyOrEof(bArr, i, i2, z);
    }
}
