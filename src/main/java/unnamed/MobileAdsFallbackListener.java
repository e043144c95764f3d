/*
 * Ad loader that never loads. Each load request logs an error about missing or outdated Google
 * Play services and posts a FailureNotifier to the UI handler. Both labels are null, and isBusy is
 * always false.
 */
package unnamed;

public final class MobileAdsFallbackListener extends AdLoaderBase {
    
    public final FallbackLoader callback;

    public MobileAdsFallbackListener(FallbackLoader loader) {
	this.callback = loader;
    }

    @Override
    public final String getPrimaryLabel() {
	return null;
    }

    @Override
    public final void loadAds(AdRequestToken request, int mode) {
	
	AdLog.logError("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
	
	// Posting defers the failure notice until after loadAds returns, and runs it on
	// UiThread.handler's thread.
	UiThread.handler.post(new FailureNotifier(this));
    }

    @Override
    public final String getSecondaryLabel() {
	return null;
    }

    @Override
    public final boolean isBusy() {
	return false;
    }

    @Override
    public final void loadAd(AdRequestToken request) {
	// Single-ad requests reuse loadAds with mode 1, so they fail the same way.
	this.loadAds(request, 1);
    }
}
