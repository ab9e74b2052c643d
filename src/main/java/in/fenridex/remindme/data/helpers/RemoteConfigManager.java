/*
 * Wraps Firebase Remote Config for one Activity. The constructor sets a 1800-second minimum fetch
 * interval, and the getters read the currently active values. fetchRemoteConfig registers in-app
 * defaults, fetches and activates, then posts a ConfigChangedEvent on the default EventBus telling
 * whether remote_config_version rose. The completion listener is tied to the activity, so Firebase
 * removes it when that activity stops.
 */
package in.fenridex.remindme.data.helpers;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import in.fenridex.remindme.data.events.ConfigChangedEvent;

public class RemoteConfigManager {

    private final Activity activity;
    private FirebaseRemoteConfig remoteConfig;

    private static final String TAG = "RemoteConfigManager";

    public RemoteConfigManager(Activity activity) {
        this.activity = activity;
        remoteConfig = FirebaseRemoteConfig.getInstance();


        // Within 1800 seconds of the last successful fetch, fetchAndActivate is served from cached
        // values instead of the server.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1800L).build();
        remoteConfig.setConfigSettingsAsync(settings);
    }

    /**
     * Each getter returns the activated value, else the registered default, else 0, false or an
     * empty string for a key with neither.
     */
    public long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    public boolean getBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }

    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    public void fetchRemoteConfig() {
        // Keys the server does not supply keep these values. With nothing activated yet, the
        // version default of 0 makes any positive server version count as a change.
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("remote_config_version", 0);

        defaults.put("must_have_version_code", 34);
        defaults.put("latest_version_code", 34);

        defaults.put("whats_new_in_update_title", "New Update Available!");
        defaults.put("whats_new_in_update_description", "");

        defaults.put("banner_ad_home_top", "none");
        defaults.put("banner_ad_home_bottom", "banner");
        defaults.put("banner_ad_add_top", "none");
        defaults.put("banner_ad_add_bottom", "banner");
        defaults.put("banner_ad_reminder_bottom", "none");

        defaults.put("v3_interstitial_add", "YOUR_AD_UNIT_ID");
        defaults.put("v3_interstitial_home", "YOUR_AD_UNIT_ID");
        defaults.put("v3_banner_ad_home_top", "YOUR_AD_UNIT_ID");
        defaults.put("v3_banner_ad_home_bottom", "YOUR_AD_UNIT_ID");
        defaults.put("v3_banner_ad_reminder_bottom", "YOUR_AD_UNIT_ID");
        defaults.put("v3_banner_ad_add_top", "YOUR_AD_UNIT_ID");
        defaults.put("v3_banner_ad_add_bottom", "YOUR_AD_UNIT_ID");

        defaults.put("v3_banner_reminder", "YOUR_AD_UNIT_ID");
        defaults.put("v3_admob_app_id", "YOUR_ADMOB_APP_ID");

        defaults.put("feedback_email_id", "feedback@reminders.example");
        defaults.put("max_ad_content_rating", "G");
        defaults.put("ads_targeted_for_children", false);

        defaults.put("interstitial_home_frequency", 15);
        defaults.put("interstitial_view_frequency", 10);

        defaults.put("policy_url", "https://reminders.example/privacy_policy.html");
        defaults.put("app_download_url", "https://reminders.example/download/");

        defaults.put("battery_warning_message_short", "warning  <b><font color=\"#FF5A3D\">Please modify the required settings for the reminders to function properly.</font></b>");
        defaults.put("battery_warning_message_long", "1. Click on Open Settings below.\n2. Make sure \"All apps\" is selected in the top.\n3. Scroll to Remind Me " +
                "and click on it.\n4. Select Don't Optimize and click Done.\n\nThat's all.");

        defaults.put("ad_id_native_exit", "YOUR_AD_UNIT_ID");
        defaults.put("show_native_ad_exit", false);

        defaults.put("ad_id_app_open", "YOUR_AD_UNIT_ID");
        defaults.put("show_app_open_ads", false);
        defaults.put("ad_app_open_frequency", 25);
        remoteConfig.setDefaultsAsync(defaults);

        // Captured before the fetch so the listener can compare the newly activated version
        // against it.
        final long previousVersion = remoteConfig.getLong("remote_config_version");

        // Posts whether the config version increased after the task completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // A failed fetch posts nothing, and a success with an equal or lower version posts
                // false. Example: previous 3 and fetched 4 posts true; fetched 3 posts false.
                if (task.isSuccessful()) {
                    if (remoteConfig.getLong("remote_config_version") > previousVersion) {
                        EventBus.getDefault().post(new ConfigChangedEvent(true));
                    } else {
                        EventBus.getDefault().post(new ConfigChangedEvent(false));
                    }
                }
            }
        });
    }
}
