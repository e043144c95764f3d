/*
 * Binder interface for a remote ad service. It has calls to load an ad from a request parcel, to
 * load by id with size and click callbacks, and to read the SDK version. Setters register the
 * various callbacks and listeners, and setVideoController passes an options parcel.
 */
package unnamed;

import android.os.IInterface;

public interface AdServiceInterface extends IInterface {
    void loadAd(AdLoadCallback callback, AdRequestParcel request);

    void loadAdWithSize(String id, SizedAdLoadCallback loadCallback, SizedAdClickCallback clickCallback);

    SdkVersionInfo getSdkVersion();

    void setAppEventCallback(AppEventCallback callback);

    void setAdSizeCallback(AdSizeCallback callback);

    void setAdLoadListener(AdEventListener listener);

    void setInterstitialListener(InterstitialListener listener);

    void setRewardListener(RewardListener listener);

    void setFullScreenCallback(FullScreenCallback callback);

    void setCustomClickListener(CustomClickListener listener);

    void setDownloadListener(AdDownloadListener listener);

    void setPaidEventListener(AdLoadListener listener);

    void setVideoController(AdOptionsParcel options);
}
