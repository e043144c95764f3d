// Stand-in for the Mobile Ads SDK's MobileAds (ad services are not rebuilt here; ads load
// nothing): initializing completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs before initialize returns, while the SDK calls it later.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus(Collections.emptyMap()));
    }
}
