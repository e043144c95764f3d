// Stand-in for the Mobile Ads SDK's NativeAd (ad services are not rebuilt here; ads load
// nothing, so the app never receives one).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
