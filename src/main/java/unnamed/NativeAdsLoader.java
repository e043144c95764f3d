/*
 * Handles each loaded native ad together with a flag telling whether more ads of the current batch
 * are still coming. Each ad is added to the activity's main list and the adapter's pending ads,
 * kept aside in extraNativeAds, or destroyed when its key is already held or the activity is gone.
 * When a batch ends, the code works out how many ads the list needs and requests more, up to three
 * trials. Otherwise it merges the extras into the main list, then refreshes the adapter if any ads
 * exist. Exceptions are logged and swallowed.
 */
package unnamed;

import com.beltevan.worklifebalance.HabitsActivity;

import java.util.List;
import java.util.Objects;
import com.google.android.gms.ads.nativead.NativeAd;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Arity 2 matches Function2: the first argument is the ad, which may be null, and the second is
 * the more-coming Boolean.
 */
public final class NativeAdsLoader extends Lambda implements Function2 {

    public final HabitsActivity activity;

    public NativeAdsLoader(HabitsActivity activity) {
        super(2);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        NativeAd ad = (NativeAd) p1;
        boolean hasMore = (Boolean) p2;
        HabitsActivity activity = this.activity;
        Objects.requireNonNull(activity);

        try {
            // A null ad skips straight to the end-of-batch check below.
            if (ad != null) {
                // Ads that arrive after the activity is destroyed are destroyed at once.
                if (!activity.isDestroyed()) {
                    // Look for an already collected ad with the same key
                    NativeAd existing = null;
                    // Keys come from buildNativeAdKey, so two distinct ad objects with equal keys
                    // count as the same ad. Intrinsics.areEqual also treats two null keys as
                    // equal.
                    for (NativeAd candidate : activity.nativeAds) {
                        WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
                        if (Intrinsics.areEqual(utils.buildNativeAdKey(candidate), utils.buildNativeAdKey(ad))) {
                            existing = candidate;
                            break;
                        }
                    }

                    if (existing == null) {
                        activity.nativeAds.add(ad);
                        HabitRVAdapter adapter = activity.adapter;
                        if (adapter != null) {
                            // Only reached when the adapter exists; without one, the ad is held in
                            // nativeAds alone.
                            adapter.pendingAds.add(new HabitListItem(WorkLifeUtils.INSTANCE.buildNativeAdKey(ad), ad));
                        }
                    } else {
                        // Keep the ad as an extra unless an ad with the same built key is already held
                        NativeAd existingExtra = null;
                        // Reached only when nativeAds already holds this key. A match among the
                        // extras destroys the ad.
                        for (NativeAd candidate : activity.extraNativeAds) {
                            WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
                            if (Intrinsics.areEqual(utils.buildNativeAdKey(candidate), utils.buildNativeAdKey(ad))) {
                                existingExtra = candidate;
                                break;
                            }
                        }

                        if (existingExtra == null) {
                            NativeAd duplicate = null;
                            // Rescans nativeAds with the same key test as the first loop. With a
                            // key that is stable across calls, this finds the earlier match and
                            // the ad is destroyed.
                            for (NativeAd candidate : activity.nativeAds) {
                                WorkLifeUtils utils = WorkLifeUtils.INSTANCE;
                                if (Intrinsics.areEqual(utils.buildNativeAdKey(candidate), utils.buildNativeAdKey(ad))) {
                                    duplicate = candidate;
                                    break;
                                }
                            }
                            if (duplicate == null) {
                                activity.extraNativeAds.add(ad);
                            } else {
                                ad.destroy();
                            }
                        } else {
                            ad.destroy();
                        }
                    }
                } else {
                    ad.destroy();
                }
            }

            if (!hasMore) {
                Intrinsics.stringPlus("handleNativeAd: done, nAds = ", activity.nativeAds.size());
                HabitRVAdapter adapter = activity.adapter;
                int adsCount;
                // Needed ad count: 5 without an adapter, 0 when items is null, otherwise one per
                // five items beyond the first two, plus one. For example, 12 items give (12 - 2) /
                // 5 + 1 = 3, and 1 item gives 0 / 5 + 1 = 1.
                if (adapter == null) {
                    adsCount = 5;
                } else {
                    List<HabitListItem> items = adapter.items;
                    adsCount = 0;
                    if (items != null) {
                        adsCount = Math.max(items.size() - 1 - 1, 0) / 5 + 1;
                    }
                }
                int totalAds = activity.nativeAds.size() + activity.extraNativeAds.size();
                // Request more ads, at most three times, while fewer than needed are available
                if (totalAds < adsCount && ++activity.trialCount <= 3) {
                    // Asks for the shortfall clamped to 2..5: need 3 and have 0 gives 3, need 3
                    // and have 2 gives 2, need 9 and have 0 gives 5.
                    int toRequest = Math.min(Math.max(2, adsCount - totalAds), 5);
                    Intrinsics.stringPlus("loadNativeAds: trial #", activity.trialCount);
                    // A fresh loader for the same activity handles the next batch and repeats this
                    // end-of-batch logic.
                    WorkLifeUtils.INSTANCE.loadNativeAds(activity, toRequest, new NativeAdsLoader(activity));
                } else {
                    // Extras join the main list and the adapter's pending ads, then the extras
                    // list is emptied so they are not added again.
                    activity.nativeAds.addAll(activity.extraNativeAds);
                    HabitRVAdapter extrasAdapter = activity.adapter;
                    if (extrasAdapter != null) {
                        List<NativeAd> ads = activity.extraNativeAds;
                        Intrinsics.checkNotNullParameter(ads, "ads");
                        for (NativeAd extraAd : ads) {
                            extrasAdapter.pendingAds.add(new HabitListItem(WorkLifeUtils.INSTANCE.buildNativeAdKey(extraAd), extraAd));
                        }
                    }
                    activity.extraNativeAds.clear();
                }
                // submitListAndAds runs only when at least one ad exists and an adapter is set.
                if (activity.nativeAds.size() > 0) {
                    HabitRVAdapter refreshAdapter = activity.adapter;
                    if (refreshAdapter != null) {
                        refreshAdapter.submitListAndAds();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; the result is always Unit.INSTANCE.
            ErrorLogger.log(e, "handleNativeAd: ", WorkLifeUtils.INSTANCE, activity.logTag);
        }
        return Unit.INSTANCE;
    }
}
