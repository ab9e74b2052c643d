/*
 * Shared base for the app's screens. onCreate sets up remote config, the billing client and the
 * task description. Between onStart and onStop it listens for config changes to show update
 * dialogs. Ads follow a load-then-show split: showInterstitialAd and loadNativeExitAd only preload
 * and record state in fields, and showInterstitialIfReady and showNativeExitAdIfReady show what is
 * ready. The billing methods store the ad-removal purchase as a status in preferences (3 when
 * bought, 2 when not), then post RefreshEvent or recreate the activity.
 */
package in.fenridex.remindme.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.RemoteConfigManager;
import in.fenridex.remindme.data.events.ConfigChangedEvent;
import in.fenridex.remindme.data.events.RefreshEvent;
import in.fenridex.remindme.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityBase extends AppCompatActivity {

    private static final String TAG = "ActivityBase";
    /**
     * Created and fetched in every onCreate. The ad and update methods read all their switches,
     * frequencies and unit ids from it.
     */
    protected RemoteConfigManager remoteConfig;
    protected InputMethodManager inputMethodManager;
    private InterstitialAd interstitialAd;
    private AlertDialog exitAdDialog;
    /**
     * Set while an interstitial request is in flight. Together with interstitialAd being non-null,
     * it keeps a second call from starting another load.
     */
    private boolean interstitialLoading;
    /**
     * Marks whether the exit dialog's native ad is ready; showNativeExitAdIfReady shows the dialog
     * only when this is true.
     */
    private boolean nativeAdLoaded;
    private boolean nativeAdLoading;
    /**
     * Shared by the forced and the optional update dialog, so only one of them is on screen at a
     * time.
     */
    private AlertDialog updateDialog;
    private BillingClient billingClient;

    /**
     * Returns the display name of a content URI, read through OpenableColumns. When that column
     * holds null, it falls back to the last path segment, so /music/tone.mp3 gives tone.mp3. Any
     * exception returns whatever value was reached so far.
     */
    protected String getFileName(Uri uri) {
        String result = "";
        try {
            if (uri.getScheme().equals("content")) {
                String[] projection = {OpenableColumns.DISPLAY_NAME};
                try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
            }
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void applyTaskDescription(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap iconBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_round);
            // A null label keeps the activity's own label in the recents screen; only the icon and
            // the colour are set.
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, iconBmp, AppUtils.getColor(R.color.blue_dark));
            activity.setTaskDescription(taskDescription);
            iconBmp.recycle();
        }

    }

    /**
     * The forced update dialog cannot be cancelled. Its only buttons open the store or close every
     * activity of the task, so the app cannot be used past it.
     */
    private void showUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
        alert.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.cb_options);
        title.setText(remoteConfig.getString("whats_new_in_update_title"));

        TextView body = dialogView.findViewById(R.id.tv_description);
        // Remote config text carries line breaks as the two characters backslash and n; they are
        // turned into real newlines here.
        String desc = remoteConfig.getString("whats_new_in_update_description").replace("\\n", "\n");
        body.setText(desc);

        alert.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
            }
        });

        alert.setNegativeButton("Exit", (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        }));

        alert.setCancelable(false);

        updateDialog = alert.create();
        updateDialog.show();
    }

    /**
     * The optional dialog shows the same content as the forced one and adds a "maybe later" button
     * that records the declined version.
     */
    private void showOptionalUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_available, null);
        alert.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.cb_options);
        title.setText(remoteConfig.getString("whats_new_in_update_title"));

        TextView body = dialogView.findViewById(R.id.tv_description);
        String desc = remoteConfig.getString("whats_new_in_update_description").replace("\\n", "\n");
        body.setText(desc);

        alert.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
            }
        });

        alert.setNeutralButton(getString(R.string.may_be_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the open counter and remembers which version was declined. checkForUpdate
                // then stays quiet for that version until the counter exceeds the configured
                // minimum.
                Prefs.putInt("key_app_open_count_for_update", 0);
                Prefs.putLong("key_may_be_later_update_version", remoteConfig.getLong("latest_version_code"));
            }
        });

        alert.setCancelable(false);

        updateDialog = alert.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        // The button exists only after show(), so its colour is set last.
        updateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(AppUtils.getColor(R.color.grey_neutral_btn));
    }

    private void openPlayStore() {
        final String appId = getPackageName();
        try {
            // The market: scheme opens the Play Store app. When no app handles it, the web page
            // for the same package opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * A banner is added only when AppUtils.isAdFree returns true and the config value under adType
     * is "banner" or "smart_banner". adId names the config key that holds the unit id, not the id
     * itself.
     */
    protected void loadBannerAd(final LinearLayout adContainer, String adType, String adId) {
        if (!AppUtils.isAdFree(remoteConfig)) {
            return;
        }
        if (!remoteConfig.getString(adType).equals("banner") && !remoteConfig.getString(adType).equals("smart_banner")) {
            return;
        }
        AdSize adSize = getAdSize();
        // One child means a banner was already added to this container, so repeated calls do not
        // stack ads.
        if (1 == adContainer.getChildCount()) {
            return;
        }
        final AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId(remoteConfig.getString(adId));
        // The view stays hidden until onAdLoaded, so a failed load leaves only the empty container
        // visible.
        adView.setVisibility(View.GONE);
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        adView.loadAd(AppUtils.createAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only preloads the ad; a later showInterstitialIfReady shows it. The counter in preferences
     * must first reach the configured frequency: with frequency 3 and count 2, nothing loads.
     * Other counter types skip this check here but are refused when showing.
     */
    protected void showInterstitialAd(String adId, String counterType) {
        if (!AppUtils.isAdFree(remoteConfig)) {
            return;
        }
        if (interstitialLoading || interstitialAd != null) {
            return;
        }
        if (counterType.equals("key_home_screen_count")) {
            if (Prefs.getInt(counterType, 0) < remoteConfig.getLong("interstitial_home_frequency")) {
                return;
            }
        } else if (counterType.equals("key_view_screen_count")) {
            if (Prefs.getInt(counterType, 0) < remoteConfig.getLong("interstitial_view_frequency")) {
                return;
            }
        }
        // Set before the async load so calls that arrive meanwhile return early; both callbacks
        // clear it again.
        interstitialLoading = true;
        InterstitialAd.load(this, adId, AppUtils.createAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialLoading = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                interstitialLoading = false;
            }
        });
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.75 gives 392 dp after truncation.
     */
    protected AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs a Toolbar with id toolbar in the current layout, so call it after setContentView.
     */
    protected void setupToolbar(String name, boolean showUpArrow) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);

        if (showUpArrow) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Builds the exit dialog and starts loading its native ad, but does not show it.
     * showNativeExitAdIfReady shows the dialog once the ad has loaded.
     */
    protected void loadNativeExitAd() {
        if (!AppUtils.isAdFree(remoteConfig)) {
            return;
        }
        if (!remoteConfig.getBoolean("show_native_ad_exit")) {
            return;
        }

        if (nativeAdLoading) {
            return;
        }

        if (exitAdDialog != null && exitAdDialog.isShowing()) {
            return;
        }

        nativeAdLoading = true;
        // Cleared so that no earlier dialog can be shown while the new ad is still loading.
        nativeAdLoaded = false;
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_native_ads, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        alertDialog.setView(dialogView);
        // Close only dismisses the dialog; Exit finishes this activity alone.
        alertDialog.setNegativeButton(R.string.close, null);
        alertDialog.setPositiveButton(R.string.exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });

        String adId = remoteConfig.getString("ad_id_native_exit");

        AdLoader.Builder builder = new AdLoader.Builder(this, adId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                NativeTemplateStyle style = new NativeTemplateStyle.Builder().build();
                TemplateView template = dialogView.findViewById(R.id.native_ads_template);
                template.setStyles(style);
                template.setNativeAd(nativeAd);
                nativeAdLoaded = true;
                nativeAdLoading = false;
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                nativeAdLoaded = false;
                nativeAdLoading = false;
            }

            @Override
            public void onAdLoaded() {
                nativeAdLoaded = true;
                nativeAdLoading = false;
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(AppUtils.createAdRequest());

        // The dialog is created at once even though the ad fills in later; the load callback
        // updates the template view inside it.
        exitAdDialog = alertDialog.create();
        exitAdDialog.setCancelable(false);
    }

    /**
     * Shows a preloaded interstitial only for the two known counters, and only when the count has
     * reached its frequency. After showing, the ad reference is dropped so showInterstitialAd can
     * preload a fresh one, and the counter restarts at 0. Returns whether an ad was shown.
     */
    protected boolean showInterstitialIfReady(String counterType) {
        if (!AppUtils.isAdFree(remoteConfig)) {
            return false;
        }
        if (interstitialAd != null) {

            if (counterType.equals("key_home_screen_count")) {
                if (Prefs.getInt(counterType, 0) < remoteConfig.getLong("interstitial_home_frequency")) {
                    return false;
                }
            } else if (counterType.equals("key_view_screen_count")) {
                if (Prefs.getInt(counterType, 0) < remoteConfig.getLong("interstitial_view_frequency")) {
                    return false;
                }
            } else {
                return false;
            }
            interstitialAd.show(this);
            interstitialAd = null;
            Prefs.putInt(counterType, 0);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the dialog exists, is not already showing, its ad has loaded and ads
     * are enabled.
     */
    protected boolean showNativeExitAdIfReady() {
        if (exitAdDialog != null && !exitAdDialog.isShowing() && nativeAdLoaded) {
            if (!AppUtils.isAdFree(remoteConfig)) {
                return false;
            }
            exitAdDialog.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    AcknowledgePurchaseResponseListener acknowledgeListener =
            new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            };

    /**
     * Acknowledges each purchase that is bought but not yet acknowledged, stores status 3 and
     * recreates the activity so the status is read again. Error results and a null list are
     * ignored.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                                Prefs.putInt("key_purchase_status", 3);
                                recreate();
                            }
                        }
                    }
                }
            };

    /**
     * remoteConfig and billingClient must exist before a subclass calls any ad or billing method.
     * The billing library requires enablePendingPurchases when the client is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = new RemoteConfigManager(this);
        remoteConfig.fetchRemoteConfig();
        inputMethodManager = (InputMethodManager) LApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        applyTaskDescription(this);
    }

    /**
     * Runs on the main thread when a config change is reported. It is only delivered while this
     * activity is registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ConfigChangedEvent event) {
        checkForUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Connects, then reads the inapp purchase history. It stores 3 if any record contains the
     * ad-removal product and 2 otherwise, then posts RefreshEvent. A failed setup leaves the
     * stored status unchanged, and exceptions such as a null list are swallowed.
     */
    protected void queryPurchases() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            try {
                                boolean isPurchased = false;
                                for (final PurchaseHistoryRecord skuDetails : list) {
                                    for (int i = 0; i < skuDetails.getSkus().size(); i++) {
                                        if (skuDetails.getSkus().get(i).equals("in_app_product_ad_removal_v3")) {
                                            isPurchased = true;
                                            // This break leaves only the inner loop. The outer
                                            // loop keeps scanning, but isPurchased cannot go back
                                            // to false.
                                            break;
                                        }
                                    }
                                }

                                if (isPurchased) {
                                    Prefs.putInt("key_purchase_status", 3);

                                } else {
                                    Prefs.putInt("key_purchase_status", 2);

                                }
                                EventBus.getDefault().post(new RefreshEvent());
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Connects, asks for the details of the single ad-removal product and launches the purchase
     * screen. The outcome arrives later in purchasesUpdatedListener.
     */
    protected void queryAndLaunchPurchase() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    List<String> skuList = new ArrayList<>();
                    skuList.add("in_app_product_ad_removal_v3");

                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    skuDetailsParamsBuilder.setSkusList(skuList).setType("inapp");
                    billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            try {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (skuDetails.getSku().equals("in_app_product_ad_removal_v3")) {
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                        billingClient.launchBillingFlow(ActivityBase.this, flowParams).getResponseCode();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });
    }

    // 34 is the version code of this build.
    protected void checkForUpdate() {
        try {
            // A must-have version above this build forces the update dialog. Otherwise, a newer
            // latest version shows the optional dialog if that version was not declined, or if the
            // open count has passed the minimum. For example, latest 36 declined at 36, with count
            // 5 and minimum 4, shows it again; a count of 4 does not.
            if (remoteConfig.getLong("must_have_version_code") > 34L) {
                showUpdateDialog();
            } else if (remoteConfig.getLong("latest_version_code") > 34L) {
                if ((remoteConfig.getLong("latest_version_code")) != Prefs.getLong("key_may_be_later_update_version", 0)
                        || Prefs.getInt("key_app_open_count_for_update", 0) > remoteConfig.getLong("min_app_open_count_for_reshowing_update")) {
                    showOptionalUpdateDialog();
                }
            }

            // Once this build is the latest, the decline record and the counter are cleared so
            // later versions start fresh.
            if (remoteConfig.getLong("latest_version_code") == 34L) {
                Prefs.putInt("key_app_open_count_for_update", 0);
                Prefs.putLong("key_may_be_later_update_version", 0);
            }
        } catch (Exception ignored) {
        }
    }
}
