// A plain stand-in for the Google Mobile Ads SDK's LoadAdError, written for this project: the
// error that every stand-in ad load ends with (code 2, a network error, as with no network).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
