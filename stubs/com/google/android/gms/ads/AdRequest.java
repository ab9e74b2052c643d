// A plain stand-in for the Google Mobile Ads SDK's AdRequest, written for this project: an empty
// request object, built by its Builder, that the stand-in loaders accept and answer with a failure.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
