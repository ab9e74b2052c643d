// A plain stand-in for the Google Mobile Ads SDK's AdSize, written for this project: the adaptive
// banner size only records the width in dp that the app asks for.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
