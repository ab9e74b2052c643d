// A plain stand-in for the Google Mobile Ads SDK's MobileAds, written for this project (no ads
// are served here): initialize does nothing, and it only keeps the request configuration the app
// sets.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
