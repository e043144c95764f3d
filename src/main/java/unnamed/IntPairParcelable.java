/*
 * Carries two ints through a Parcel, each written after its own fixed header word inside an object
 * header; IntPairCreator is exposed as CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Used to pass a pair of integers around. */
public final class IntPairParcelable extends AbstractSafeParcelable {
  public static final Parcelable.Creator<IntPairParcelable> CREATOR = new IntPairCreator();

  public final int first;
  public final int second;

  public IntPairParcelable(int first, int second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // The token from beginObjectHeader must reach finishObjectHeader, so both int writes stay
    // between those two calls.
    int header = AdLog.beginObjectHeader(dest, 20293);
    int first = this.first;
    dest.writeInt(262145);
    dest.writeInt(first);
    int second = this.second;
    dest.writeInt(262146);
    dest.writeInt(second);
    AdLog.finishObjectHeader(dest, header);
  }
}
