/*
 * Computes a corner size by adding a fixed pixel offset to another CornerSize's result, clamped at
 * zero. Nested instances are flattened when constructed, and equality and hashing use the delegate
 * and the offset.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class AddedCornerSize implements CornerSize {

  private final CornerSize delegate;
  private final float offset;

  /**
   * Constructor.
   *
   * @param offset Amount in pixels (px) to add the the delegate corner size.
   * @param delegate The CornerSize to add pixels to.
   */
  public AddedCornerSize(final float offset, final CornerSize delegate) {
    // Wrapping another AddedCornerSize takes its delegate and sums the offsets, so
    // AddedCornerSize(2, AddedCornerSize(3, d)) holds d with offset 5 rather than a chain.
    cornerSize: {
      if (!(delegate instanceof AddedCornerSize)) {
        this.delegate = delegate;
        this.offset = offset;

        break cornerSize;
      }

      final AddedCornerSize cornerSize = (AddedCornerSize) delegate;
      this.delegate = cornerSize.delegate;
      this.offset = offset + cornerSize.offset;
    }
  }

  // CornerSize
  @Override
  public float getCornerSize(final RectF bounds) {
    // Example: the delegate returns 4 and the offset is -6, so 4 + -6 = -2, which is clamped to 0.
    return Math.max(0, this.delegate.getCornerSize(bounds) + offset);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AddedCornerSize)) {
      return false;
    }
    final AddedCornerSize o = (AddedCornerSize) obj;

    return this.delegate.equals(o.delegate) && this.offset == o.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{this.delegate, this.offset});
  }
}
