/*
 * Called once for each loaded native ad; the adapter shows the collected ads only when the last
 * one arrives.
 */
package unnamed

import com.beltevan.worklifebalance.ActsActivity
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Receives the native ads for the tracked acts list: each new ad is kept (to destroy with the
 * screen) and placed between the rows.
 */
class AdsLoadedListener(private val activity: ActsActivity) : (NativeAd?, Boolean) -> Unit {
    override fun invoke(ad: NativeAd?, hasMore: Boolean) {
        if (ad == null) return
        // An ad that arrives after the screen is gone is destroyed at once, since nothing would
        // destroy it later.
        if (activity.isDestroyed) {
            ad.destroy()
            return
        }
        activity.nativeAds.add(ad)
        activity.adapter?.ads?.add(HabitListItem(WorkLifeUtils.buildNativeAdKey(ad), ad))
        if (!hasMore) activity.adapter?.submitListAndAds()
    }
}
