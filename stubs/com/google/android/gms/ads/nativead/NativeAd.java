// A plain stand-in for the Google Mobile Ads SDK's NativeAd, written for this project: the type
// and its load listener; the stand-in AdLoader never loads one, so no instance is ever made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
