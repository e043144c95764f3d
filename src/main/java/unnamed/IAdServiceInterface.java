/*
 * Declares a Binder interface for creating ad managers, loaders, and rewarded and native ad
 * handles, and for reading settings, version info and initialization status. Each create method
 * takes an ObjectWrapper and a version int. Depending on the method, it also takes an ad unit id,
 * a request parcel or AdServiceSettings. createAdManagerWithoutSettings takes the same arguments
 * as createAdManager minus the settings.
 */
package unnamed;

import android.os.IInterface;

public interface IAdServiceInterface extends IInterface
{
	AdManagerInterface createAdManager(ObjectWrapper objectWrapper,
		AdRequestParcel requestParcel,
		String adUnitId,
		AdServiceSettings settings,
		int version);

	AdManagerInterface createAdManagerWithoutSettings(ObjectWrapper objectWrapper,
		AdRequestParcel requestParcel,
		String adUnitId,
		int version);

	RewardedAdInterface createRewardedAd(ObjectWrapper objectWrapper,
		AdServiceSettings settings,
		int version);

	INativeAdViewDelegate getInitializationStatus(ObjectWrapper objectWrapper0, ObjectWrapper objectWrapper1);

	AdUnitLoaderInterface createAdUnitLoader(ObjectWrapper objectWrapper,
		String adUnitId,
		AdServiceSettings settings,
		int version);

	MobileAdsSettingsInterface getMobileAdsSettings(ObjectWrapper objectWrapper0, int version);

	NativeAdInterface getNativeAd(ObjectWrapper objectWrapper,
		AdServiceSettings settings,
		int version);

	VersionInfoParcel getVersionInfo(ObjectWrapper objectWrapper0);

	AdManagerInterface createSecondaryAdManager(ObjectWrapper objectWrapper,
		AdRequestParcel requestParcel,
		String adUnitId,
		AdServiceSettings settings,
		int version);

	AdLoaderInterface createAdLoader(ObjectWrapper objectWrapper,
		String adUnitId,
		AdServiceSettings settings,
		int version);
}
