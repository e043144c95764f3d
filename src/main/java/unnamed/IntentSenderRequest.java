/*
 * Parcelable bundle of an IntentSender, an Intent and two flag ints. writeToParcel writes the
 * fields in the order sender, intent, flagMask, flagValues. The Parcel constructor reads them back
 * in that same order, and CREATOR routes to it. Changing the order on one side only would misread
 * every field after the change.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentSenderRequest implements Parcelable {
    public static final Creator<IntentSenderRequest> CREATOR = new Creator<IntentSenderRequest>() {
        @Override
        public IntentSenderRequest createFromParcel(Parcel parcel) {
            return new IntentSenderRequest(parcel);
        }

        @Override
        public IntentSenderRequest[] newArray(int i) {
            return new IntentSenderRequest[i];
        }
    };
    public final Intent intent;
    public final int flagMask;
    public final int flagValues;
    public final IntentSender sender;

    public IntentSenderRequest(IntentSender intentSender, Intent intent, int flagMask, int flagValues) {
        this.sender = intentSender;
        this.intent = intent;
        this.flagMask = flagMask;
        this.flagValues = flagValues;
    }

    public IntentSenderRequest(Parcel parcel) {
        // Each readParcelable call gets the framework class's own class loader to unmarshal that
        // type.
        this.sender = (IntentSender) parcel.readParcelable(IntentSender.class.getClassLoader());
        this.intent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
        this.flagMask = parcel.readInt();
        this.flagValues = parcel.readInt();
    }

    /**
     * Returns 0, so no special content such as file descriptors is declared.
     */
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.sender, i);
        parcel.writeParcelable(this.intent, i);
        parcel.writeInt(this.flagMask);
        parcel.writeInt(this.flagValues);
    }
}
