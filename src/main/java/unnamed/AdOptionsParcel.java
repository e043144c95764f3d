/*
 * Carries ad display options across a Parcel. The builder constructor copies an AdOptions, and
 * writeToParcel writes every field, in a fixed order, inside one header block.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdOptionsParcel extends tz0 {
    public static final Parcelable.Creator<AdOptionsParcel> CREATOR = new AdOptionsParcelCreator();
    public final int type;
    public final boolean startMuted;
    public final int placement;
    public final boolean requireCustomClick;
    public final int mediaAspectRatio;
    public final VideoOptionsParcel videoOptions;
    public final boolean customControlsRequested;
    public final int adChoicesPlacement;

    /**
     * Always records type 4. The builder's video options are wrapped in a VideoOptionsParcel only
     * when they are set, and stay null otherwise.
     */
    public AdOptionsParcel(AdOptions builder) {
        this(4, builder.startMuted, builder.placement, builder.requireCustomClick, builder.mediaAspectRatio, builder.videoOptions != null ? new VideoOptionsParcel(builder.videoOptions) : null, builder.customControlsRequested, builder.adChoicesPlacement);
    }

    public AdOptionsParcel(int type, boolean startMuted, int placement, boolean requireCustomClick, int mediaAspectRatio, VideoOptionsParcel videoOptions, boolean customControlsRequested, int adChoicesPlacement) {
        this.type = type;
        this.startMuted = startMuted;
        this.placement = placement;
        this.requireCustomClick = requireCustomClick;
        this.mediaAspectRatio = mediaAspectRatio;
        this.videoOptions = videoOptions;
        this.customControlsRequested = customControlsRequested;
        this.adChoicesPlacement = adChoicesPlacement;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // beginHeader returns a start token that finishHeader needs at the end, so every field
        // write must sit between those two calls.
        int start = AdLog.beginHeader(out, 20293);
        int value = this.type;
        // Each int or boolean is written as a fixed marker int followed by its value, with
        // booleans as 1 or 0; for example, startMuted true becomes the marker followed by 1.
        out.writeInt(262145);
        out.writeInt(value);
        value = this.startMuted ? 1 : 0;
        out.writeInt(262146);
        out.writeInt(value);
        value = this.placement;
        out.writeInt(262147);
        out.writeInt(value);
        value = this.requireCustomClick ? 1 : 0;
        out.writeInt(262148);
        out.writeInt(value);
        value = this.mediaAspectRatio;
        out.writeInt(262149);
        out.writeInt(value);
        // The nested video options are written here with 6 passed as the id, between the fifth and
        // seventh values; the order of these writes is the byte layout, so reordering them changes
        // the output.
        AdLog.writeParcelable(out, 6, this.videoOptions, flags, false);
        value = this.customControlsRequested ? 1 : 0;
        out.writeInt(262151);
        out.writeInt(value);
        value = this.adChoicesPlacement;
        out.writeInt(262152);
        out.writeInt(value);
        AdLog.finishHeader(out, start);
    }
}
