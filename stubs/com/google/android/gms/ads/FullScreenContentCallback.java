// A plain stand-in for the Google Mobile Ads SDK's FullScreenContentCallback, written for this
// project: the three callbacks the app overrides for a full-screen ad, empty by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
