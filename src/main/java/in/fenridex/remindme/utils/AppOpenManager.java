/*
 * Shows a full-screen app open ad when the app comes back to the foreground, registering itself
 * for both activity callbacks and process lifecycle events in the constructor. Activity callbacks
 * keep the activity the ad is shown over and build a fresh remote config on each activity start.
 * On each process start the stored resume counter is bumped, and once it exceeds the remote
 * frequency a cached ad is shown or, lacking one, a new load is started. A loaded ad is kept with
 * its load time, counts as usable for four hours and is dropped once dismissed.
 */
package in.fenridex.remindme.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.RemoteConfigManager;

import java.util.Date;

/** Deals with app open ads behavior **/
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, androidx.lifecycle.LifecycleObserver {

    private static final String TAG = "AppOpenManager";
    /**
     * Static, so it is shared by every instance; it is true only while an ad is on screen and
     * stops a second show from starting.
     */
    private static boolean isShowingAd = false;

    protected RemoteConfigManager remoteConfig;

    private AppOpenAd appOpenAd = null;
    private Activity currentActivity; // the current activity
    /**
     * Wall-clock millis of the last successful load; it stays 0 until then.
     */
    private long loadTime = 0;

    /** Registers for activity and process lifecycle callbacks */
    public AppOpenManager() {
        LApplication.getInstance().registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Check if it is less than n hours after loaded */
    private boolean wasLoadedWithin(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        // Example: with numHours 4 the window is 14,400,000 ms, so an ad loaded 3 hours ago
        // (10,800,000 ms) passes and one loaded 5 hours ago fails.
        long windowMillis = DateUtils.HOUR_IN_MILLIS * numHours;
        return (dateDifference < windowMillis);
    }

    /** Whether remote config and the purchase status allow app open ads */
    private boolean shouldShowAds() {
        return remoteConfig != null && remoteConfig.getBoolean("show_app_open_ads") && AppUtils.isAdFree(remoteConfig);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            FullScreenContentCallback callback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    isShowingAd = false;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                    Prefs.putInt("key_app_resume_count", 0);
                }
            };
            // The callback is attached before show so that the showing flag and the reset of the
            // resume counter are tracked for this ad.
            appOpenAd.setFullScreenContentCallback(callback);
            appOpenAd.show(currentActivity);
        } else {
            // With no usable ad, a load is started so that a later foreground start can show it.
            loadAd();
        }
    }

    public void loadAd() {
        // Do not load ad if there is an unused ad or ads should not be shown.
        if (isAdAvailable() || !shouldShowAds()) {
            // shouldShowAds is false when remoteConfig is null, so the getString call below only
            // runs with it set.
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        };

        AdRequest request = AppUtils.createAdRequest();
        String appOpenAdId = remoteConfig.getString("ad_id_app_open");
        AppOpenAd.load(LApplication.getInstance(), appOpenAdId, request, 1, loadCallback);
    }

    /** Check if an ad exists and can be shown */
    public boolean isAdAvailable() {
        return (appOpenAd != null && wasLoadedWithin(4) && remoteConfig != null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This is cleared on any activity's destroy, not only when the stored activity is
        // destroyed.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        remoteConfig = new RemoteConfigManager(activity);
        remoteConfig.fetchRemoteConfig();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppUtils.incrementResumeCount();
        // The counter is bumped before this check, so the count keeps growing while no config
        // exists.
        if (remoteConfig == null) return;
        // Example: with frequency 3 the fourth start (count 4) triggers a show, and a shown ad
        // resets the count to 0 in the callback above.
        if (Prefs.getInt("key_app_resume_count", 0) > remoteConfig.getLong("ad_app_open_frequency"))
            showAdIfAvailable();
    }
}
