// A plain stand-in for the Google Mobile Ads SDK's AdListener, written for this project: the two
// callbacks the app overrides, empty here so overrides may call super.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
