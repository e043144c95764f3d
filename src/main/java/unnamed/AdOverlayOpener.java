/*
 * Opens an ad overlay when the command runs: perform casts the provider's value to
 * AdOverlayInfoParcel and hands it, with the context, to OverlayLauncher.launch.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

public final class AdOverlayOpener implements OverlayCommand {
    
    public final InfoProvider overlayInfo;

    public AdOverlayOpener(InfoProvider source) {
	this.overlayInfo = source;
    }

    @Override
    public final void perform(boolean flag, Context context, OverlayHost host) {
	InfoProvider source = this.overlayInfo;
	// Any exception, including a failed cast, is caught and dropped, so perform always returns
	// normally.
	try {
	    OverlayLauncher launcher = AdServices.INSTANCE.overlayLauncher;
	    OverlayLauncher.launch(context, (AdOverlayInfoParcel) source.get(), true);
	}
	catch (Exception ignored) {
	}
    }
}
