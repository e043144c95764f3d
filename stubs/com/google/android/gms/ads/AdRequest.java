// Stand-in for the Mobile Ads SDK's AdRequest (see MobileAds).
package com.google.android.gms.ads;

public class AdRequest {
    /** No ad was available for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
